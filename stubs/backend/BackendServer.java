package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/*
 * Stands in for the app's HTTP back end (every host the host setting moves: those of myobfuscated.ApiUrls,
 * UrlConstants, com.alsavo.wecall.common.ApiConstant and the few written in screens), on 127.0.0.1. Answers
 * are computed from the request and what the server holds: accounts, balance and minutes, call records,
 * blacklist, fixed-dialing number, sign-in days, orders, uploads, contact backups; lists, releases and
 * music from data.txt beside this file. Sign-in codes go to the log
 * (smsCode(phone)); orders stay unpaid unless a test calls markPaid; call-back answers the call placed.
 * A new account's password goes by SMS (the log, smsCode) too; the server keeps it salted and hashed, the one form
 * the app keeps, sends and logs in with. Signed requests: the hash is recomputed with the caller's placeholder salt; a wrong one gets the
 * caller's error answer. X = XML, J = JSON {ErrNo,ErrMsg}, G = JSON {code,data} (Gson beans), C = JSON {Code,Message}.
 *
 * Endpoint (format, signature)                     Caller
 * /reg/getcode.aspx        X validate             RegisterActivity (ApiUrls.REGISTER_CODE)
 * /reg/sendcode.aspx       X validate             RegisterVerifyActivity (SEND_VERIFY_CODE_URL)
 * /reg/register.aspx       X validate             RegisterVerifyActivity (REGISTER_URL)
 * /user/login.aspx        X                      LoginActivity, LoginAutoActivity (ApiUrls.LOGIN_URL): account or phone
 * /bind/checkphone.aspx    J                      BindPhoneActivity (UrlConstants.CHECK_PHONE_URL)
 * /bind/getcode.aspx       J vaildcode            BindPhoneActivity (UrlConstants.BIND_PHONE_URL)
 * /bind/bindphone.aspx     J vaildcode            BindPhoneWarnActivity (BIND_PHONE)
 * /bind/noregcode.aspx, /bind/nobindcode.aspx J   RegisterVerifyBindPhoneActivity (NO_REGISTER/NO_BIND_CODE_URL)
 * /bind/confirm.aspx       J VaildCode            RegisterVerifyBindPhoneActivity (BIND_PHONE_URL)
 * /user/changepwd.aspx     X validate             MoreSetPassworkActivity (CHANGE_PASSWORD)
 * /user/balance.aspx       X validate             MoreActivity, QueryMoneyActivity (BALANCE_URL)
 * /cloud/cloud/GetMyAccount.aspx X validate       alsavo Mine_Fragment (getMyAccount)
 * /user/coupons.aspx       J                      MoreActivity (COUPON_COUNT_URL)
 * /user/softremind.aspx, /user/msgremind.aspx X sign  SoftRemindActivity, MessageRemindActivity
 * /user/fixeddialing.aspx  J validate             CallSettingActivity (FIXED_DIALING_URL)
 * /user/share.aspx         X validate             MainTabActivity (SHARE_CONTENT_URL)
 * /call/callback.aspx      X validate             CallBackActivity (ApiUrls.callbackUrl)
 * /callback.aspx           X validate             alsavo CallBackActivity (ApiConstant.callbackUrl)
 * /call/remaintime.aspx    X validate             CallScreen (remainTimeUrl)
 * /cloud/cloud/GetCallShowNew.aspx X(msg) validate alsavo LinphoneManager (getCallerInfo)
 * /group/call.aspx         X validate             GroupCallDetailActivity (GROUP_CALL_URL)
 * /group/status|add|delete|mute.aspx X validate   GroupCallInComingActivity (CALL_STATUS/ADD_CALL/DELETE_CALL/MUTE_CALL_URL)
 * /blacklist/query.aspx    J                      BlacklistActivity (BLACKLIST_QUERY)
 * /blacklist/update.aspx   J VaildCode            BlacklistActivity (BLACKLIST_UPDATE)
 * /blacklist/add.aspx      J VaildCode            ContactOrCallDetailActivity (BLACKLIST_URL)
 * /blacklist/groupadd.aspx J VaildCode            GroupRecordAddContactActivity (ADD_BLACKLIST)
 * /contacts/wewe.aspx      J                      MainTabActivity (ADD_WEWE_PHONE_URL)
 * /contacts/match.aspx     J {Data:[{phone,jid}]}  ContactFetcher (MATCH_URL): which numbers are accounts here
 * /contacts/backup.aspx, /contacts/restore.aspx J  SyncContactsActivity (BACKUP_URL, RESTORE_URL)
 * /api/GetList, /api/BackUp C {Code,Message}      alsavo CloudContactsActivity via SyncUtil (ApiConstant.getListUrl, backupUrl)
 * /api/Restore|Delete|Update C (userId,pwd,id[,title]) ApiConstant.restoreUrl, deleteUrl, changeUrl (no caller yet)
 * /update/check.aspx       J {Data:{version,..,url}} WeweUpdate (CHECK_URL): AboutActivity, MoreSettingActivity, MainTabActivity
 * /update/NAME.apk         file                   UpdateService, WeWeUpdatePage (the url above)
 * UDP 8010 (server lookup) protobuf ServerRep  UdpUtil (IMService.fetchServerConfig and its reconnect): SIP, XMPP, message servers
 * /music/N.txt             text (the tune's digits) MusicListAdapter (LoadMusicActivity's DownLoadUrl; KeyboardActivity plays them)
 * /                        J {old host: new host} RegisterActivity, IMService remote config (UrlBuilder.setFromJson)
 * /click/add               G                      alsavo MyUtils.appStatistic
 * /api.php/api/imgUploadfile J {code:200,data:{pic}} WebActivity.uploadImage (QR image)
 * /help/list|classify|detail|questions|question.aspx J  HelpAndFeedBackActivity, HelpClassifyQuestionActivity
 * /kefu/list.aspx          J validate               CustomerServiceActivity (CUSTOMER_SERVICE_LIST)
 * /discover/list.aspx      X validate             DetectionActivity (DETECTION_URL)
 * /free/list.aspx          X                      FreeObtainActivity (FREE_OBTAIN_URL), <items><item><field>..
 * /merchant/list.aspx      X                      MerchantActivity (MERCHANT_LIST_URL), <merchants><merchant><field>..
 * /ad/info.aspx            X (no ad)              KeyboardActivity (AD_INFO)
 * /music/list.aspx         X Sign (multipart)     LoadMusicActivity (MUSIC_LIST_URL)
 * /msg/dynamic|subscribe|list.aspx X              MessageListActivity, SubscribeDetailActivity
 * /upload.aspx             text (image URL)       WebActivity and a chat's picture/voice file (XmppConnectionAdapter) via UploadUtils (uploadUrl)
 * /img/NAME                PNG (an upload: its bytes) IMAGE_URL_PREFIX, imageBaseUrl, defaultIcoUrl, list icons, received chat files
 * /ad/getList              G (no ads: menu labels only) alsavo About, WebActivity, Dial/Mine_Fragment, ForJs, LinphoneManager
 * /api/Users/GetUser|UpdateUser|GetUserSign|getUserUnLimitDetail G  alsavo Mine_Fragment, Dial_Fragment
 * /sign/sign, /sign/getSignVideoResult G          alsavo Dial_Fragment, ForJs, WebActivity; /sign/sign also DateUtil.sign (the
 *                                                  SignNewInfo fields state 1|4, minutes, message, imgUrl, imgLink, text3)
 * pages listed in data.txt (HTML)                WebActivity (also from MerchantActivity, Gesture*Activity), UserProtocolActivity, MyWelfareActivity, alsavo WebActivity;
 *                                                  /pay/*.html?money=N opens an unpaid order; /changepwd.html's form changes the password
 *                                                  (MoreSettingActivity); the finance site's pages are under /licai/ (WeweApplication.licaiUrl)
 */
