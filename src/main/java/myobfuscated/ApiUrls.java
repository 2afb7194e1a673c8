package myobfuscated;

/** The app's back-end URLs ("http://" + a WeweApplication host + path); stubs/backend serves them. */
public class ApiUrls {
    private static String u(String host, String path) { return UrlBuilder.url(host, path); }

    // accounts: sign-up, sign-in codes, binding, password, balance
    public static final String REGISTER_CODE = u("amsHost", "/reg/getcode.aspx");
    public static final String SEND_VERIFY_CODE_URL = u("amsHost", "/reg/sendcode.aspx");
    public static final String REGISTER_URL = u("amsHost", "/reg/register.aspx");
    public static final String BIND_PHONE = u("amsHost", "/bind/bindphone.aspx");
    public static final String NO_REGISTER_CODE_URL = u("amsHost", "/bind/noregcode.aspx");
    public static final String NO_BIND_CODE_URL = u("amsHost", "/bind/nobindcode.aspx");
    public static final String BIND_PHONE_URL = u("amsHost", "/bind/confirm.aspx");
    public static final String LOGIN_URL = u("amsHost", "/user/login.aspx");
    public static final String CHANGE_PASSWORD = u("amsHost", "/user/changepwd.aspx");
    public static final String BALANCE_URL = u("amsHost", "/user/balance.aspx");
    public static final String COUPON_COUNT_URL = u("amsHost", "/user/coupons.aspx");
    public static final String SOFT_REMIND_URL = u("amsHost", "/user/softremind.aspx");
    public static final String SOFT_REMIND = u("amsHost", "/user/msgremind.aspx");
    public static final String FIXED_DIALING_URL = u("amsHost", "/user/fixeddialing.aspx");
    public static final String SHARE_CONTENT_URL = u("amsHost", "/user/share.aspx");
    // calls: call-back, caller id and minutes, group calls
    public static final String callbackUrl = u("callbackHost", "/call/callback.aspx");
    public static final String remainTimeUrl = u("callbackHost", "/call/remaintime.aspx");
    public static final String GROUP_CALL_URL = u("callbackHost", "/group/call.aspx");
    public static final String CALL_STATUS_URL = u("callbackHost", "/group/status.aspx");
    public static final String ADD_CALL_URL = u("callbackHost", "/group/add.aspx");
    public static final String DELETE_CALL_URL = u("callbackHost", "/group/delete.aspx");
    public static final String MUTE_CALL_URL = u("callbackHost", "/group/mute.aspx");
    // blacklist and contacts
    public static final String BLACKLIST_QUERY = u("contactHost", "/blacklist/query.aspx");
    public static final String BLACKLIST_UPDATE = u("contactHost", "/blacklist/update.aspx");
    public static final String BLACKLIST_URL = u("contactHost", "/blacklist/add.aspx");
    public static final String ADD_BLACKLIST = u("contactHost", "/blacklist/groupadd.aspx");
    public static final String ADD_WEWE_PHONE_URL = u("contactHost", "/contacts/wewe.aspx");
    // lists: help, customer service, discover, free minutes, merchants, music, subscriptions, ads
    public static final String HELP_LIST = u("siteHost", "/help/list.aspx");
    public static final String HELP_CLASSIFY_LIST = u("siteHost", "/help/classify.aspx");
    public static final String HELP_DETAIL = u("siteHost", "/help/detail.aspx");
    public static final String QUESTION_LIST = u("siteHost", "/help/questions.aspx");
    public static final String QUESTION_DETAIL = u("siteHost", "/help/question.aspx");
    public static final String CUSTOMER_SERVICE_LIST = u("siteHost", "/kefu/list.aspx");
    public static final String DETECTION_URL = u("freeHost", "/discover/list.aspx");
    public static final String FREE_OBTAIN_URL = u("freeHost", "/free/list.aspx");
    public static final String MERCHANT_LIST_URL = u("freeHost", "/merchant/list.aspx");
    public static final String AD_INFO = u("freeHost", "/ad/info.aspx");
    public static final String MUSIC_LIST_URL = u("zhufuHost", "/music/list.aspx");
    public static final String dynamicUrl = u("greetingHost", "/msg/dynamic.aspx");
    public static final String subscribeUrl = u("greetingHost", "/msg/subscribe.aspx");
    public static final String subscribeMsgListUrl = u("greetingHost", "/msg/list.aspx");
    public static final String uploadUrl = u("h5Host", "/upload.aspx");
    // images
    public static final String IMAGE_URL_PREFIX = u("freeHost", "/img/");
    public static final String imageBaseUrl = u("greetingHost", "/img/");
    public static final String defaultIcoUrl = u("h5Host", "/img/share.png");
    // web pages
    public static final String RECHARGE_URL = u("h5Host", "/pay/recharge.html");
    public static final String ACCOUNT_URL = u("h5Host", "/account.html");
    public static final String ACCOUNT_INFO_URL = u("h5Host", "/account/info.html");
    public static final String TEL_SEC_URL = u("h5Host", "/telsec.html");
    public static final String WELFARE_URL = u("h5Host", "/welfare.html");
    public static final String WELFARE = u("h5Host", "/welfare/my.html");
    public static final String WEWE_MONEY_URL = u("h5Host", "/money.html");
    public static final String WEWE_XH_URL = u("h5Host", "/xiaohao.html");
    public static final String CHANGE_PWD = u("h5Host", "/changepwd.html");
    public static final String LOGOUT = u("h5Host", "/logout.html");
    public static final String CALL_RATE = u("h5Host", "/rate.html");
    public static final String returnUrl = u("h5Host", "/return.html");
    public static final String serverIntroUrl = u("h5Host", "/serverintro.html");
    public static final String showCallNumberUrl = u("h5Host", "/shownumber.html");
    public static final String subscribeDetailUrl = u("greetingHost", "/msg/detail.html");
    public static final String ZHUFU_URL = u("zhufuHost", "/zhufu.html");
    public static final String SONG_REQUEST_URL = u("zhufuHost", "/song.html");
    public static final String helpUrl = u("siteHost", "/help.html");
    public static final String adHelpUrl = u("siteHost", "/adhelp.html");
    public static final String aboutUrl = u("wwwHost", "/about.html");
    public static final String userAgreementUrl = u("wwwHost", "/agreement.html");
    public static final String protocolUrl = u("wwwHost", "/protocol.html");
    public static final String privacyPolicyUrl = u("wwwHost", "/privacy.html");
}
