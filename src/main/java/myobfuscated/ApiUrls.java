/*
 * Groups the endpoints by host key: accounts, call and group-call controls, blacklist and
 * contacts, listing data, images, and HTML pages. Each value comes from a method call, not a
 * constant expression, so it is computed once when ApiUrls is initialized and is not inlined into
 * the classes that read it.
 */
package myobfuscated;

import static myobfuscated.UrlBuilder.url;

/** The app's back-end URLs ("http://" + a WeweApplication host + path); stubs/backend serves them. */
public class ApiUrls {
    // accounts: sign-up, sign-in codes, binding, password, balance
    public static final String REGISTER_CODE = url("amsHost", "/reg/getcode.aspx");
    /**
     * REGISTER_CODE fetches a code through getcode.aspx, while this endpoint sends one through
     * sendcode.aspx.
     */
    public static final String SEND_VERIFY_CODE_URL = url("amsHost", "/reg/sendcode.aspx");
    public static final String REGISTER_URL = url("amsHost", "/reg/register.aspx");
    /**
     * BIND_PHONE (bindphone.aspx) and BIND_PHONE_URL (confirm.aspx) are different endpoints
     * despite their similar names.
     */
    public static final String BIND_PHONE = url("amsHost", "/bind/bindphone.aspx");
    public static final String NO_REGISTER_CODE_URL = url("amsHost", "/bind/noregcode.aspx");
    public static final String NO_BIND_CODE_URL = url("amsHost", "/bind/nobindcode.aspx");
    public static final String BIND_PHONE_URL = url("amsHost", "/bind/confirm.aspx");
    public static final String LOGIN_URL = url("amsHost", "/user/login.aspx");
    /**
     * This is the amsHost service; CHANGE_PWD further down is an HTML page on h5Host.
     */
    public static final String CHANGE_PASSWORD = url("amsHost", "/user/changepwd.aspx");
    public static final String BALANCE_URL = url("amsHost", "/user/balance.aspx");
    public static final String COUPON_COUNT_URL = url("amsHost", "/user/coupons.aspx");
    /**
     * SOFT_REMIND_URL points to softremind.aspx and SOFT_REMIND to msgremind.aspx; choose by path,
     * not by name.
     */
    public static final String SOFT_REMIND_URL = url("amsHost", "/user/softremind.aspx");
    public static final String SOFT_REMIND = url("amsHost", "/user/msgremind.aspx");
    public static final String FIXED_DIALING_URL = url("amsHost", "/user/fixeddialing.aspx");
    public static final String SHARE_CONTENT_URL = url("amsHost", "/user/share.aspx");
    // calls: call-back, caller id and minutes, group calls
    public static final String callbackUrl = url("callbackHost", "/call/callback.aspx");
    public static final String remainTimeUrl = url("callbackHost", "/call/remaintime.aspx");
    /**
     * The group-call endpoints share the /group/ prefix on callbackHost.
     */
    public static final String GROUP_CALL_URL = url("callbackHost", "/group/call.aspx");
    public static final String CALL_STATUS_URL = url("callbackHost", "/group/status.aspx");
    public static final String ADD_CALL_URL = url("callbackHost", "/group/add.aspx");
    public static final String DELETE_CALL_URL = url("callbackHost", "/group/delete.aspx");
    public static final String MUTE_CALL_URL = url("callbackHost", "/group/mute.aspx");
    // blacklist and contacts
    public static final String BLACKLIST_QUERY = url("contactHost", "/blacklist/query.aspx");
    public static final String BLACKLIST_UPDATE = url("contactHost", "/blacklist/update.aspx");
    /**
     * BLACKLIST_URL is add.aspx and ADD_BLACKLIST is groupadd.aspx, despite the names.
     */
    public static final String BLACKLIST_URL = url("contactHost", "/blacklist/add.aspx");
    public static final String ADD_BLACKLIST = url("contactHost", "/blacklist/groupadd.aspx");
    public static final String ADD_WEWE_PHONE_URL = url("contactHost", "/contacts/wewe.aspx");
    // lists: help, customer service, discover, free minutes, merchants, music, subscriptions, ads
    public static final String HELP_LIST = url("siteHost", "/help/list.aspx");
    public static final String HELP_CLASSIFY_LIST = url("siteHost", "/help/classify.aspx");
    public static final String HELP_DETAIL = url("siteHost", "/help/detail.aspx");
    public static final String QUESTION_LIST = url("siteHost", "/help/questions.aspx");
    public static final String QUESTION_DETAIL = url("siteHost", "/help/question.aspx");
    public static final String CUSTOMER_SERVICE_LIST = url("siteHost", "/kefu/list.aspx");
    /**
     * DETECTION_URL is the discover list on freeHost.
     */
    public static final String DETECTION_URL = url("freeHost", "/discover/list.aspx");
    public static final String FREE_OBTAIN_URL = url("freeHost", "/free/list.aspx");
    public static final String MERCHANT_LIST_URL = url("freeHost", "/merchant/list.aspx");
    public static final String AD_INFO = url("freeHost", "/ad/info.aspx");
    public static final String MUSIC_LIST_URL = url("zhufuHost", "/music/list.aspx");
    /**
     * The greetingHost endpoints are separate from the zhufuHost ones above, with different host
     * keys.
     */
    public static final String dynamicUrl = url("greetingHost", "/msg/dynamic.aspx");
    public static final String subscribeUrl = url("greetingHost", "/msg/subscribe.aspx");
    public static final String subscribeMsgListUrl = url("greetingHost", "/msg/list.aspx");
    /**
     * The only .aspx endpoint on h5Host; the rest there are pages.
     */
    public static final String uploadUrl = url("h5Host", "/upload.aspx");
    // images
    public static final String IMAGE_URL_PREFIX = url("freeHost", "/img/");
    public static final String imageBaseUrl = url("greetingHost", "/img/");
    /**
     * Unlike the prefixes, this is a complete image URL.
     */
    public static final String defaultIcoUrl = url("h5Host", "/img/share.png");
    // web pages
    public static final String RECHARGE_URL = url("h5Host", "/pay/recharge.html");
    public static final String ACCOUNT_URL = url("h5Host", "/account.html");
    public static final String ACCOUNT_INFO_URL = url("h5Host", "/account/info.html");
    public static final String TEL_SEC_URL = url("h5Host", "/telsec.html");
    public static final String WELFARE_URL = url("h5Host", "/welfare.html");
    /**
     * WELFARE_URL (welfare.html) and WELFARE (welfare/my.html) are different pages.
     */
    public static final String WELFARE = url("h5Host", "/welfare/my.html");
    public static final String WEWE_MONEY_URL = url("h5Host", "/money.html");
    public static final String WEWE_XH_URL = url("h5Host", "/xiaohao.html");
    public static final String CHANGE_PWD = url("h5Host", "/changepwd.html");
    public static final String LOGOUT = url("h5Host", "/logout.html");
    public static final String CALL_RATE = url("h5Host", "/rate.html");
    public static final String returnUrl = url("h5Host", "/return.html");
    public static final String serverIntroUrl = url("h5Host", "/serverintro.html");
    public static final String showCallNumberUrl = url("h5Host", "/shownumber.html");
    /**
     * This page is served from greetingHost, the same host as the subscription list, not from
     * h5Host.
     */
    public static final String subscribeDetailUrl = url("greetingHost", "/msg/detail.html");
    public static final String ZHUFU_URL = url("zhufuHost", "/zhufu.html");
    public static final String SONG_REQUEST_URL = url("zhufuHost", "/song.html");
    public static final String helpUrl = url("siteHost", "/help.html");
    public static final String adHelpUrl = url("siteHost", "/adhelp.html");
    /**
     * wwwHost serves only the about and legal pages listed here.
     */
    public static final String aboutUrl = url("wwwHost", "/about.html");
    public static final String userAgreementUrl = url("wwwHost", "/agreement.html");
    public static final String protocolUrl = url("wwwHost", "/protocol.html");
    public static final String privacyPolicyUrl = url("wwwHost", "/privacy.html");
}