public class BackendServer {
    public static class Account {
        public String id, pwd, phone, area = "0086", nick = "", head = "", fixed = "";
        public double balance;
        public int minutes, monthFree = 100, monthFreeLast = 100, coupons;
        public boolean remind;
        public String contacts = "[]";
        public final List<String[]> backups = new CopyOnWriteArrayList<String[]>();
        public final Set<String> signDays = new TreeSet<String>(), videoDays = new TreeSet<String>();
    }

    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    interface H { String run(Map<String, String> p) throws Exception; }

    static final String KEY = "backend.admin";
    static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    static final Map<String, String> codes = new ConcurrentHashMap<String, String>(), sms = new ConcurrentHashMap<String, String>();
    static final List<String[]> calls = new CopyOnWriteArrayList<String[]>(), blacklist = new CopyOnWriteArrayList<String[]>();
    static final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();
    static final Map<String, LinkedHashMap<String, Integer>> sessions = new ConcurrentHashMap<String, LinkedHashMap<String, Integer>>();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    static final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();
    static final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
    static final List<String> log = new CopyOnWriteArrayList<String>();
    static final Map<String, Object[]> routes = new HashMap<String, Object[]>();
    static final SecureRandom rnd = new SecureRandom();
    static int seq = 10000;
    static final String[] IDS = {"uid", "weweid", "weweId", "userid", "userId", "WeweId"};

    /** Starts the one server of this JVM (port from wewe.host, else a free one, then sets wewe.host); returns HOST:PORT. */
    public static String ensureStarted() {
        synchronized (System.getProperties()) {
            String h = System.getProperty("wewe.host");
            if (System.getProperties().get(KEY) != null) return h;
            int port = h != null && h.contains(":") ? Integer.parseInt(h.substring(h.lastIndexOf(':') + 1)) : 0;
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", BackendServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
                load();
                s.start();
                if (port == 0) System.setProperty("wewe.host", h = "127.0.0.1:" + s.getAddress().getPort());
                lookup("127.0.0.1");
                BiFunction<String, String, String> admin = BackendServer::admin;
                System.getProperties().put(KEY, admin);
                log("started on " + h);
            } catch (java.net.BindException e) {
                System.out.println("[backend] port " + port + " in use: using the server already there");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return h;
        }
    }

    /** The UDP server lookup (UdpUtil, port 8010): answers each request with a ServerRep naming the servers this machine runs (SIP 1 and message 3: this host; XMPP 2: wewe.xmpp). */
    static void lookup(String host) {
        Thread t = new Thread(() -> {
            try (java.net.DatagramSocket s = new java.net.DatagramSocket(new InetSocketAddress(host, 8010))) {
                byte[] b = new byte[1000];
                while (true) {
                    java.net.DatagramPacket in = new java.net.DatagramPacket(b, b.length);
                    s.receive(in);
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    String[] f = { host + ":5060", System.getProperty("wewe.xmpp", host + ":5222"), host };
                    for (int i = 0; i < 3; i++) {
                        byte[] v = f[i].getBytes(StandardCharsets.UTF_8);
                        o.write((i + 1) << 3 | 2);
                        o.write(v.length);
                        o.write(v, 0, v.length);
                    }
                    s.send(new java.net.DatagramPacket(o.toByteArray(), o.size(), in.getSocketAddress()));
                    log("UDP lookup from " + in.getSocketAddress() + " -> " + String.join(", ", f));
                }
            } catch (Exception e) {
                log("UDP lookup off: " + e);
            }
        }, "backend-lookup");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("back end on http://" + ensureStarted());
        Thread.currentThread().join();
    }

