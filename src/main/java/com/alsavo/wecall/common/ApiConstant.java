package com.alsavo.wecall.common;

import com.galtedex.wewe.WeweApplication;

public class ApiConstant {
    /**
     * Built from ip5, like the registration, caller-info and account URLs below; callbackUrl is
     * the one in this group that uses ip6 instead.
     */
    public static final String codeUrl = "http://"+WeweApplication.ip5+"/cloud/cloud/getcode.aspx";

    public static final String regUrl = "http://"+WeweApplication.ip5+"/cloud/android/regnew.aspx";
    
    public static final String callbackUrl =  "http://"+ WeweApplication.ip6 +"/callback.aspx";

    public static final String getCallerInfo = "http://"+WeweApplication.ip5+"/cloud/cloud/GetCallShowNew.aspx";

    public static final String getMyAccount = "http://"+WeweApplication.ip5+"/cloud/cloud/GetMyAccount.aspx";

    //获取云备份列表
    public static final String getListUrl="http://"+WeweApplication.ip13+"/api/GetList";
    //本地备份到云端
    public static final String backupUrl="http://"+WeweApplication.ip13+"/api/BackUp";
    //从云端恢复到本地
    public static final String restoreUrl="http://"+WeweApplication.ip13+"/api/Restore";
    //删除一条备份记录
    public static final String deleteUrl="http://"+WeweApplication.ip13+"/api/Delete";
    //更新一条备份记录的信息
    public static final String changeUrl="http://"+WeweApplication.ip13+"/api/Update";

    // 获取用户信息
    public static final String getUserInfo = "http://"+WeweApplication.ip+"/api/Users/GetUser";

    // 修改个人信息
    public static String updateUser = "http://" + WeweApplication.ip + "/api/Users/UpdateUser";

    // 广告列表
    public static String getAdList = "http://"+WeweApplication.ip1+"/ad/getList";

    //用户协议
    public static final String USERPOLICY = "http://"+WeweApplication.H5_ip+"/userPolicy.html"+ GlobalConstant.H5_params();  //中文URL 用户协议
    /**
     * These three lines, like USERPOLICY above, append H5_params() while the class initializes.
     * Their query string therefore holds the stored phone, account, language and theme as they
     * were when ApiConstant was first loaded.
     */
    public static final String PRIVACYPOLICY = "http://"+WeweApplication.H5_ip+"/privacyPolicy.html"+GlobalConstant.H5_params();  //中文URL 隐私协议
    public static final String USERTRANSLATE = "http://"+WeweApplication.H5_ip+"/userTranslate.html"+GlobalConstant.H5_params();  //英文URL 用户协议
    public static final String PRIVACYTRANSLATE = "http://"+WeweApplication.H5_ip+"/privacyTranslate.html"+GlobalConstant.H5_params();  //英文URL 隐私协议

    //打开通话记录
    public static String urlRecord = "http://"+WeweApplication.H5_ip+"/record.html";
    //打开充值记录
    public static String czRecord = "http://"+WeweApplication.H5_ip+"/czRecord.html";
    //签到
    public static String sign = "http://"+WeweApplication.ip1+"/sign/sign";
    //帮助中心
    public static String urlHelp = "http://"+WeweApplication.H5_ip+"/help.html";
    //注销帐号
    public static String logoutAccount = "http://"+WeweApplication.H5_ip+"/zxAccount.html";
    //第三方登录
    public static String getUserSign = "http://"+WeweApplication.ip+"/api/Users/GetUserSign";

    /**
     * Uses the same ip host and /api/Users path prefix as getUserInfo and getUserSign.
     */
    public static String getUserUnLimitDetail = "http://"+WeweApplication.ip+"/api/Users/getUserUnLimitDetail";

    //充值页面
    public static String getPayResult = "http://"+WeweApplication.H5_ip+"/paySuccess.html";

    //福利中心-签到
    public static String getSignVideoResult = "http://"+WeweApplication.ip1+"/sign/getSignVideoResult";

    //福利中心
    public static String getServer = "http://"+WeweApplication.ip1+"/server/get";

    //应用统计
    public static String appStatistic = "http://"+WeweApplication.ip2+"/click/add";

    /**
     * Not final, like most non-policy URLs here, so other code may reassign it at runtime.
     */
    public static String adSwitch = "http://"+WeweApplication.ip+"/api/Users/adSwitch";
}
