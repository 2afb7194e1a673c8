/*
 * Wraps one Smack Chat as the IChat binder object. Outgoing Message objects are copied into Smack
 * packets, with their fields sent as packet properties. Incoming packets reach the inner
 * ChatEventListener, registered in the constructor, which acknowledges them, stores chat messages
 * through addMessage, and hands other kinds to Android Handlers or to the remote listeners. Sent
 * and received messages share one synchronized history list. Both paths append to a per-peer text
 * file when archiving is enabled and external storage is mounted. The remote listener list is
 * static, so every adapter broadcasts to the same registered listeners.
 */
package com.galtedex.wewe.services;

import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galtedex.wewe.services.aidl.IChat;
import com.galtedex.wewe.services.aidl.IMessageListener;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;

/**
 * XMPP会话的适配器，负责收发消息、保存消息记录并通知远程监听器。
 */
public class ChatAdapter extends IChat.Stub {
    /**
     * 是否将消息写入存档文件。
     */
    private boolean archiveEnabled;

    /**
     * 发送消息时写入存档所使用的名字。
     */
    private String archiveFileName;

    /**
     * 存档文件所在的目录。
     */
    private File archiveDir;

    private final Chat chat;

    /**
     * Registered on chat in the constructor; it is the entry point for every incoming packet and
     * chat state change of this chat.
     */
    private final ChatEventListener chatListener = new ChatEventListener();

    private final Contact contact;

    /**
     * Set both by sendText and by stateChanged (to the ChatState name); getTitle returns it.
     */
    private String chatState;

    /**
     * Written by setChatOpen and read back by isActive; nothing else in this class uses it.
     */
    private boolean muted;

    /**
     * 所有会话共享的远程消息监听器。
     */
    private static final RemoteCallbackList<IMessageListener> listeners;

    /**
     * 最近的消息，最多保留50条收到的消息。
     */
    private final List<Message> messages;

    static {
        listeners = new RemoteCallbackList<IMessageListener>();
    }