    /** The last sign-in code or new account's password sent by SMS to this phone (from the server's log), or null. */
    public static String smsCode(String phone) { return call("code", phone); }
    /** Marks a pay order paid and credits its money (the only way an order gets paid). */
    public static boolean markPaid(String order) { return "ok".equals(call("pay", order)); }
    /** Registers an account "id,pwd,phone" with the server. */
    public static void addAccount(String id, String pwd, String phone) { call("add", id + "," + pwd + "," + phone); }
    /** Minutes left on an account, -1 when it is unknown. */
    public static int minutes(String id) { String m = call("minutes", id); return m == null ? -1 : Integer.parseInt(m); }
    public static String log() { return call("log", ""); }

    // Tests may run in other class loaders (Robolectric): they reach the server's state through a JVM-wide java.* function.
    @SuppressWarnings("unchecked")
    static String call(String op, String arg) {
        ensureStarted();
        Object f = System.getProperties().get(KEY);
        return f == null ? null : ((BiFunction<String, String, String>) f).apply(op, arg);
    }

    static String admin(String op, String arg) {
        switch (op) {
            case "code": return sms.get(arg);
            case "pay": {
                String[] o = orders.get(arg);
                if (o == null || "paid".equals(o[2])) return null;
                o[2] = "paid";
                Account a = accounts.get(o[0]);
                if (a != null) { a.balance += Double.parseDouble(o[1]); a.minutes += (int) (Double.parseDouble(o[1]) * 10); }
                log("order " + arg + " paid");
                return "ok";
            }
            case "add": { String[] v = arg.split(","); Account a = account(v[0], true); a.pwd = v[1]; a.phone = v[2]; return v[0]; }
            case "minutes": { Account a = accounts.get(arg); return a == null ? null : "" + a.minutes; }
            default: return String.join("\n", log);
        }
    }

    static void log(String s) { log.add(s); System.out.println("[backend] " + s); }

    static void load() throws Exception {
        if (!data.isEmpty()) return;
        BufferedReader r = new BufferedReader(new InputStreamReader(BackendServer.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i < f.length; i++) row.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
            data.computeIfAbsent(f[0], k -> new ArrayList<Map<String, String>>()).add(row);
        }
        routes();
    }

