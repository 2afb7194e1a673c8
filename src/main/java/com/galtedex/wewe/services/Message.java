/*
 * Holds one chat or notification message as a flat Android Parcelable value, built either from a
 * Smack XMPP packet or field by field through setters. The packet constructor maps the Smack
 * message type onto an int code and copies the body and named properties. When the send or server
 * time is missing it falls back to the local clock, and it takes the delay stamp as the date.
 * writeToParcel and the private Parcel constructor must keep the same field order, and both branch
 * on the two WeweApplication flags. A second set of accessors lets the same object act as a stored
 * chat row, some of them sharing fields with the packet side.
 */
package com.galtedex.wewe.services;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtedex.wewe.WeweApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * 信息对象---支持序列化
 */
public class Message implements Parcelable {

  /**
   * Filled from the toid property only when one of the WeweApplication target flags is set, and
   * parcelled only under those same flags.
   */
  private String toId;

  private String toPhone;

  /**
   * 群组id
   */
  private String groupId;

  /**
   * Copied from the pwd property only under the WeweApplication target flags, like toId and
   * toPhone.
   */
  private String password;

  /**
   * 备用群组id
   */
  private String secondaryGroupId;

  /**
   * 具体消息的内容
   */
  private String body;

  /**
   * 消息接收方的jid
   */
  private String to;

  /**
   * 消息发送方的jid来源人、群组
   */
  private String from;

  /**
   * 消息发送方的来源用户id
   */
  private String fromId;

  /**
   * 消息发送方的来源用户手机号
   */
  private String fromPhone;

  /**
   * 消息类型
   */
  private int type;

  /**
   * 消息的延迟时间戳，没有时为创建时间
   */
  private Date date;

  /**
   * 消息状态
   */
  private int state;

  /**
   * 消息发送时间
   */
  private long sendTime;

  /**
   * 服务器时间
   */
  private long serverTime;

  /**
   * Also read and written as the picture path through getPicPath and setPicPath.
   */
  private String summary;

  /**
   * Also read and written as the voice file path through getVoicePath and setVoicePath.
   */
  private String detail;

  /**
   * 语音时长
   */
  private int voiceDuration;

  /**
   * getPhoneNumber substitutes a fixed placeholder label when this is null or empty.
   */
  private String phoneNumber;

  private String remark;

  private int retryCount;

  /**
   * Also exposed as the row status through getStatus and setStatus; parcelled after direction near
   * the end.
   */
  private int level;

  /**
   * 消息ID
   */
  private long messageId;

  /**
   * 收到推送的消息ID
   */
  private long recvMsgId;

  /**
   * 聊天类型
   */
  private int chatType;

  private String subject;

  private String token;

  /**
   * Doubles as the chat row's message type string through getMessageType and setMessageType.
   */
  private String subAccount;

  /**
   * 产品id
   */
  private String proId;

  /**
   * 客服帐号
   */
  private String kfAccount;

  /**
   * 图片描述信息
   */
  private String picDescription;

  /**
   * 推送音视频反馈标识
   */
  private String pushJingleFeedback;

  /**
   * 位置的纬度信息
   */
  private String latitude;

  /**
   * 位置的经度信息
   */
  private String longitude;

  /**
   * 位置的详细地址
   */
  private String address;

  /**
   * Filled only from the newPhone property or by unparcelling, since no setter exists.
   */
  private String newPhone;

  /**
   * Copied from the newWeweid property; like newPhone it has a getter but no setter.
   */
  private String newWeweId;

  /**
   * 第三方服务平台
   */
  private String thirdServicePlatform;

  /**
   * 广告信息
   */
  private String adInfo;

  /**
   * 通知版本
   */
  private String notifyVersion;

  /**
   * 消息的额外内容
   */
  private String content;

  /**
   * 标题
   */
  private String title;

  private String imgLink;

  /**
   * Copied from the lower-case imgurl property key, unlike imgLink, which uses imgLink.
   */
  private String imgUrl;

  //消息跳转的方式
  private int gotoType;