    public ChatAdapter(Chat chat) {
        this.chat = chat;
        this.contact = new Contact(chat.getParticipant());
        // Synchronized, since both processMessage and binder calls to sendMessage add to it;
        // compound steps still lock on the list itself, as addMessage does.
        this.messages = Collections.synchronizedList(new LinkedList<Message>());
        // From here on, each packet in this chat is passed to ChatEventListener.processMessage.
        this.chat.addMessageListener(chatListener);
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    /**
     * 发送消息；message为null时只发送一个"edit"（正在输入）通知。
     */
    @Override
    public void sendMessage(Message message) throws RemoteException {
        org.jivesoftware.smack.packet.Message sendMessage = new org.jivesoftware.smack.packet.Message();
        try {
            // A null message sends a bare packet carrying only the edit property; on the receiving
            // side, processMessage routes such a body-less edit packet to chatStatusChangeHandler.
            // The early return also skips archiving, which needs a non-null message.
            if (message == null) {
                sendMessage.setProperty("edit", 1);
                chat.sendMessage(sendMessage);
                return;
            } else {
                sendMessage.setTo(message.getTo());
                sendMessage.setBody(message.getBody());
                sendMessage.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                sendMessage.setProperty("chatType", message.getChatType());
                sendMessage.setProperty("voiceDuration", message.getVoiceDuration());
                sendMessage.setProperty("phoneNumber", message.getPhoneNumber());
                // messageID is filled from the send time as well, so both properties carry the
                // same value; the receiving processMessage echoes messageID back as its receipt.
                sendMessage.setProperty("messageID", message.getSendTime());
                sendMessage.setProperty("sendTime", message.getSendTime());
                chat.sendMessage(sendMessage);
                // The message is added only after sendMessage returns. If sending throws, it is
                // neither stored nor archived, and the caller gets the failure.
                messages.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including from the Smack call, is wrapped so the binder caller sees a
            // RemoteException carrying the original exception text.
            throw new RemoteException(String.valueOf(e));
        }
        String state = Environment.getExternalStorageState();
        // Sent messages are archived under archiveFileName; unless that equals the message's
        // sender, archiveMessage names the file after the recipient.
        if (archiveEnabled && (Environment.MEDIA_MOUNTED.equals(state))) {
            archiveMessage(message, archiveFileName);
        }
    }

    @Override
    public void addMessageListener(IMessageListener listener) {
        if (listener != null) {
            // Null listeners are ignored; because the list is static, this listener gets
            // broadcasts from every ChatAdapter, not only this one.
            ChatAdapter.listeners.register(listener);
        }
    }

    @Override
    public void removeMessageListener(IMessageListener listener) {
        if (listener != null) {
            ChatAdapter.listeners.unregister(listener);
        }
    }

    @Override
    public String getTitle() {
        // Returns whatever sendText or stateChanged stored last, or null before either has run.
        return chatState;
    }

    @Override
    public void sendText(String jid) {
        this.chatState = jid;
    }

    @Override
    public void setChatOpen(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isActive() {
        return muted;
    }

    @Override
    public List<Message> getMessages() {
        // Read-only view over the live list, not a copy, so later adds from either path show
        // through it.
        return Collections.<Message>unmodifiableList(messages);
    }

    /**
     * 保存一条收到的消息，超过50条时丢弃最早的一条；消息有内容时写入存档。
     *
     * @param message 收到的消息
     */
    void addMessage(Message message) {
        // Locks the list itself, which is the mutex synchronizedList uses, so the size check,
        // trimming and add happen as one step. Example: at 50 entries the oldest is removed and
        // the new one added, leaving 50. sendMessage adds without trimming, so the count can rise
        // above 50 until the next received message trims it back.
        synchronized (messages) {
            while (messages.size() >= 50) {
                messages.remove(0);
            }
            messages.add(message);
        }
        // Received messages with a null or empty body are kept in the history but not archived.
        if (!"".equals(message.getBody()) && !(message.getBody() == null)) {
            String state = Environment.getExternalStorageState();
            if (archiveEnabled && (Environment.MEDIA_MOUNTED.equals(state))) {
                // Passing the sender as the name makes archiveMessage file the line under the
                // sender's bare address.
                archiveMessage(message, message.getFrom());
            }
        }
    }

    /**
     * 将消息追加到存档目录中以对方地址命名的文件。
     *
     * @param message     要存档的消息
     * @param phoneNumber 写在存档行中的名字；与发送者相同时用它作文件名，否则用接收者地址
     */
    public void archiveMessage(final Message message, String phoneNumber) {
        File archiveFile;
        File archv = getArchiveDir();
        // The file is chosen by comparing the name to the sender. If they are equal, as for
        // received messages, the file is named by that name's bare address; otherwise it is named
        // by the recipient's bare address. Example: name and sender both "bob@host/phone" give the
        // file "bob@host".
        if (phoneNumber.equals(message.getFrom())) {
            archiveFile = new File(archv, StringUtils.parseBareAddress(phoneNumber));
        } else {
            archiveFile = new File(archv, StringUtils.parseBareAddress(message.getTo()));
        }
        // Creates the directory on demand; if that fails, the FileWriter below throws and the
        // IOException is only printed.
        archv.mkdirs();
        try {
            // One line per message: date, name and body separated by spaces, ended with the
            // platform line separator; a body containing line breaks spans several lines.
            String archiveLine = new StringBuilder()
                    .append(message.getDate())
                    .append(' ').append(phoneNumber)
                    .append(' ').append(message.getBody())
                    .append(System.getProperty("line.separator"))
                    .toString();
            // Opened in append mode so each call adds to the existing history; the inner finally
            // closes the writer even if write fails.
            FileWriter writer = new FileWriter(archiveFile, true);
            try {
                writer.write(archiveLine);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否将消息写入存档。
     *
     * @param enabled true表示写入存档
     */
    public void setArchiveEnabled(final boolean enabled) {
        // Read on every send and on every received message with a body, so it takes effect from
        // the next message.
        this.archiveEnabled = enabled;
    }

    public void setArchiveFileName(final String name) {
        // Used as the name in archive lines for sent messages.
        this.archiveFileName = name;
    }

    /**
     * 设置存档文件所在的目录。
     *
     * @param archiveDir 存档目录
     */
    public void setArchiveDir(File archiveDir) {
        this.archiveDir = archiveDir;
    }

    public File getArchiveDir() {
        return this.archiveDir;
    }

    /**
     * 处理会话中收到的消息与聊天状态变化。
     */
    class ChatEventListener implements ChatStateListener {

        /**
         * 处理收到的消息：回执、通知、广告、正在输入等，并分发给相应的Handler或监听器。
         *
         * @param chat    消息所属的会话
         * @param message 收到的消息
         */
        @Override
        public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            // Set only once beginBroadcast has run, so the finally block calls finishBroadcast
            // exactly when a broadcast is open, including on the early return and after
            // exceptions.
            boolean broadcasting = false;
            try {
                // A chat message here is one with a chatType or a non-empty body, plus a
                // messageID, and a type other than error.
                if ((message.getProperty("chatType") != null || !TextUtils.isEmpty(message.getBody())) && message.getProperty("messageID") != null
                        && !(message.getType() == org.jivesoftware.smack.packet.Message.Type.error)) {
                    // 回发messageID作为已收到的回执
                    org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message();
                    m.setProperty("messageID", message.getProperty("messageID"));
                    chat.sendMessage(m);
                    Message msg = new Message(message);
                    msg.setState(2);
                    // Stored before any listener is told, so the history already holds it when
                    // onMessageReceived runs.
                    addMessage(msg);
                    int size = listeners.beginBroadcast();
                    broadcasting = true;
                    // Walks the callbacks from the last index down. The first that accepts the
                    // call ends processing and skips every check below, while a RemoteException
                    // moves on to the next. If none accepts, the packet falls through to the
                    // checks below.
                    while (size > 0) {
                        --size;
                        IMessageListener listener = listeners.getBroadcastItem(size);
                        if (listener != null) {
                            // 第一个成功接收的监听器处理后即结束
                            try {
                                listener.onMessageReceived(ChatAdapter.this, msg);
                                return;
                            } catch (RemoteException e) {
                            }
                        }
                    }
                }
                // operateType is parsed through its string form; a non-numeric value throws inside
                // this inner try, which only logs, so the later checks still run.
                if (message.getProperty("operateType") != null) {
                    Integer memoryKey = 0;
                    try {
                        memoryKey = Integer.valueOf(String.valueOf(message.getProperty("operateType")));
                        if (memoryKey == 4) {
                            String message1 = String.valueOf(message.getProperty("operate"));
                            if (!TextUtils.isEmpty(message1)) {
                                if (IMService.isInstantiated()) {
                                    android.os.Message msgg = android.os.Message.obtain();
                                    Bundle bundles = new Bundle();
                                    bundles.putString("repassword", message1);
                                    msgg.setData(bundles);
                                    msgg.what = 7;
                                    // Hands the operate text to the IMService handler; when
                                    // IMService is not running the value is dropped.
                                    IMService.getInstance().getServiceHandler().sendMessage(msgg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (message.getProperty("notify") != null && !message.getProperty("notify").equals("")) {
                    android.os.Message msg_2 = android.os.Message.obtain();
                    msg_2.setData(new Bundle());
                    // The cast assumes a String value; anything else throws, and the outer catch
                    // ends the method.
                    msg_2.getData().putString("notify", (String) message.getProperty("notify"));
                    msg_2.what = 1;
                    HandlerUtil.serviceHandler.sendMessage(msg_2);
                }


                // A packet with no body but a messageID is a receipt or notice rather than a chat
                // message. The what code starts at 6, becomes 13 when recvMsgID is present and 14
                // when weweAd is present, so a packet with both ends as 14.
                if (message.getBody() == null && message.getProperty("messageID") != null) {
                    android.os.Message msg_4 = android.os.Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putLong("messageID", (Long) message.getProperty("messageID"));
                    // messageID must be a Long and ServerTime a String; a wrong type throws
                    // ClassCastException, and the outer catch skips the remaining checks.
                    bundle.putLong("ServerTime", Message.parseTimestamp((String) message.getProperty("ServerTime")));
                    bundle.putString("Jid", message.getFrom());
                    msg_4.what = 6;
                    if (message.getProperty("status") != null) {
                        bundle.putString("status", (String) message.getProperty("status"));
                        org.jivesoftware.smack.packet.Message sendMessage1 = new org.jivesoftware.smack.packet.Message();
                        sendMessage1.setProperty("messageID", message.getProperty("messageID"));
                        // Echoes the messageID back to the sender, the same form of receipt the
                        // chat-message branch sends.
                        chat.sendMessage(sendMessage1);
                    }
                    if (message.getProperty("recvMsgID") != null) {
                        msg_4.what = 13;
                        bundle.putLong("recvMsgID", (Long) message.getProperty("recvMsgID"));
                    }

                    if (message.getProperty("weweAd") != null) {
                        msg_4.what = 14;
                        Message msgWeweAd = new Message(message);
                        bundle.putString("notifyVertion", msgWeweAd.getNotifyVersion());
                        bundle.putString("content", msgWeweAd.getContent());
                        bundle.putString("title", msgWeweAd.getTitle());
                        bundle.putString("imgLink", msgWeweAd.getImgLink());
                        bundle.putString("imgurl", msgWeweAd.getImgUrl());
                        bundle.putInt("gototype", msgWeweAd.getGotoType());
                        org.jivesoftware.smack.packet.Message sendMessage1 = new org.jivesoftware.smack.packet.Message();
                        sendMessage1.setProperty("messageID", message.getProperty("messageID"));
                        chat.sendMessage(sendMessage1);
                    }
                    msg_4.setData(bundle);
                    if (IMService.isInstantiated()) {
                        IMService.getInstance().getServiceHandler().sendMessage(msg_4);
                    }
                }
                // Matches the body-less edit packet that sendMessage sends for a null message.
                // Code 8 goes out at once and empty code 9 follows 3000 ms later; each edit packet
                // schedules another pair.
                if ((message.getProperty("edit") != null) && !(message.getType() == org.jivesoftware.smack.packet.Message.Type.error) && (message.getBody() == null)) {
                    android.os.Message msgg = android.os.Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("Jid", message.getFrom());
                    msgg.setData(bundle);
                    msgg.what = 8;
                    if (HandlerUtil.chatStatusChangeHandler != null) {
                        HandlerUtil.chatStatusChangeHandler.sendMessage(msgg);
                        HandlerUtil.chatStatusChangeHandler.sendEmptyMessageDelayed(9, 3000);
                    }
                }

                if ((message.getProperty("pushJingleFeedback") != null && !(message.getType() == org.jivesoftware.smack.packet.Message.Type.error) && (message.getBody() == null))) {
                    android.os.Message msgg = android.os.Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("Jid", message.getFrom());
                    bundle.putString("phone", (String) message.getProperty("pushJingleFeedback"));
                    msgg.setData(bundle);
                    msgg.what = 19;
                    if (IMService.isInstantiated()) {
                        IMService.getInstance().getServiceHandler().sendMessage(msgg);
                    }
                }
            } catch (Exception e) {
                // Any exception ends processing of this packet after logging; it is not passed
                // back to Smack.
                e.printStackTrace();
            } finally {
                if (broadcasting) {
                    listeners.finishBroadcast();
                }
            }
        }

        /**
         * 记录新的聊天状态并通知所有监听器。
         */
        @Override
        public void stateChanged(Chat chat, ChatState state) {
            // Stores the enum name, e.g. composing becomes "composing", which getTitle then
            // returns.
            ChatAdapter.this.chatState = state.name();
            int size = listeners.beginBroadcast();
            // Unlike processMessage, every listener is notified; a listener that throws
            // RemoteException is skipped.
            for (int i = 0; i < size; i++) {
                IMessageListener listener = listeners.getBroadcastItem(i);
                try {
                    listener.onChatOpened(ChatAdapter.this);
                } catch (RemoteException e) {
                }
            }
            listeners.finishBroadcast();
        }

    }
}