    /** The rows of one list, paths made into URLs of this server. */
    static List<Map<String, String>> rows(String kind) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : data.getOrDefault(kind, Collections.<Map<String, String>>emptyList())) {
            Map<String, String> c = new LinkedHashMap<String, String>(r);
            c.replaceAll((k, v) -> v.startsWith("/") ? "http://" + System.getProperty("wewe.host") + v : v);
            l.add(c);
        }
        return l;
    }

    // ---------- dispatch ----------
    /** The newer screens' hosts (ApiConstant: /api/, /cloud/, /sign/, /callback.aspx) take the account id as it comes; the older
     *  hosts also know an account by the id@domain that the WeWe screens send (QueryMoneyActivity's uid, MoreSettingActivity's pages). */
    static void route(String path, char fmt, String sig, String tpl, H h) {
        H newer = p -> {
            if (String.valueOf(first(p, IDS)).contains("@")) throw new Fail("账户不存在");
            return h.run(p);
        };
        routes.put(path, new Object[]{fmt, sig, tpl, path.matches("/(api|cloud|sign)/.*|/callback\\.aspx") ? newer : h});
    }

    static void serve(HttpExchange ex) {
        String path = ex.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            Map<String, String> p = params(ex);
            Object[] r = routes.get(path);
            char fmt = r == null ? 'P' : (Character) r[0];
            String body = null;
            out = null;
            try {
                if (path.startsWith("/img/")) { out = image(path.substring(5)); type = "image/png"; }
                else if ((out = file(path)) != null) type = "application/octet-stream";
                else if (r == null && page(path) == null) { status = 404; body = "not found"; }
                else {
                    if (r != null && r[2] != null && !signed(p, (String) r[1], (String) r[2])) throw new Fail("签名错误");
                    synchronized (routes) { body = r == null ? html(path, p) : ((H) r[3]).run(p); }
                }
            } catch (Fail f) {
                body = err(fmt, f.getMessage());
            }
            if (body != null) {
                out = body.getBytes(StandardCharsets.UTF_8);
                type = fmt == 'P' ? "text/html; charset=utf-8" : body.startsWith("{") ? "application/json; charset=utf-8" : body.startsWith("<") ? type : "text/plain; charset=utf-8";
            }
            log(ex.getRequestMethod() + " " + path + " " + new TreeMap<String, String>(p).keySet() + " -> " + (body == null ? out.length + " bytes" : body.length() > 120 ? body.substring(0, 120) + "..." : body));
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            log(path + " failed: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    static String err(char fmt, String m) {
        switch (fmt) {
            case 'J': return j(m("ErrNo", 1, "ErrMsg", m));
            case 'G': return j(m("code", "0", "ErrNo", 1, "data", m));
            case 'C': return j(m("Code", "0", "Message", m));
            case 'M': return "<content>" + x("msg", m) + "</content>";
            case 'T': return "";
            case 'P': return "<html><body><p>" + esc(m) + "</p></body></html>";
            default: return "<root>" + x("error", m) + "</root>";
        }
    }

    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] b = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("multipart/form-data")) {
            String s = new String(b, StandardCharsets.ISO_8859_1), bd = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : s.split(Pattern.quote(bd))) {
                int e = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (e < 0 || !m.find()) continue;
                String v = part.substring(e + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, e).contains("filename=")) uploads.put("up" + uploads.size() + ".png", v.getBytes(StandardCharsets.ISO_8859_1));
                p.put(m.group(1), part.substring(0, e).contains("filename=") ? "up" + (uploads.size() - 1) + ".png" : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else form(new String(b, StandardCharsets.UTF_8), p);
        return p;
    }

    static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // ---------- helpers ----------
    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** True when p[name] is the MD5 of one of the '|'-separated templates with {param} filled in. */
    static boolean signed(Map<String, String> p, String name, String tpl) throws Exception {
        String got = p.get(name);
        if (got == null) return false;
        for (String alt : tpl.split("\\|")) {
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(alt);
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(p.getOrDefault(m.group(1), "")));
            if (md5(m.appendTail(sb).toString()).equalsIgnoreCase(got)) return true;
        }
        return false;
    }

    static String esc(Object v) { return String.valueOf(v == null ? "" : v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String x(String tag, Object v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }

    static String xr(String tag, Map<String, String> row) {
        StringBuilder b = new StringBuilder("<" + tag + ">");
        for (Map.Entry<String, String> e : row.entrySet()) b.append(x(e.getKey(), e.getValue()));
        return b.append("</").append(tag).append(">").toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String j(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() > 1 ? "," : "").append(j(e.getKey())).append(':').append(j(e.getValue()));
            return b.append('}').toString();
        }
        if (o instanceof Collection) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (Collection<?>) o) b.append(b.length() > 1 ? "," : "").append(j(e));
            return b.append(']').toString();
        }
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return null;
    }

    static Account account(String id, boolean create) {
        if (id == null) throw new Fail("账户不存在");
        id = URLDecoder.decode(id, StandardCharsets.UTF_8);
        id = id.contains("@") ? id.substring(0, id.indexOf('@')) : id;
        Account a = accounts.get(id);
        if (a == null && create) { a = new Account(); a.id = id; a.pwd = ""; accounts.put(id, a); }
        if (a == null) throw new Fail("账户不存在");
        return a;
    }

    /** The account the request names (uid, weweid, ...); a pwd sent must be its password. */
    static Account acct(Map<String, String> p) {
        Account a = account(first(p, IDS), false);
        String pw = first(p, "pwd", "pass");
        if (pw != null && !pw.equals(a.pwd)) throw new Fail("密码错误");
        return a;
    }

    static Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    static String sendCode(Map<String, String> p) {
        String phone = first(p, "phone", "bindPhone");
        if (phone == null || !phone.matches("\\d{5,15}")) throw new Fail("手机号码不正确");
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone, code);
        sms.put(phone, code);
        log("sms code for " + p.getOrDefault("area", "") + phone + ": " + code);
        return "msg";
    }

    static void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
        codes.remove(phone);
    }

    static String today() { return LocalDate.now().toString(); }

    static String balanceXml(Account a) {
        return "<content>" + x("monthfree", a.monthFree) + x("monthfreelast", a.monthFreeLast) + x("accountbalance", String.format("%.2f", a.balance))
                + x("timebalance", a.minutes) + x("msg1", "账户余额 " + String.format("%.2f", a.balance) + " 元;剩余通话 " + a.minutes + " 分钟;")
                + x("msg2", "月赠送 " + a.monthFree + " 分钟;本月剩余 " + a.monthFreeLast + " 分钟") + x("msg3", "no") + x("date", today()) + "</content>";
    }

    static String placeCall(Account a, String caller, String called) {
        if (called == null || called.isEmpty()) throw new Fail("被叫号码为空");
        if (a.minutes + a.monthFreeLast <= 0) throw new Fail("余额不足，请充值");
        calls.add(new String[]{a.id, caller, called, LocalDateTime.now().withNano(0).toString()});
        log("call-back placed: " + caller + " <-> " + called);
        return "<root>" + x("msg", "回拨已发起：先呼叫 " + caller + "，接通后呼叫 " + called) + "</root>";
    }

    static String blackUpdate(Map<String, String> p, boolean group) {
        String called = p.get("called"), action = p.getOrDefault("action", "add");
        int added = 0;
        for (String c : p.getOrDefault("caller", "").split(",")) {
            if (c.isEmpty()) continue;
            String[] hit = null;
            for (String[] b : blacklist) if (b[0].equals(called) && b[1].equals(c)) hit = b;
            if ("del".equals(action) && hit != null) blacklist.remove(hit);
            if ("add".equals(action) && hit == null) { blacklist.add(new String[]{called, c}); added++; }
        }
        if ("add".equals(action) && added == 0) return j(m("ErrNo", group ? 4 : 1, "ErrMsg", "号码已在黑名单中"));
        return j(m("ErrNo", 0, "ErrMsg", "del".equals(action) ? "已移出黑名单" : "已加入黑名单 " + added + " 个号码"));
    }

    static String help(Map<String, String> p) {
        String id = p.get("id"), type = p.get("questiontype");
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> h : rows("help")) {
            if (id != null && id.equals(h.get("id"))) return j(m("ErrNo", 0, "Data", m("title", h.get("title"), "content", h.get("content"))));
            if (id == null && (type == null || type.equals(h.get("type")))) list.add(m("id", Integer.parseInt(h.get("id")), "title", h.get("title")));
        }
        if (id != null) throw new Fail("问题不存在");
        return j(m("ErrNo", 0, "Data", list));
    }

    static String group(Map<String, String> p, int status, String reply) {
        LinkedHashMap<String, Integer> s = sessions.get(p.getOrDefault("sessionID", ""));
        if (s == null) throw new Fail("会议不存在");
        String no = first(p, "calledNO", "callNO");
        for (String k : s.keySet()) if (status >= 0 && ("all".equals(no) || k.endsWith(no))) s.put(k, status);
        return "<root>" + x("msg", reply) + "</root>";
    }

    static byte[] image(String name) throws Exception {
        if (uploads.containsKey(name)) return uploads.get(name);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /** The files the server holds: the list's music (its Notes) and the release packages. */
    static byte[] file(String path) throws Exception {
        for (Map<String, String> r : data.get("music")) if (path.equals(r.get("DownLoadUrl"))) return r.get("Notes").getBytes(StandardCharsets.UTF_8);
        for (Map<String, String> r : data.get("release")) if (path.equals(apk(r))) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(o)) {
                z.putNextEntry(new java.util.zip.ZipEntry("release.txt"));
                z.write((r.get("apkName") + " " + r.get("version") + "\n" + r.get("content")).getBytes(StandardCharsets.UTF_8));
            }
            return o.toByteArray();
        }
        return null;
    }

    static String apk(Map<String, String> release) { return "/update/" + release.get("apkName") + ".apk"; }

    /** The cloud backup p[id] of the account p names. */
    static String[] backup(Map<String, String> p) {
        for (String[] b : acct(p).backups) if (b[0].equals(p.get("id"))) return b;
        throw new Fail("备份不存在");
    }

    /** How many contacts a posted JSON array holds (its objects). */
    static int contacts(String json) {
        int n = 0;
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json == null ? "" : json).getAsJsonArray()) if (e.isJsonObject()) n++;
        } catch (RuntimeException e) { throw new Fail("通讯录数据有误"); }
        return n;
    }

    static String page(String path) {
        for (Map<String, String> r : data.get("page")) if (r.get("path").equals(path)) return r.get("title");
        return null;
    }

    /** Sets the account's password to npd (the form the app keeps: salted and hashed) when opd is its password now. */
    static boolean changePwd(Account a, String opd, String npd) {
        if (!a.pwd.equals(opd) || npd == null || npd.isEmpty()) return false;
        a.pwd = npd;
        log("password of " + a.id + " changed");
        return true;
    }

    /** /changepwd.html: a form posting the new password twice to this page (whose query names the account and its password);
     *  the change is /user/changepwd.aspx's, and the answer hands the new password to the app's bridge (demo.changepwd). */
    static String changePwdPage(Account a, Map<String, String> p) throws Exception {
        String npwd = p.get("npwd");
        if (npwd != null && npwd.length() >= 6 && npwd.equals(p.get("npwd2"))) {
            String npd = md5("PASSWORD_SALT_PLACEHOLDER" + npwd);
            return changePwd(a, p.get("pwd"), npd) ? "<p>密码已修改</p><script>demo.changepwd('" + npd + "')</script>" : "<p>原密码不符</p>";
        }
        return (npwd == null ? "" : "<p>新密码至少 6 位，两次输入须一致</p>") + "<form method=\"post\"><input type=\"password\" name=\"npwd\" placeholder=\"新密码\">"
                + "<input type=\"password\" name=\"npwd2\" placeholder=\"再次输入\"><button type=\"submit\">修改</button></form>";
    }

    /** The web pages: a title, the account named in the query and what the page is about. */
    static String html(String path, Map<String, String> p) throws Exception {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + esc(page(path)) + "</title></head><body><h3>" + esc(page(path)) + "</h3>");
        Account a = null;
        try { a = account(first(p, "weweid", "userId", "uid"), false); } catch (Fail ignored) { }
        if (a != null) {
            b.append("<p>账号 ").append(esc(a.id)).append("，余额 ").append(String.format("%.2f", a.balance)).append(" 元，剩余 ").append(a.minutes).append(" 分钟，签到 ").append(a.signDays.size()).append(" 天</p>");
            if (path.startsWith("/pay/") && p.get("money") != null) {
                String id = "O" + (orders.size() + 1);
                orders.put(id, new String[]{a.id, String.valueOf(Double.parseDouble(p.get("money"))), "unpaid"});
                log("order " + id + " for " + a.id + ": " + p.get("money") + " (unpaid)");
            }
            for (Map.Entry<String, String[]> o : orders.entrySet())
                if (o.getValue()[0].equals(a.id) && (path.startsWith("/pay/") || path.equals("/czRecord.html")))
                    b.append("<p>订单 ").append(o.getKey()).append(" ").append(o.getValue()[1]).append(" 元 ").append("paid".equals(o.getValue()[2]) ? "已支付" : "未支付").append("</p>");
            if (path.equals("/record.html")) for (String[] c : calls) if (c[0].equals(a.id)) b.append("<p>").append(esc(c[3] + " " + c[2])).append("</p>");
            if (path.equals("/changepwd.html")) b.append(changePwdPage(a, p));
        }
        if (path.contains("help")) for (Map<String, String> h : rows("help")) b.append("<p>").append(esc(h.get("title"))).append("</p>");
        if (path.equals("/paySuccess.html")) b.append("<p>").append("true".equals(p.get("result")) ? "支付完成，到账以服务器确认为准" : "支付未完成").append("</p>");
        return b.append("</body></html>").toString();
    }

    // ---------- endpoints ----------
    static void routes() {
        H code = p -> "<root>" + x("msg", sendCode(p)) + x("code", 6) + "</root>";
        route("/reg/getcode.aspx", 'X', "validate", "{area}{phone}YOUR_SALT", code);
        route("/reg/sendcode.aspx", 'X', "validate", "{area}{phone}<validate-salt>", code);
        route("/reg/register.aspx", 'X', "validate", "{phone}{code}<validate-salt>", p -> {
            checkCode(p.get("phone"), p.get("code"));
            Account a = byPhone(p.get("phone"));
            if (a == null) {
                a = account(String.valueOf(++seq), true);
                a.phone = p.get("phone");
                a.area = p.getOrDefault("area", a.area);
                a.minutes = 60;
                String raw = md5(a.id + rnd.nextLong()).substring(0, 8);
                a.pwd = md5("PASSWORD_SALT_PLACEHOLDER" + raw); // kept as the app keeps and sends it (LoginActivity, MoreSetPassworkActivity)
                sms.put(a.phone, raw);
                log("registered " + a.id + " for " + a.phone + ", password sent by sms: " + raw);
            }
            return "<root>" + x("acct", a.id) + x("pwd", a.pwd) + "</root>";
        });
        route("/user/login.aspx", 'X', null, null, p -> {
            Account a = accounts.containsKey(p.getOrDefault("account", "")) ? accounts.get(p.get("account")) : byPhone(p.get("account"));
            if (a == null || !a.pwd.equals(p.get("pwd"))) throw new Fail("账号或密码错误");
            return "<root>" + x("acct", a.id) + x("phone", a.phone) + "</root>";
        });
        route("/bind/checkphone.aspx", 'J', null, null, p -> byPhone(p.get("phone")) != null ? j(m("ErrNo", 2, "ErrMsg", "该号码已注册"))
                : p.getOrDefault("phone", "").matches("\\d{5,15}") ? j(m("ErrNo", 0, "ErrMsg", "可以绑定")) : j(m("ErrNo", 1, "ErrMsg", "手机号码不正确")));
        H bindCode = p -> j(m("ErrNo", 0, "Msg", sendCode(p), "Code", 6));
        route("/bind/getcode.aspx", 'J', "vaildcode", "{area}&{phone}app.example", bindCode);
        route("/bind/bindphone.aspx", 'J', "vaildcode", "{area}&{phone}vendor.example", bindCode);
        route("/bind/noregcode.aspx", 'J', "vaildcode", "{area}&{phone}company.example", bindCode);
        route("/bind/nobindcode.aspx", 'J', "vaildcode", "{area}&{phone}company.example", bindCode);
        route("/bind/confirm.aspx", 'J', "VaildCode", "{authCode}&{bindPhone}&{countryCode}&{userId}company.example", p -> {
            checkCode(p.get("bindPhone"), p.get("authCode"));
            Account a = account(p.get("userId"), true);
            a.phone = p.get("bindPhone");
            a.area = p.getOrDefault("countryCode", a.area);
            return j(m("ErrNo", 0, "ErrMsg", "绑定成功"));
        });
        route("/user/changepwd.aspx", 'X', "validate", "{userid}{opd}SIGN_SECRET_PLACEHOLDER",
                p -> "<root>" + x("result", changePwd(account(p.get("userid"), false), p.get("opd"), p.get("npd")) ? 1 : 0) + "</root>");
        H balance = p -> balanceXml(acct(p));
        route("/user/balance.aspx", 'X', "validate", "{uid}wewe^_^|{uid}SALT_PLACEHOLDER", balance);
        route("/cloud/cloud/GetMyAccount.aspx", 'X', "validate", "{uid}wewe^_^", balance);
        route("/user/coupons.aspx", 'J', null, null, p -> j(m("ErrNo", 0, "ErrMsg", String.valueOf(acct(p).coupons))));
        H remind = p -> {
            acct(p).remind = "1".equals(p.get("operate"));
            return "<root>" + x("result", 1) + "</root>";
        };
        route("/user/softremind.aspx", 'X', "sign", "{weweid}{plat}{operate}YOUR_SIGN_SALT", remind);
        route("/user/msgremind.aspx", 'X', "sign", "{weweid}{plat}{operate}SIGN_SECRET_PLACEHOLDER", remind);
        route("/user/fixeddialing.aspx", 'J', "validate", "{weweId}{pwd}VALIDATE_SALT_PLACEHOLDER", p -> {
            Account a = acct(p);
            boolean off = "02800000000".equals(p.get("CallPhone"));
            a.fixed = off ? "" : p.getOrDefault("CallPhone", "");
            return j(m("ErrNo", 0, "ErrMsg", off ? "closeSuccess" : "openSuccess"));
        });
        route("/user/share.aspx", 'X', "validate", "{weweid}{pwd}SALT_PLACEHOLDER", p -> {
            Account a = acct(p);
            String base = "http://" + System.getProperty("wewe.host");
            return "<pubcont>" + x("shareUrl", base + "/share.html?from=" + a.id) + x("shareMsgTitle", "邀请你使用免费电话")
                    + x("shareMsgContent", "我的号码 " + a.phone + "，注册即送 60 分钟") + x("shareMsgIco", base + "/img/share.png")
                    + x("shareMsgGoToUrl", base + "/share.html?from=" + a.id) + x("liangphonehasupdate", 0)
                    + x("welfareinfo", "本月赠送剩余 " + a.monthFreeLast + " 分钟") + "</pubcont>";
        });
        route("/call/callback.aspx", 'X', "validate", "{weweid}{pwd}{called}YOUR_VALIDATE_SALT", p -> placeCall(acct(p), p.get("caller"), p.get("called")));
        route("/callback.aspx", 'X', "validate", "{weweid}{caller}{called}VALIDATE_SALT_PLACEHOLDER", p -> placeCall(acct(p), p.get("caller"), p.get("called")));
        route("/call/remaintime.aspx", 'X', "validate", "{weweid}{phone}VALIDATE_SALT_PLACEHOLDER", p -> {
            Account a = acct(p);
            return "<root><content>" + x("showname", a.phone) + x("timebalance", a.minutes) + "</content></root>";
        });
        route("/cloud/cloud/GetCallShowNew.aspx", 'M', "validate", "{weweid}{calledphone}YOUR_VALIDATE_SALT", p -> {
            Account a = acct(p);
            return "<content>" + x("calledstate", 1) + x("iftimetip", a.minutes < 10 ? 1 : 0) + x("timebalance", a.minutes + "分钟")
                    + x("text", "主叫显示 " + a.phone) + "</content>";
        });
        route("/group/call.aspx", 'X', "validate", "{weweid}{called}{pwd}<validate-salt>", p -> {
            Account a = acct(p);
            if (a.minutes + a.monthFreeLast <= 0) throw new Fail("余额不足，请充值");
            LinkedHashMap<String, Integer> s = new LinkedHashMap<String, Integer>();
            s.put(a.area + a.phone, 2);
            for (String c : p.getOrDefault("called", "").split(",")) if (!c.isEmpty()) s.put(a.area + c, 2);
            String id = "S" + (sessions.size() + 1);
            sessions.put(id, s);
            log("group call " + id + ": " + s.keySet());
            return "<root>" + x("msg", id + ":" + (s.size() - 1)) + "</root>";
        });
        route("/group/status.aspx", 'X', "validate", "{sessionID}VALIDATE_SALT", p -> {
            LinkedHashMap<String, Integer> s = sessions.get(p.get("sessionID"));
            if (s == null) throw new Fail("会议不存在");
            StringBuilder b = new StringBuilder("<root>");
            for (Map.Entry<String, Integer> e : s.entrySet()) {
                b.append("<person>").append(x("called", e.getKey())).append(x("status", e.getValue())).append("</person>");
                if (e.getValue() == 2) e.setValue(1);
            }
            return b.append("</root>").toString();
        });
        route("/group/add.aspx", 'X', "validate", "{weweid}{sessionID}{pwd}{calledNO}VALIDATE_SALT", p -> {
            Account a = acct(p);
            LinkedHashMap<String, Integer> s = sessions.get(p.getOrDefault("sessionID", ""));
            if (s == null) throw new Fail("会议不存在");
            s.put(a.area + p.get("calledNO"), 2);
            return "<root>" + x("msg", "已呼叫 " + p.get("calledNO")) + "</root>";
        });
        route("/group/delete.aspx", 'X', "validate", "{sessionID}{callNO}VALIDATE_SALT", p -> group(p, 0, "已挂断 " + p.get("callNO")));
        route("/group/mute.aspx", 'X', "validate", "{sessionID}{calledNO}{flag}{ipID}VALIDATE_SALT", p -> group(p, -1, p.get("flag")));
        route("/blacklist/query.aspx", 'J', null, null, p -> {
            List<Object> l = new ArrayList<Object>();
            for (String[] b : blacklist) if (b[0].equals(p.get("called"))) l.add(m("called", b[0], "caller", b[1], "type", p.getOrDefault("type", "3")));
            return j(m("ErrNo", 0, "ErrMsg", "", "Data", l));
        });
        route("/blacklist/update.aspx", 'J', "VaildCode", "{action}&{called}&{caller}&{Type}vendor.example", p -> blackUpdate(p, false));
        route("/blacklist/add.aspx", 'J', "VaildCode", "{action}&{called}&{caller}&{Type}<VALIDATE_SALT>", p -> blackUpdate(p, false));
        route("/blacklist/groupadd.aspx", 'J', "VaildCode", "{action}&{called}&{caller}&{Type}service.example", p -> blackUpdate(p, true));
        route("/contacts/wewe.aspx", 'J', null, null, p -> {
            List<Object> l = new ArrayList<Object>();
            for (Map<String, String> r : rows("agent")) l.add(m("name", r.get("name"), "phones", Collections.singletonList(r.get("phone"))));
            return j(m("ErrNo", 0, "Data", l));
        });
        route("/contacts/match.aspx", 'J', null, null, p -> {
            List<Object> l = new ArrayList<Object>();
            for (String ph : p.getOrDefault("phones", "").split(",")) {
                Account a = byPhone(ph);
                if (a != null) l.add(m("phone", ph, "jid", a.id));
            }
            return j(m("ErrNo", 0, "Data", l));
        });
        route("/contacts/backup.aspx", 'J', null, null, p -> {
            Account a = acct(p);
            int n = contacts(p.get("data"));
            a.contacts = p.get("data");
            return j(m("ErrNo", 0, "Data", n));
        });
        route("/contacts/restore.aspx", 'J', null, null, p -> "{\"ErrNo\":0,\"Data\":" + acct(p).contacts + "}");
        route("/api/GetList", 'C', null, null, p -> {
            List<Object> l = new ArrayList<Object>();
            for (String[] b : acct(p).backups) l.add(m("id", b[0], "title", b[1]));
            return j(m("Code", "1", "Message", j(l)));
        });
        route("/api/BackUp", 'C', null, null, p -> {
            Account a = acct(p);
            int n = contacts(p.get("data"));
            a.backups.add(new String[]{String.valueOf(++seq), LocalDateTime.now().withNano(0).toString().replace('T', ' ') + " " + n + " 个联系人", p.get("data")});
            return j(m("Code", "1", "Message", "已备份 " + n + " 个联系人"));
        });
        route("/api/Restore", 'C', null, null, p -> j(m("Code", "1", "Message", backup(p)[2])));
        route("/api/Delete", 'C', null, null, p -> { acct(p).backups.remove(backup(p)); return j(m("Code", "1", "Message", "已删除")); });
        route("/api/Update", 'C', null, null, p -> {
            if (p.getOrDefault("title", "").isEmpty()) throw new Fail("名称为空");
            backup(p)[1] = p.get("title");
            return j(m("Code", "1", "Message", "已修改"));
        });
        route("/update/check.aspx", 'J', null, null, p -> {
            List<Map<String, String>> l = data.get("release");
            Map<String, String> r = l.get(l.size() - 1);
            return j(m("ErrNo", 0, "Data", m("version", Integer.parseInt(r.get("version")), "apkName", r.get("apkName"), "size", file(apk(r)).length,
                    "content", r.get("content"), "url", "http://" + System.getProperty("wewe.host") + apk(r))));
        });
        route("/", 'J', null, null, p -> {
            Map<String, Object> moves = new LinkedHashMap<String, Object>();
            for (Map<String, String> r : data.getOrDefault("move", Collections.<Map<String, String>>emptyList())) moves.put(r.get("from"), r.get("to"));
            return j(moves);
        });
        route("/click/add", 'G', null, null, p -> j(m("code", "1", "data", clicks.merge(p.getOrDefault("event", ""), 1, Integer::sum))));
        route("/api.php/api/imgUploadfile", 'T', null, null, p -> {
            if (!uploads.containsKey(p.getOrDefault("file", ""))) throw new Fail("");
            return j(m("code", 200, "data", j(m("pic", "http://" + System.getProperty("wewe.host") + "/img/" + p.get("file")))));
        });
        for (String h : new String[]{"list", "classify", "detail", "questions", "question"}) route("/help/" + h + ".aspx", 'J', null, null, BackendServer::help);
        route("/kefu/list.aspx", 'J', "validate", "{weweid}{pwd}<VALIDATE_SALT>", p -> {
            acct(p);
            List<Object> l = new ArrayList<Object>(rows("agent"));
            return j(m("ErrNo", 0, "ErrMsg", "", "Data", l));
        });
        route("/discover/list.aspx", 'X', "validate", "{uid}{pwd}SALT_PLACEHOLDER", p -> {
            acct(p);
            StringBuilder b = new StringBuilder("<root><pubcont>"), any = new StringBuilder("<anyway>");
            for (Map<String, String> r : rows("discover")) {
                b.append(xr("list", r));
                any.append(xr("list", r));
            }
            b.append("</pubcont><bannercont>");
            for (Map<String, String> r : rows("banner")) b.append(xr("list", r));
            return b.append("</bannercont><adcont></adcont>").append(any).append("</anyway></root>").toString();
        });
        route("/free/list.aspx", 'X', null, null, p -> {
            StringBuilder b = new StringBuilder("<items>");
            for (Map<String, String> r : rows("obtain")) b.append(xr("item", r));
            return b.append("</items>").toString();
        });
        route("/merchant/list.aspx", 'X', null, null, p -> {
            StringBuilder b = new StringBuilder("<merchants>");
            for (Map<String, String> r : rows("merchant")) b.append(xr("merchant", r));
            return b.append("</merchants>").toString();
        });
        route("/ad/info.aspx", 'X', null, null, p -> "<AdReturn></AdReturn>");
        route("/music/list.aspx", 'X', "Sign", "{mkt}{plat}{uid}{ver}SIGN_SALT_PLACEHOLDER", p -> {
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfMusicModel>");
            for (Map<String, String> r : rows("music")) b.append(xr("MusicModel", r));
            return b.append("</ArrayOfMusicModel>").toString();
        });
        route("/msg/dynamic.aspx", 'X', null, null, p -> {
            Account a = acct(p);
            List<Map<String, String>> subs = rows("sub");
            String latest = subs.isEmpty() ? "" : subs.get(subs.size() - 1).get("Titile");
            return "<root><pubcont>" + x("content", "您的余额 " + String.format("%.2f", a.balance) + " 元，剩余 " + a.minutes + " 分钟。" + latest) + "</pubcont></root>";
        });
        route("/msg/subscribe.aspx", 'X', null, null, p -> {
            acct(p);
            Map<String, String> last = new TreeMap<String, String>();
            for (Map<String, String> r : rows("sub")) last.put(r.get("CategoryId"), r.get("Id"));
            StringBuilder b = new StringBuilder("<root>");
            for (Map.Entry<String, String> e : last.entrySet())
                b.append("<wewe_MsgCenterDTO>").append(x("CategoryId", e.getKey())).append(x("Id", e.getValue())).append(x("Issub", 1)).append("</wewe_MsgCenterDTO>");
            return b.append("</root>").toString();
        });
        route("/msg/list.aspx", 'X', null, null, p -> {
            int after = Integer.parseInt(p.getOrDefault("id", "0"));
            StringBuilder b = new StringBuilder("<root>");
            for (Map<String, String> r : rows("sub"))
                if (r.get("CategoryId").equals(p.get("typeid")) && Integer.parseInt(r.get("Id")) > after) b.append(xr("wewe_MsgCenterList", r));
            return b.append("</root>").toString();
        });
        route("/upload.aspx", 'T', null, null, p -> {
            for (String v : p.values()) if (uploads.containsKey(v)) return "http://" + System.getProperty("wewe.host") + "/img/" + v;
            throw new Fail("");
        });
        route("/ad/getList", 'G', null, null, p -> {
            List<String> types = Arrays.asList(p.getOrDefault("type", "").split(","));
            List<Object> l = new ArrayList<Object>();
            for (Map<String, String> r : rows("ad")) if (types.contains(r.get("type"))) l.add(r);
            return j(m("code", "1", "data", l));
        });
        route("/api/Users/GetUser", 'G', null, null, p -> {
            Account a = acct(p);
            return j(m("code", "1", "data", m("USER_ID", a.id, "PET_NAME", a.nick, "HEAD_IMAGE", a.head, "PHONE", a.phone)));
        });
        route("/api/Users/UpdateUser", 'G', null, null, p -> {
            Account a = acct(p);
            if (!p.getOrDefault("nickName", "").isEmpty()) a.nick = p.get("nickName");
            if (!p.getOrDefault("headImg", "").isEmpty()) a.head = p.get("headImg");
            return j(m("ErrNo", 0, "ErrMsg", "修改成功"));
        });
        route("/api/Users/GetUserSign", 'G', null, null, p -> {
            Account a = acct(p);
            String base = "http://" + System.getProperty("wewe.host");
            return j(m("code", "1", "data", m("item1", a.signDays.contains(today()) ? "1" : "0", "item2", String.valueOf(a.signDays.size()),
                    "item3", today(), "item4", base + "/welfare.html", "item5", "5", "item6", "5")));
        });
        route("/api/Users/getUserUnLimitDetail", 'G', null, null, p -> {
            acct(p);
            return j(m("code", "1", "data", m("item1", "", "item2", "")));
        });
        route("/sign/sign", 'G', null, null, p -> {
            Account a = acct(p);
            String base = "http://" + System.getProperty("wewe.host");
            if (!a.signDays.add(today())) return j(m("code", "0", "data", "今天已签到", "state", 4, "message", "今天已签到", "imgUrl", base + "/img/sign.png"));
            a.minutes += 5;
            return j(m("code", "1", "data", "5", "state", 1, "minutes", 5, "imgUrl", base + "/img/sign.png", "imgLink", base + "/welfare.html",
                    "text3", "已签到 " + a.signDays.size() + " 天，剩余 " + a.minutes + " 分钟"));
        });
        route("/sign/getSignVideoResult", 'G', null, null, p -> {
            Account a = acct(p);
            if (!a.signDays.contains(today()) || !a.videoDays.add(today())) return j(m("code", "0", "data", "今天不能再领取"));
            a.minutes += 5;
            return j(m("code", "1", "data", "5"));
        });
    }
}