  /**
   * Starts body as an empty string rather than null and stamps serverTime with the current clock;
   * sendTime and date stay unset until something else fills them.
   */
  public Message(final String to, final int type) {
    super();

    this.to = to;
    this.type = type;

    this.body = "";
    this.from = null;

    this.serverTime = System.currentTimeMillis();
  }

  public Message(final String to) {
    // 200 is the chat code, so a message built from a recipient alone is treated as a chat
    // message.
    this(to, 200);
  }

  /**
   * Leaves every field at 0 or null, including body, so callers fill it through setters.
   */
  public Message() {
  }

  /**
   * Delegates first so that to, the empty body and a serverTime are already set before the
   * packet's own type and properties override them.
   */
  public Message(final org.jivesoftware.smack.packet.Message packetMsg) {
    this(packetMsg.getTo());

    // 100 普通, 200 聊天, 300 群聊, 400 错误, 500 通知
    switch (packetMsg.getType()) {
      case chat:
        this.type = 200;
        break;
      case groupchat:
        this.type = 300;
        break;
      case normal:
        this.type = 100;
        break;
      case headline:
        this.type = 500;
        break;
      case error:
        this.type = 400;
        break;
      // Any Smack type not listed falls back to the normal code 100.
      default:
        type = 100;
        break;
    }

    this.from = packetMsg.getFrom();

    // For error messages the body becomes the error's text, or its condition when there is no
    // text; the packet body is never used for them.
    if (type == 400) {
      XMPPError xmppError = packetMsg.getError();
      String errorMsg = xmppError.getMessage();

      if (errorMsg != null) {
        body = errorMsg;
      } else {
        body = xmppError.getCondition();
      }
    }

    // Headline messages (500) skip every property copy, so they keep the empty body, sendTime 0
    // and the serverTime from construction.
    if (type != 500) {
      if (type != 400) {
        this.body = packetMsg.getBody();
      }

      // Integer properties are cast only when present, so an absent key leaves the field at 0
      // instead of unboxing null.
      if (packetMsg.getProperty("chatType") != null) {
        this.chatType = (Integer) packetMsg.getProperty("chatType");
      }
      if (packetMsg.getProperty("voiceDuration") != null) {
        this.voiceDuration = (Integer) packetMsg.getProperty("voiceDuration");
      }
      // String properties are copied as they are; an absent key gives null.
      this.phoneNumber = (String) packetMsg.getProperty("phoneNumber");
      Object messageID = packetMsg.getProperty("messageID");
      Object sendTime = packetMsg.getProperty("sendTime");
      Object ServerTime = packetMsg.getProperty("ServerTime");
      Object recvMsgID = packetMsg.getProperty("recvMsgID");
      this.fromId = (String) packetMsg.getProperty("fromid");
      this.fromPhone = (String) packetMsg.getProperty("fromphone");
      this.groupId = (String) packetMsg.getProperty("groupid");
      this.proId = (String) packetMsg.getProperty("proid");
      this.kfAccount = (String) packetMsg.getProperty("kfacc");
      this.picDescription = (String) packetMsg.getProperty("picdes");
      this.pushJingleFeedback = (String) packetMsg.getProperty("pushJingleFeedback");
      this.latitude = (String) packetMsg.getProperty("locationLatitude");
      this.longitude = (String) packetMsg.getProperty("locationLongitude");
      this.address = (String) packetMsg.getProperty("locationAddress");

      this.newPhone = (String) packetMsg.getProperty("newPhone");
      this.newWeweId = (String) packetMsg.getProperty("newWeweid");
      this.thirdServicePlatform = (String) packetMsg.getProperty("thirdServicePlatform");
      this.adInfo = (String) packetMsg.getProperty("weweAd");

      // The property key is spelled notifyVertion and must match the sender's key exactly.
      this.notifyVersion = (String) packetMsg.getProperty("notifyVertion");
      this.content = (String) packetMsg.getProperty("content");
      this.title = (String) packetMsg.getProperty("title");
      this.imgLink = (String) packetMsg.getProperty("imgLink");
      this.imgUrl = (String) packetMsg.getProperty("imgurl");

      //消息跳转的方式
      if (packetMsg.getProperty("gototype") != null) {
        this.gotoType = (Integer) packetMsg.getProperty("gototype");
      }

      // A missing or empty sendTime falls back to the local clock; a present value must be a Long.
      if (sendTime != null && !"".equals(sendTime)) {
        this.sendTime = (Long) sendTime;
      } else {
        this.sendTime = System.currentTimeMillis();
      }
      // ServerTime arrives as a date-time string and goes through parseTimestamp, which gives 0
      // when the text does not parse; when it is absent the local clock is used.
      if (ServerTime != null && !"".equals(ServerTime)) {
        this.serverTime = parseTimestamp((String) ServerTime);
      } else {
        this.serverTime = System.currentTimeMillis();
      }
      // messageId and recvMsgId have no fallback and stay 0 when absent.
      if (messageID != null && !"".equals(messageID)) {
        this.messageId = (Long) messageID;
      }
      if (recvMsgID != null && !"".equals(recvMsgID)) {
        this.recvMsgId = (Long) recvMsgID;
      }
      // Both flags read the same toid, tophone and pwd keys, so with both set these fields are
      // assigned twice with the same values; only the group flag also copies groupid into
      // secondaryGroupId.
      if (WeweApplication.withTargetInfo) {
        toId = (String) packetMsg.getProperty("toid");
        toPhone = (String) packetMsg.getProperty("tophone");
        this.password = (String) packetMsg.getProperty("pwd");
      }
      if (WeweApplication.withTargetGroupInfo) {
        toId = (String) packetMsg.getProperty("toid");
        toPhone = (String) packetMsg.getProperty("tophone");
        this.password = (String) packetMsg.getProperty("pwd");
        secondaryGroupId = (String) packetMsg.getProperty("groupid");
      }
    }

    // Runs for every type, errors and headlines included: an XEP-0203 delay stamp becomes the date
    // when present, otherwise the construction time is used.
    PacketExtension packetExtension = packetMsg.getExtension("delay", "urn:xmpp:delay");
    if (packetExtension instanceof DelayInformation) {
      this.date = ((DelayInformation) packetExtension).getStamp();
    } else {
      this.date = new Date();
    }
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, so any change to one side must be
   * mirrored in the other. Both WeweApplication flags must have the same values when writing and
   * when reading, or every later read is shifted. state, remark, retryCount, subject, token
   * and date are not parcelled, so they come back as 0 or null; getDate() returns null after
   * unparcelling.
   */
  private Message(Parcel source) {
    type = source.readInt();
    to = source.readString();
    from = source.readString();
    body = source.readString();
    chatType = source.readInt();
    detail = source.readString();
    voiceDuration = source.readInt();
    summary = source.readString();

    phoneNumber = source.readString();

    sendTime = source.readLong();
    serverTime = source.readLong();

    messageId = source.readLong();
    recvMsgId = source.readLong();

    subAccount = source.readString();
    proId = source.readString();
    kfAccount = source.readString();
    picDescription = source.readString();
    pushJingleFeedback = source.readString();
    latitude = source.readString();
    longitude = source.readString();
    address = source.readString();

    newPhone = source.readString();
    newWeweId = source.readString();
    thirdServicePlatform = source.readString();
    adInfo = source.readString();
    notifyVersion = source.readString();
    content = source.readString();

    title = source.readString();
    imgLink = source.readString();
    imgUrl = source.readString();

    //消息的跳转的方式
    gotoType = source.readInt();
    fromId = source.readString();
    fromPhone = source.readString();

    groupId = source.readString();

    // The flags are tested in the same order as in writeToParcel; with both set, toId, toPhone and
    // password are read twice, and the second read overwrites the first.
    if (WeweApplication.withTargetInfo) {
      toId = source.readString();
      toPhone = source.readString();
      password = source.readString();
    }
    if (WeweApplication.withTargetGroupInfo) {
      toId = source.readString();
      toPhone = source.readString();
      password = source.readString();
      secondaryGroupId = source.readString();
    }
    // The chat row fields come last, matching the tail of writeToParcel one for one.
    id = source.readInt();
    chatTime = source.readLong();
    direction = source.readInt();
    level = source.readInt();
    contactId = source.readString();
    localPhone = source.readString();
  }



  /**
   * Besides the fields the reading constructor lists as not parcelled, timeLabel is not written
   * either, so it also comes back null.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(type);
    dest.writeString(to);
    dest.writeString(from);
    dest.writeString(body);
    dest.writeInt(chatType);
    dest.writeString(detail);
    dest.writeInt(voiceDuration);
    dest.writeString(summary);

    dest.writeString(phoneNumber);

    dest.writeLong(sendTime);
    dest.writeLong(serverTime);

    dest.writeLong(messageId);
    dest.writeLong(recvMsgId);

    dest.writeString(subAccount);
    dest.writeString(proId);
    dest.writeString(kfAccount);
    dest.writeString(picDescription);
    dest.writeString(pushJingleFeedback);
    dest.writeString(latitude);
    dest.writeString(longitude);
    dest.writeString(address);

    dest.writeString(newPhone);
    dest.writeString(newWeweId);
    dest.writeString(thirdServicePlatform);
    dest.writeString(adInfo);
    dest.writeString(notifyVersion);
    dest.writeString(content);

    dest.writeString(title);
    dest.writeString(imgLink);
    dest.writeString(imgUrl);

    //消息的跳转的方式
    dest.writeInt(gotoType);

    dest.writeString(fromId);
    dest.writeString(fromPhone);
    dest.writeString(groupId);
    // With both flags set, toId, toPhone and password are written twice, and the reader takes both
    // copies in the same order.
    if (WeweApplication.withTargetInfo) {
      dest.writeString(toId);
      dest.writeString(toPhone);
      dest.writeString(password);
    }
    if (WeweApplication.withTargetGroupInfo) {
      dest.writeString(toId);
      dest.writeString(toPhone);
      dest.writeString(password);
      dest.writeString(secondaryGroupId);
    }
    dest.writeInt(id);
    dest.writeLong(chatTime);
    dest.writeInt(direction);
    dest.writeInt(level);
    dest.writeString(contactId);
    dest.writeString(localPhone);
  }

  public String getBody() {
    return this.body;
  }

  public void setBody(final String body) {
    this.body = body;
  }

  public String getTo() {
    return this.to;
  }

  public void setTo(final String to) {
    this.to = to;
  }

  public String getFrom() {
    return this.from;
  }

  public Date getDate() {
    return this.date;
  }

  @Override
  public int describeContents() {
    // Returns 0 because nothing written here is a file descriptor.
    return 0;
  }


  /**
   * Android looks up this static field by name to rebuild a Message or an array of them from a
   * parcel.
   */
  public static final Creator<Message> CREATOR = new Creator<Message>() {
    @Override
    public Message createFromParcel(Parcel source) {
      return new Message(source);
    }

    @Override
    public Message[] newArray(int size) {
      return new Message[size];
    }
  };

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public int getChatType() {
    return chatType;
  }

  public void setChatType(int chatType) {
    this.chatType = chatType;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public int getVoiceDuration() {
    return voiceDuration;
  }

  public void setVoiceDuration(int voiceDuration) {
    this.voiceDuration = voiceDuration;
  }

  public long getSendTime() {
    return sendTime;
  }

  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }

  public String getPhoneNumber() {
    // A null or empty number yields the placeholder label, so this getter never returns null or an
    // empty string, while setPhoneNumber still stores whatever it receives.
    if ((phoneNumber == null || phoneNumber.equals(""))) {
      return "未知用户";
    }
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public long getServerTime() {
    return serverTime;
  }

  public void setServerTime(long serverTime) {
    this.serverTime = serverTime;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public int getRetryCount() {
    return retryCount;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public long getRecvMsgId() {
    return recvMsgId;
  }

  public void setRecvMsgId(long recvMsgId) {
    this.recvMsgId = recvMsgId;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getToId() {
    return toId;
  }

  public void setToId(String toId) {
    this.toId = toId;
  }

  public String getToPhone() {
    return toPhone;
  }

  public void setToPhone(String toPhone) {
    this.toPhone = toPhone;
  }

  public String getSecondaryGroupId() {
    return secondaryGroupId;
  }

  public void setSecondaryGroupId(String secondaryGroupId) {
    this.secondaryGroupId = secondaryGroupId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getFromPhone() {
    return fromPhone;
  }

  public String getFromId() {
    return fromId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getSubAccount() {
    return subAccount;
  }

  public void setSubAccount(String subAccount) {
    this.subAccount = subAccount;
  }

  public String getProId() {
    return proId;
  }

  public void setProId(String proId) {
    this.proId = proId;
  }

  public String getPicDescription() {
    return picDescription;
  }

  public void setPicDescription(String picDescription) {
    this.picDescription = picDescription;
  }

  public String getPushJingleFeedback() {
    return pushJingleFeedback;
  }

  public void setPushJingleFeedback(String pushJingleFeedback) {
    this.pushJingleFeedback = pushJingleFeedback;
  }

  public String getKfAccount() {
    return kfAccount;
  }

  public void setKfAccount(String kfAccount) {
    this.kfAccount = kfAccount;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getNewPhone() {
    return newPhone;
  }

  public String getNewWeweId() {
    return newWeweId;
  }

  public String getThirdServicePlatform() {
    return thirdServicePlatform;
  }

  public String getNotifyVersion() {
    return notifyVersion;
  }

  public String getContent() {
    return content;
  }

  public String getTitle() {
    return title;
  }

  public String getImgLink() {
    return imgLink;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  public int getGotoType() {
    return gotoType;
  }

  // Chat-row members (DB columns); where the row names a field the packet side already holds,
  // both names read and write that one field.
  private int id;
  private long chatTime;
  private int direction;
  private String contactId;
  private String localPhone;
  private String timeLabel;

  public int getId() { return id; }
  public void setId(int id) { this.id = id; }
  public long getChatTime() { return chatTime; }
  public void setChatTime(long chatTime) { this.chatTime = chatTime; }
  public int getDirection() { return direction; }
  public void setDirection(int direction) { this.direction = direction; }
  public String getContactId() { return contactId; }
  public void setContactId(String contactId) { this.contactId = contactId; }
  public String getLocalPhone() { return localPhone; }
  public void setLocalPhone(String localPhone) { this.localPhone = localPhone; }
  public String getTimeLabel() { return timeLabel; }
  public void setTimeLabel(String timeLabel) { this.timeLabel = timeLabel; }
  /**
   * getType and setType work on chatType; the type field set by the constructors' switch can be
   * read back only after parcelling.
   */
  public int getType() { return chatType; }
  public void setType(int chatType) { this.chatType = chatType; }
  public int getStatus() { return level; }
  public void setStatus(int status) { this.level = status; }
  public long getMessageTime() { return serverTime; }
  public void setMessageTime(long messageTime) { this.serverTime = messageTime; }
  public String getMessageType() { return subAccount; }
  public void setMessageType(String messageType) { this.subAccount = messageType; }
  public String getPicPath() { return summary; }
  public void setPicPath(String picPath) { this.summary = picPath; }
  public String getVoicePath() { return detail; }
  public void setVoicePath(String voicePath) { this.detail = voicePath; }
  public String getVipAccount() { return kfAccount; }
  public void setVipAccount(String vipAccount) { this.kfAccount = vipAccount; }
  public String getVipProId() { return proId; }
  public void setVipProId(String vipProId) { this.proId = vipProId; }
  public String getPicDescribe() { return picDescription; }
  public void setPicDescribe(String picDescribe) { this.picDescription = picDescribe; }






  //TimeZone="+8:00".
  public static long  parseTimestamp(String timeStr){
    // Parses "yyyy-MM-dd HH:mm:ss" as GMT+8 local time and returns epoch milliseconds. For
    // example, 1970-01-01 08:00:00 gives 0, and 1970-01-01 09:00:00 gives 3600000. A new formatter
    // is built on each call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

    // Stays 0 when parsing throws, including for null or malformed text; the exception is only
    // printed.
    long serverTime = 0;
    try {
      //返回的长度为13位,精确到毫秒
      serverTime = simpleDateFormat.parse(timeStr).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return serverTime;
  }


}
