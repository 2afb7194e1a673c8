/*
 * Holds app-wide constants: the log tag, server addresses, support numbers and SharedPreferences
 * key names. Three small helpers read the stored username, password and local phone through
 * Preference, each falling back to the caller's default. H5_params builds the query string
 * appended to the web-page URLs, combining stored country data, language, user info, theme and
 * VersionUtil's version data. The key names are shared with whatever code writes those values, so
 * renaming one leaves earlier stored values unreachable.
 */
package com.alsavo.wecall.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.Preference;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.StringUtil;

//常量集中类
public class GlobalConstant {
    // log TAG  newweweslog
    public static final String TAG = "newweweslog";
    /**
     * Both addresses are non-final, so code elsewhere can replace them at runtime.
     */
    public static String STUN_ADDRESS = "stun.voip-host.example";
    public static String SERVER_ADDRESS = "app.voip-host.example";
    public static final int reqNum = 100;//提交信息时候Request Id 值

    public  static String mAppid = "YOUR_APP_ID";


    //登录账号类型
    public static final String ACCOUNT_TYPE = "com.alsavo.wecall";

    public static final String FILE = "wewesharedPreferences";

    public static final String MESSAGE_KEFU_KEY = "MESSAGE_KEFU";

    //我们的客服号码
    public static final String WEWE_KEFU_JID = "69705";
    public static final String WEWE_KEFU_AUDIO_TEST = "10000000001";

    public static final String WEWE_KEFU_PHONENUMBER = "10000000000";
    public static final String WEWE_LICAI_KEFU_PHONENUMBER = "800000000";

    public static int PROXIMITY_THRESHOLD = 5;//靠近距离阈值，低于该值则显示为几乎接触
    public static final String INTENT_BIND_JINGLE = "com.alsavo.wecall.service.jingleService";
    public static final String INIT_FIRST_FLAG = "init_first_date";
    public static final String WEWE_LICAI_KEFU_JID = "11747566";

    /**
     * 服务号码
     **/
    public static final String SERVICENUMBER = "69705";

    /**
     * 账号密码的存储键
     **/
    public static final String ACCOUNT_USERNAME_KEY = "account_username";
    public static final String ACCOUNT_PASSWORD_KEY = "account_password";

    public static final String IS_LOGIN = "isLogin";
    /**
     * 默认渠道
     **/
    public static final String DEFUALT_CHANNEL = "205_guanwang";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final String COUNTRY_NAME_CN = "COUNTRY_NAME_CN";
    public static final String COUNTRY_NAME_EN = "COUNTRY_NAME_EN";
    public static final String LANGUAGE = "language";
    public static final String CHANGEDLANGUAGE = "changedlanguage";
    public static final String LANGUAGEID = "languageid";
    public static final String SYSLANGUAGEID = "syslanguageid";
    public static final String PRIMARYCOLOR = "colorPrimary";

    public static final String FONTSCALE = "fontscale";
    public static final String CUSTOM_BG = "custom_bg";
    public static final String COOKIES = "cookies";

    public static final String LOCALPHONE_FLAG = "lphone_flag";
    public static final String LOCAL_PHONE = "local_phone";

    public static final String isFirstPopTipsOfCallStylePage="is_first_callstyle";
    public  static final String isFirstPopTipsOfCallBack="is_first_callback";

    /**
     * The stored value, or defaultValue when nothing is stored, is passed through
     * StringUtil.parseName. The default therefore gets the same parsing as a stored name.
     */
    public static String getLocalUserName(Context context, String defaultValue) {
        return StringUtil.parseName(Preference.getString(context, ACCOUNT_USERNAME_KEY, defaultValue));
    }

    /**
     * Returns the stored password as is, with none of the parsing applied to the username.
     */
    public static String getLocalUserPassword(Context context, String defaultValue) {
        return Preference.getString(context, ACCOUNT_PASSWORD_KEY, defaultValue);
    }

    /**
     * Reads the number saved under LOCAL_PHONE, or returns defaultValue if nothing was saved.
     */
    public static String getLocalPhone(Context context, String defaultValue) {
        return Preference.getString(context, LOCAL_PHONE, defaultValue);
    }

    /**
     * With no country data stored, prefix is "86". A language other than "ZH" then gives
     * telLocation "86-China" and area "0086".
     */
    public static String H5_params(){
        String language = MyUtils.getInfo("lau");
        SharedPreferences sp = WeweApplication.getSpfModePrivate();
        String contryName_CN = sp.getString(GlobalConstant.COUNTRY_NAME_CN,"中国");//存的是中文国家名，eg.中国
        String contryName_EN = sp.getString(GlobalConstant.COUNTRY_NAME_EN,"China");//存的是英文国家名，eg.china
        String prefix = sp.getString(GlobalConstant.COUNTRY_CODE,"86");
        // Only the "+" is removed, so a stored "+86" and a stored "86" both become "86".
        prefix = prefix.replace("+","");//去掉前面的+， 如：+86，返回86
        String telPrefix = "00"+prefix;//前面加上00，如：0086
        // The comparison is exact and case-sensitive, so any value except "ZH" selects the English
        // country name.
        if(language.equals("ZH")){
            prefix = prefix+ "-"+contryName_CN;//中文系统，传中文
        }else {
            prefix = prefix+ "-"+contryName_EN;//英文系统，传英文
        }
        // Sixteen fields are filled in order. plat is fixed to "0", telSystem to "ANDROID" and
        // font to "1.0". deviceId and userLocation receive those literal words rather than
        // looked-up values. Version name, version code and market code come from VersionUtil using
        // the application context and its class.
        String params = String.format("?plat=%s&tel=%s&userId=%s&telType=%s&telLocation=%s&telSystem=%s&deviceId=%s&userLocation=%s&outVersion=%s&inVersion=%s&channel=%s&lau=%s&color=%s&font=%s&pwd=%s&area=%s"
                ,"0",MyUtils.getInfo("userPhone"),MyUtils.getInfo("weweId"),Build.MODEL, prefix,"ANDROID","deviceId","userLocation"
                ,VersionUtil.getVersionName(WeweApplication.getContext(), WeweApplication.getContext().getClass()),VersionUtil.getVersionCode(WeweApplication.getContext(), WeweApplication.getContext().getClass())
                ,VersionUtil.getMarketCode(WeweApplication.getContext(), WeweApplication.getContext().getClass()),language,MyUtils.getThemeColor(),"1.0",MyUtils.getInfo("pwd"),telPrefix);
        return params;
    }
}
