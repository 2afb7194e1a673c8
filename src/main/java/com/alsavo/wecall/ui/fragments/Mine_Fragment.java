/*
 * Shows the signed-in user's profile page: avatar, nickname, phone number, minutes and coin
 * balances, sign-in state, an unlimited-time banner and three link rows whose titles and URLs come
 * from the server. It also lets the user change the avatar, the nickname and the page background.
 * initData reads the account fields from the private SharedPreferences and starts four independent
 * requests: user info, unlimited info, the ad list and sign state. Each request fills only its own
 * views when it answers. onResume and EventBus "updateAccount…" messages refresh the balance.
 * Picked pictures come back through onActivityResult as request 188 (background) or 909 (avatar);
 * avatars are compressed, Base64-encoded into img64 and posted by uploadImgOrName, which also
 * posts nickname changes.
 */
package com.alsavo.wecall.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseFragment;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.bean.DialogItem;
import com.alsavo.wecall.bean.TitleItem;
import com.alsavo.wecall.bean.command.ICommand;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.http.apachenet.HttpRequest;
import com.alsavo.wecall.model.AdListModel;
import com.alsavo.wecall.model.LimitlessInfo;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.model.MyBalance;
import com.alsavo.wecall.model.UserInfo;
import com.alsavo.wecall.model.UserSignModel;
import com.alsavo.wecall.model.updateUserResponse;
import com.alsavo.wecall.ui.activities.SettingActivity;
import com.alsavo.wecall.ui.activities.WebActivity;
import com.alsavo.wecall.uitls.Base64Util;
import com.alsavo.wecall.uitls.DialogUtil;
import com.alsavo.wecall.uitls.GlideEngine;
import com.alsavo.wecall.uitls.Log;
import com.alsavo.wecall.uitls.LoggerUtil;
import com.alsavo.wecall.uitls.MyAsyncTask;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.StringUtills;
import com.alsavo.wecall.uitls.VersionUtil;
import com.alsavo.wecall.views.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.zs.easy.imgcompress.EasyImgCompress;
import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import myobfuscated.StringUtil;

/**
 * Overrides the BaseFragment hooks for the layout, view setup and data loading, and keeps every
 * network callback in this class instead of a presenter.
 */
public class Mine_Fragment extends BaseFragment{

    /**
     * Views bound by ButterKnife from fragment_mine by id; they can be used only after binding, so
     * the request callbacks write to them once the layout exists.
     */
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.ci_user_header)
    CircleImageView ciUserHeader;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_number)
    TextView tvUserNumber;
    @BindView(R.id.tv_minutes_number)
    TextView tvMinutesNumber;
    @BindView(R.id.tv_we_coin_number)
    TextView tvWeCoinNumber;
    @BindView(R.id.tv_minutes_des)
    TextView tvMinutesDes;
    @BindView(R.id.ll_item1)
    LinearLayout llItem1;
    @BindView(R.id.ll_item2)
    LinearLayout llItem2;
    @BindView(R.id.ll_item3)
    LinearLayout llItem3;
    @BindView(R.id.ll_item4)
    LinearLayout llItem4;
    @BindView(R.id.ll_item_minutes)
    LinearLayout llItemMinutes;
    @BindView(R.id.ll_item_coin)
    LinearLayout llItemCoin;
    @BindView(R.id.tv_about_minutes)
    TextView tvAboutMinutes;
    @BindView(R.id.rl_mine)
    RelativeLayout rlMine;
    @BindView(R.id.tv_item1_text)
    TextView tvItem1Text;
    @BindView(R.id.tv_item2_text1)
    TextView tvItem2Text1;
    @BindView(R.id.tv_item2_text2)
    TextView tvItem2Text2;
    @BindView(R.id.tv_item3_text)
    TextView tvItem3Text;
    @BindView(R.id.tv_item4_text)
    TextView tvItem4Text;
    /**
     * These three TextViews fill the llSta banner in getLimitlessInfo: the first two take the
     * halves of item1 and the third takes item2.
     */
    @BindView(R.id.ll_sta_text1)
    TextView llStaText1;
    @BindView(R.id.ll_sta_text2)
    TextView llStaText2;
    @BindView(R.id.ll_sta_text3)
    TextView llStaText3;
    @BindView(R.id.ll_sta)
    LinearLayout llSta;

    /**
     * App version code, sent with the balance form and the ad-list query.
     */
    private int version;

    /**
     * User id that StringUtil.parseName derives from the stored "account_username"; it is sent as
     * "userId" or "uid" by every request here.
     */
    private String weweId;
    /**
     * head_image holds the avatar URL from user info, used by the large-image dialog; custom_bg
     * holds the local path of the cropped background, and "" means the default background.
     */
    private String pwd, head_image, custom_bg, phone;
    /**
     * Set by handleUserInfo; when true, the avatar menu adds a "view larger image" entry.
     */
    private boolean hasHeader = false;
    /**
     * lau is the language code; "ZH" switches the ad query and the matching in handleData. img64
     * holds the Base64 of the compressed avatar and must be filled before uploadImgOrName(true)
     * reads it.
     */
    private String nickName = "", lau = "", img64 = "";

    private SharedPreferences spfModePrivate;
    /**
     * Chooses between the four-option background menu (with view and restore) and the two-option
     * one.
     */
    private boolean hasCustomBg = false;
    /**
     * Row titles and targets filled by handleData; until the ad list answers they stay "", so a
     * row click opens only the H5 parameter string. urlTitle1 also marks which jump stores
     * "chargeUrl".
     */
    private String
            item1Url = "",
            item2Url = "",
            item3Url = "",
            item4Url = "",
            urlTitle1 = "",
            urlTitle2 = "",
            urlTitle3 = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Runs view setup: shows the stored phone number or a placeholder text, and subscribes to
     * EventBus for reLoadData.
     */
    @Override
    protected void initView() {
        // The "" default means no number is stored, and the check below relies on that.
        String localPhone = GlobalConstant.getLocalPhone(mContext, "");
        if (!localPhone.equals("")){
            tvUserNumber.setText(localPhone);
        }else{
            tvUserNumber.setText(R.string.no_number_loaded);
        }
        // Paired with the unregister in onDestroy; EventBus rejects a second registration of the
        // same subscriber, so this must run once per lifetime.
        EventBus.getDefault().register(this);

        //渠道为212时隐藏第二项
        if (VersionUtil.getChannel(mContext, 0).equals("212")){
            llItem2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the form for the balance POST, read on MyAsyncTask's background thread. It uses the
     * weweId, lau, phone and version that initData sets.
     */
    public  List<NameValuePair> getMyAccountParams(){
        // The validate field is the MD5 of the user id with a fixed suffix; for weweId "123" the
        // hashed text is "123wewe^_^".
        String reTime = weweId + "wewe^_^";
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("lau", lau));
        list.add(new BasicNameValuePair("uid", weweId));
        list.add(new BasicNameValuePair("phone", phone));
        list.add(new BasicNameValuePair("plat", "android"));
        list.add(new BasicNameValuePair("version", version+""));
        list.add(new BasicNameValuePair("mark",VersionUtil.getMarketCode(mContext, getClass())));
        list.add(new BasicNameValuePair("validate", StringUtills.MD5(reTime)));
        return list;
    }

    @Override
    protected void initData() {
        // Every account field below comes from this one preferences store; onActivityResult and
        // the restore action write "custom_bg" back to it.
        spfModePrivate = WeweApplication.getSpfModePrivate();
        weweId = StringUtil.parseName(spfModePrivate.getString("account_username", ""));
        phone = spfModePrivate.getString("local_phone", "");
        custom_bg = spfModePrivate.getString("custom_bg", "");
        pwd = spfModePrivate.getString("account_password", "");
        // version and lau must be set before getDes, which runs below and puts both in its query.
        version = VersionUtil.getVersionCode(mContext, getClass());
        lau = MyUtils.getInfo("lau");

        // A stored path means the user picked a background earlier. A mask color filter is laid
        // over it, and hasCustomBg makes showSettingBg offer view and restore.
        if (!custom_bg.equals("")){
            ivBg.setColorFilter(mContext.getResources().getColor(R.color.mask));
            // Both caches are skipped because every background crop is saved under the same file
            // name, so a cached copy keyed on the path would show the earlier picture.
            Glide.with(mContext).load("file://"+ custom_bg).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivBg);
            hasCustomBg = true;
        }else{
            hasCustomBg = false;
            // The empty source fails to load, so the error drawable bg_mine_default is what
            // appears as the default background.
            Glide.with(mContext).load("").error(R.drawable.bg_mine_default).
                    diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivBg);
        }

        // The four requests run in parallel and their answers can arrive in any order; no view
        // depends on two of them.
        getUserInfo(weweId);
        getLimitlessInfo(weweId);
        getDes();

        //获取打卡信息
        getUserSign();
    }

    //获取用户签到信息
    private void getUserSign() {
        // Asks for today's sign state; item1 "0" shows not signed and "1" shows signed, and any
        // other value or a refused reply leaves the text as it was.
        OkGo.<String>get(ApiConstant.getUserSign)
                .tag(this)
                .params("userId", weweId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        String json = response.body();
                        // ok returns null unless the reply's code is "1", so the data is read only
                        // for accepted replies.
                        UserSignModel userSignModel = ok(json, UserSignModel.class);
                        if (userSignModel != null) {
                            if (userSignModel.getData().getItem1().equals("0")){
                                tvItem2Text2.setText(R.string.today_not_sign);
                            }else if (userSignModel.getData().getItem1().equals("1")){
                                tvItem2Text2.setText(R.string.today_signed);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Runs on every return to the page, so the unlimited banner and the balances refresh after
     * other screens. User info and the ad list load only once, in initData.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLimitlessInfo(weweId);
        getMyAccount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns no presenter; every request and its handling live in this fragment.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    /**
     * Unsubscribes from EventBus so no later message reaches the destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /*
* 获取介绍信息
* */
    private void getDes(){

        Log.e("R_b", "getDes");

        // Ad-list query: "ZH" asks for types 100,101,102,103, and any other language asks for
        // 100,1010,1020,1030. handleData then matches ZH items by type and the others by id.
        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", weweId)
                .params("channel", VersionUtil.getMarketCode(mContext, getClass()))
                .params("version", version)
                .params("plat", "android")
                .params("type", lau.equals("ZH")?"100,101,102,103":"100,1010,1020,1030")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        Gson gson = new Gson();
                        String json = response.body();
                        if (json != null){
                            AdListModel adListModel = gson.fromJson(json, AdListModel.class);
                            // Only code "1" fills the rows; any other code keeps the default texts
                            // and the empty URLs.
                            if (adListModel.getCode().equals("1")){
                                handleData(adListModel);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Walks the ad items and sends each to a view by its key. For ZH, type 100 sets the minutes
     * description and types 101, 102 and 103 set rows 1 to 3. Otherwise id 211 sets a fixed
     * English description and ids 253, 254 and 255 set rows 1 to 3. Items with other keys are
     * ignored, and a later item with the same key overwrites an earlier one.
     */
    private void handleData(AdListModel adListModel){
        int sie = adListModel.getData().size();

        if (sie > 0){
            for (int i = 0; i < sie; i++) {
                if (lau.equals("ZH")){
                    String type = adListModel.getData().get(i).getType();
                    if (type.equals("100")){
                        tvMinutesDes.setText(adListModel.getData().get(i).getName());
                    }else if (type.equals("101")){
                        urlTitle1 = adListModel.getData().get(i).getName();
                        tvItem1Text.setText(urlTitle1);
                        item1Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }else if (type.equals("102")){
                        urlTitle2 = adListModel.getData().get(i).getName();
                        tvItem2Text1.setText(urlTitle2);
                        item2Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }else if (type.equals("103")){
                        urlTitle3 = adListModel.getData().get(i).getName();
                        tvItem3Text.setText(urlTitle3);
                        item3Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }
                }else{
                    // Non-ZH items are matched by numeric id, not by type, because the query asked
                    // for different type codes.
                    int id = adListModel.getData().get(i).getId();

                    if (id == 211){
                        tvMinutesDes.setText("Valid for current month only");
                    }else if (id == 253){
                        urlTitle1 = adListModel.getData().get(i).getName();
                        tvItem1Text.setText(urlTitle1);
                        item1Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }else if (id == 254){
                        urlTitle2 = adListModel.getData().get(i).getName();
                        tvItem2Text1.setText(urlTitle2);
                        item2Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }else if (id == 255){
                        urlTitle3 = adListModel.getData().get(i).getName();
                        tvItem3Text.setText(urlTitle3);
                        item3Url = adListModel.getData().get(i).getGotoUrl().toString();
                    }
                }


            }
        }
    }

    /**
     * Loads the avatar and nickname. An accepted reply goes to handleUserInfo; a refused one is
     * sent to onError by hand so it shows the same failure dialog as a network error.
     * uploadImgOrName calls this again after an update succeeds.
     */
    private void getUserInfo(String userId){
        OkGo.<String>get(ApiConstant.getUserInfo)
                .tag(this)
                .params("userId", userId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        String json = response.body();
                        UserInfo userInfo = ok(json, UserInfo.class);
                        if (userInfo != null) handleUserInfo(userInfo);
                        else onError(response);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        // Status type 3 is the failure style used throughout this class; 1 is used
                        // with the in-progress texts, 2 with success and 0 with the abnormal
                        // error.
                        DialogUtil.createStatusDialog(mContext, 3, getString(R.string.exception_in_obtaining_user_info));
                    }
                });
    }

    /** The reply as c when its code is "1"; null for a refused reply (its data is the reason). */
    private static <T> T ok(String json, Class<T> c) {
        Gson gson = new Gson();
        // A null body gives null instead of a parse. The code is read as a string, so both
        // "code":"1" and "code":1 count as accepted.
        com.google.gson.JsonObject o = json == null ? null : gson.fromJson(json, com.google.gson.JsonObject.class);
        // Parses the text once into a tree, then maps that tree to c. For {"code":"1","data":{…}}
        // this returns a filled c, and for {"code":"0"} or a reply without "code" it returns null.
        return o != null && o.has("code") && "1".equals(o.get("code").getAsString()) ? gson.fromJson(o, c) : null;
    }

    /**
     * Shows the avatar only when HEAD_IMAGE is non-empty, with the default icon as placeholder
     * while it loads. An empty name, or the text "null", shows the set-name prompt, and nickName
     * changes only for a real name.
     */
    private void handleUserInfo(UserInfo userInfo){
        head_image = userInfo.getData().getHEAD_IMAGE();
        String name = userInfo.getData().getPET_NAME();

        if (TextUtils.isEmpty(head_image) || head_image.equals("")){
            hasHeader = false;
        }else{
            hasHeader = true;
            Glide.with(mContext).load(head_image).placeholder(R.mipmap.icon70_wd_mrtx).into(ciUserHeader);
        }

        if (TextUtils.isEmpty(name) || name.equals("") || name.equals("null")){
            tvUserName.setText(R.string.set_name);
        }else{
            tvUserName.setText(name);
            nickName = name;
        }
    }

    /**
     * Delivered on the main thread. "updateAccount" refreshes the balance and the sign state, the
     * after-charge and after-call messages refresh only the balance, and any other message is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLoadData(MessageEvent event){
        if (event.getMessage().equals("updateAccount")){
            getMyAccount();
            getUserSign();
        }

        if (event.getMessage().equals("updateAccountAfterCharge")){
            getMyAccount();
        }

        if (event.getMessage().equals("updateAccountAfterCall")){
            getMyAccount();
        }
    }

    /*
    * 获取余额信息
    * */
    private void getMyAccount(){
        new MyAsyncTask(){
            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LoggerUtil.I("余额=" + result);
                    ArrayList<MyBalance> datas = parseBalanceXml(result);
                    // Each parsed content entry overwrites the same views, so with several entries
                    // the last one wins.
                    for (MyBalance s : datas) {
                        String minutes = s.getMonthfreelast();
                        // Caps the minutes shown at 99999: "123456" is shown as "99999" and "120"
                        // as "120". The coin value below is capped the same way at 9999.99.
                        if (Double.parseDouble(minutes) > 99999){
                            minutes = "99999";
                        }
                        tvMinutesNumber.setText(minutes);

                        String coin = s.getAccountbalance();
                        if (Double.parseDouble(coin) > 9999.99){
                            coin = "9999.99";
                        }
                        tvWeCoinNumber.setText(coin);

                        // Inserts the time balance into the about_minutes template text.
                        tvAboutMinutes.setText(getString(R.string.about_minutes, s.getTimebalance()));
                    }
                }
                super.onPostExecute(result);
            }
            @Override
            protected String doInBackground(Object... params) {
                return HttpRequest.post(ApiConstant.getMyAccount, getMyAccountParams(), mContext);
            }
        }.execute();
    }

    /*
   * 获取无限时长信息
   * */
    private void getLimitlessInfo(String userId){
        // Fills and reveals the unlimited banner. It becomes visible only when item1 or item2 is
        // non-empty, and nothing here hides it again once shown.
        OkGo.<String>get(ApiConstant.getUserUnLimitDetail)
                .tag(this)
                .params("userId", userId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        String json = response.body();
                        LimitlessInfo limitlessInfo = ok(json, LimitlessInfo.class);
                        if (limitlessInfo != null) {
                            if (limitlessInfo.getData() != null){
                                if (!TextUtils.isEmpty(limitlessInfo.getData().getItem1()) || !TextUtils.isEmpty(limitlessInfo.getData().getItem2())) {
                                    if (!TextUtils.isEmpty(limitlessInfo.getData().getItem1())){
                                        String text1 = limitlessInfo.getData().getItem1();
                                        // The pipe is escaped because split takes a regex; "A|B"
                                        // sets text1 to "A" and text2 to "B".
                                        String[] parts = text1.split("\\|");
                                        llStaText1.setText(parts[0]);
                                        llStaText2.setText(parts[1]);
                                    }

                                    if (!TextUtils.isEmpty(limitlessInfo.getData().getItem2())){
                                        // Appends four spaces and ">" to item2, so "Details" is
                                        // shown as "Details    >".
                                        llStaText3.setText(String.format("%s    >", limitlessInfo.getData().getItem2()));
                                    }
                                    llSta.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                    }
                });
    }




    /**
     * Pull-parses the balance XML into one MyBalance per content element. START_DOCUMENT creates
     * the list, a content start tag begins an entry, the four known child tags set its fields and
     * the content end tag adds it. On any exception it returns whatever was built so far, which is
     * null if the failure comes before the document start.
     */
    public ArrayList<MyBalance> parseBalanceXml(String xmlDate) {
        ArrayList<MyBalance> person = null;
        MyBalance myBalance = null;
        try { // 得到一个pull解析器,并且进行初始化
            XmlPullParserFactory parserFactory;
            parserFactory = XmlPullParserFactory.newInstance();
            // The names read below are local names, so prefixes on the tags do not affect the
            // matching.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(xmlDate));
            int eventType = parser.getEventType();
            // 先获得当前解析器的触发事件
            // 根据当前的事件做一些处理
            while (eventType != XmlPullParser.END_DOCUMENT) { // 文档没结束就循环
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        person = new ArrayList<MyBalance>();
                        break;
                    case XmlPullParser.START_TAG:
                        // 拿到节点名字
                        if (parser.getName().equals("content")) {
                            myBalance = new MyBalance();
                        } else if (parser.getName().equals("monthfree")) {
                            // next() moves from the start tag to its text, so for
                            // <monthfree>30</monthfree> getText() returns "30". The loop's own
                            // next() then reaches the end tag.
                            parser.next();
                            myBalance.setMonthfree(parser.getText());
                        } else if (parser.getName().equals("monthfreelast")) { // 当拿到节点后再取出节点的下一个值
                            parser.next();
                            myBalance.setMonthfreelast(parser.getText());
                        } else if (parser.getName().equals("accountbalance")) {
                            parser.next();
                            myBalance.setAccountbalance(parser.getText());
                        } else if (parser.getName().equals("timebalance")) {
                            parser.next();
                            myBalance.setTimebalance(parser.getText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // 拿到节点名字
                        if (parser.getName().equals("content")) {
                            // The entry is added only at its closing content tag; a document cut
                            // off before it contributes nothing for that entry.
                            person.add(myBalance);
                            myBalance = null;
                        }

                        break;
                }
                eventType = parser.next();
            }
            return person;
        } catch (Exception e) {
            e.printStackTrace();
            return person;
        }

    }



    /**
     * One handler for every clickable view. isFastClick drops quick repeats, then each branch
     * opens a dialog, a web page or settings, and most also record an analytics event through
     * MobclickAgent and MyUtils.appStatistic.
     */
    @OnClick({R.id.ll_sta, R.id.ci_user_header, R.id.tv_user_name, R.id.rl_mine, R.id.tv_minutes_number, R.id.tv_we_coin_number, R.id.ll_item1, R.id.ll_item2, R.id.ll_item3, R.id.ll_item4})
    public void onViewClicked(View view) {
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.ci_user_header:
                showOptionHeaderDialog();
                MobclickAgent.onEvent(mContext, "photo");
                MyUtils.appStatistic("photo", "mine_fragment", "点击头像", "photo");
                break;
            case R.id.tv_user_name:
                showOptionNameDialog();
                MobclickAgent.onEvent(mContext, "name");
                MyUtils.appStatistic("name", "mine_fragment", "点击名称", "name");
                break;
            case R.id.rl_mine:
                showSettingBg();
                break;
            case R.id.tv_minutes_number:
                // Minutes and coins open the same record URL; jumpToWebActivity tells them apart
                // by the exact title text and adds type=2 or type=1.
                jumpToWebActivity("分钟数", ApiConstant.urlRecord);
                MobclickAgent.onEvent(mContext, "minrecord");
                MyUtils.appStatistic("minrecord", "mine_fragment", "点击分钟数", "minrecord");
                break;
            case R.id.tv_we_coin_number:
                jumpToWebActivity("微币", ApiConstant.urlRecord);
                MobclickAgent.onEvent(mContext, "coinsrecord");
                MyUtils.appStatistic("coinsrecord", "mine_fragment", "点击微币", "coinsrecord");
                break;
            case R.id.ll_item1:
                jumpToWebActivity(urlTitle1, item1Url);
                MobclickAgent.onEvent(mContext, "torecharge");
                MyUtils.appStatistic("torecharge", "mine_fragment", "去充值", "torecharge");
                break;
            case R.id.ll_item2:
                jumpToWebActivity(urlTitle2, item2Url);
                MobclickAgent.onEvent(mContext, "earnmins");
                MyUtils.appStatistic("earnmins", "mine_fragment", "赚话费", "earnmins");
                break;
            case R.id.ll_item3:
                jumpToWebActivity(urlTitle3, item3Url);
                MobclickAgent.onEvent(mContext, "recommendprizes");
                MyUtils.appStatistic("recommendprizes", "mine_fragment", "推荐有奖", "recommendprizes");
                break;
            case R.id.ll_item4:
                MobclickAgent.onEvent(mContext, "setting");
                MyUtils.appStatistic("setting", "mine_fragment", "设置", "setting");
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.ll_sta:
                // Opens the recharge-record page with a blank title; that title never matches the
                // two record titles, so no type is added.
                jumpToWebActivity(" ", ApiConstant.czRecord);
                break;
        }
    }

    /**
     * 跳转到WebActivity
     * @param title
     * @param url
     */
    private void jumpToWebActivity(String title, String url){
        // Appends the shared H5 parameters to every URL. For the minutes title the page gets
        // urlRecord + params + "&type=2".
        String params = GlobalConstant.H5_params();
        if (title.equals("分钟数")) {
            params += "&type=2";
        } else if (title.equals("微币")) {
            params += "&type=1";
        }
        Intent chargeIntent = new Intent(mContext, WebActivity.class);
        chargeIntent.putExtra("TITLE", title);
        chargeIntent.putExtra("URL", url + params);
        // A jump whose title equals row 1's title also saves the full URL as "chargeUrl". While no
        // ad list has loaded both titles are "", so a blank-titled jump would match too.
        if (title.equals(urlTitle1)){
            WeweApplication.getSpfModePrivate().edit().putString("chargeUrl", url + params).apply();
        }
        startActivity(chargeIntent);

    }

    /**
     * 设置背景图
     */
    private void showSettingBg() {
        // Builds the background menu. The label texts come from resources, and each action runs
        // only when its label exactly matches one of the Chinese or English texts in the switch;
        // any other translation gives an entry that does nothing.
        List<DialogItem> items = new ArrayList<>();
        if (hasCustomBg){
            String[] strings = new String[]{getString(R.string.view_larger_img), getString(R.string.shoot), getString(R.string.local_album), getString(R.string.restore_default_bg)};
            // Five entries: four options from strings and a cancel entry at index 4 whose command
            // is null.
            for (int i = 0; i < 5; i++) {
                if (i == 4){
                    DialogItem cancleItem = new DialogItem(mContext.getString(R.string.cancle), null);
                    items.add(cancleItem);
                }else{
                    String label = strings[i];
                    DialogItem item = new DialogItem(label, new ICommand() {
                        @Override
                        public void excute() {
                            switch (label) {
                                case "shooting":
                                case "拍摄":
                                    pictureUtilBg(1);
                                    break;
                                case "本地相册":
                                case "Local album":
                                    pictureUtilBg(2);
                                    break;
                                case "查看大图":
                                case "View large image":
                                    showBigImageDialog(2);
                                    break;
                                case "还原默认背景":
                                case "Restore the default background":
                                    // Restoring drops the mask, shows the default drawable and
                                    // stores "" so initData also shows the default on the next
                                    // start.
                                    hasCustomBg = false;
                                    ivBg.setColorFilter(null);
                                    Glide.with(mContext).load("").error(R.drawable.bg_mine_default).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivBg);
                                    spfModePrivate.edit().putString("custom_bg", "").apply();
                                    break;
                            }
                        }
                    });
                    items.add(item);
                }
            }
        }else{
            String[] strings = new String[]{getString(R.string.shoot), getString(R.string.local_album)};
            // Without a custom background only shoot, album and cancel are offered, so index 2 is
            // the cancel entry.
            for (int i = 0; i < 3; i++) {
                if (i == 2){
                    DialogItem cancleItem = new DialogItem(mContext.getString(R.string.cancle), null);
                    items.add(cancleItem);
                }else{
                    String label = strings[i];
                    DialogItem item = new DialogItem(label, new ICommand() {
                        @Override
                        public void excute() {

                            switch (label) {
                                case "shooting":
                                case "拍摄":
                                    pictureUtilBg(1);
                                    break;
                                case "本地相册":
                                case "Local album":
                                    pictureUtilBg(2);
                                    break;
                            }
                        }
                    });
                    items.add(item);
                }
            }
        }
        // The dialog gets the title item and the entries in the order they were added.
        DialogUtil.createCustomDialog(mContext, new TitleItem(mContext.getString(R.string.change_bg)), items);
    }

    /**
     * 设置昵称的dialog
     */
    private void showOptionNameDialog() {
        // Nickname dialog. Confirming with an empty trimmed name shows a toast and keeps the
        // dialog open. Otherwise it stores nickName, shows the in-progress dialog, posts through
        // uploadImgOrName(false) and closes.
        View dialogView = View.inflate(mContext, R.layout.dialog_new_name, null);
        final Dialog dialog = new Dialog(mContext, R.style.dialogStyle);
        dialog.setContentView(dialogView);
        final TextView cancelBtn = dialog.findViewById(R.id.dialog_edit_cancel_btn);
        final TextView confirmBtn = dialog.findViewById(R.id.dialog_edit_confirm_btn);
        final EditText edit = dialog.findViewById(R.id.new_name);

        confirmBtn.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        String name = edit.getText().toString().trim();
                        if (name.equals("") || TextUtils.isEmpty(name)){
                            Toast.makeText(mContext, R.string.input_name_nikename, Toast.LENGTH_SHORT).show();
                        }else{
                            nickName = name;
                            DialogUtil.createStatusDialog(mContext, 1, getString(R.string.modifying));
                            uploadImgOrName(false);
                            dialog.dismiss();
                        }
                    }
                }
        );

        cancelBtn.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        // The window attributes are changed before show(), so the dialog opens centered and sized
        // to its content.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 获取头像/图片
     */
    private void showOptionHeaderDialog() {
        // Avatar menu. With an avatar it offers view, shoot and album plus cancel at index 3;
        // without one it offers shoot and album plus cancel at index 2. The actions go through the
        // same exact-label switch as the background menu.
        List<DialogItem> items = new ArrayList<>();
        String[] strings2 = new String[]{getString(R.string.view_larger_img), getString(R.string.shoot), getString(R.string.local_album)};
        final String[] strings = new String[]{getString(R.string.shoot), getString(R.string.local_album)};
        if (hasHeader){
            for (int i = 0; i < 4; i++) {

                if (i == 3){
                    DialogItem cancleItem = new DialogItem(mContext.getString(R.string.cancle), null);
                    items.add(cancleItem);
                }else{
                    String label = strings2[i];
                    DialogItem item = new DialogItem(label, new ICommand() {
                        @Override
                        public void excute() {

                            switch (label) {
                                case "shooting":
                                case "拍摄":
                                    pictureUtil(1);
                                    break;
                                case "本地相册":
                                case "Local album":
                                    pictureUtil(2);
                                    break;
                                case "查看大图":
                                case "View large image":
                                    showBigImageDialog(1);
                                    break;
                            }
                        }
                    });
                    items.add(item);
                }
            }
        }else{
            for (int i = 0; i < 3; i++) {
                if (i == 2){
                    DialogItem cancleItem = new DialogItem(mContext.getString(R.string.cancle), null);
                    items.add(cancleItem);
                }else{
                    String label = strings[i];
                    DialogItem item = new DialogItem(label, new ICommand() {
                        @Override
                        public void excute() {

                            switch (label) {
                                case "shooting":
                                case "拍摄":
                                    pictureUtil(1);
                                    break;
                                case "本地相册":
                                case "Local album":
                                    pictureUtil(2);
                                    break;
                            }
                        }
                    });
                    items.add(item);
                }
            }
        }
        DialogUtil.createCustomDialog(mContext, new TitleItem(mContext.getString(R.string.change_header)), items);
    }

    /**
     * 选择背景图，裁剪比例6:5
     * @param type 1:拍摄   2：从相册中选择
     */
    private void pictureUtilBg(int type){
        //拍照
        if (type == 1){
            // Opens the camera for one image with a fixed 6:5 crop, no free-form crop and
            // compression, and saves the crop as wewe_custom_bg.png. The result returns to
            // onActivityResult as request 188.
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isPageStrategy(true)
                    .isSingleDirectReturn(false)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .imageSpanCount(3)
                    .isGif(false)
                    .isPreviewImage(true)
                    .isEnableCrop(true)
                    .withAspectRatio(6, 5)
                    .cutOutQuality(20)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(true)
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .isCompress(true)
                    .renameCropFileName("wewe_custom_bg.png")
                    .minimumCompressSize(200)
                    .compressQuality(90)
                    .synOrAsy(true)
                    .forResult(188);
        }else{
            // Same settings as the camera branch except the gallery source and cutOutQuality 50,
            // also returned as request 188.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isPageStrategy(true)
                    .isSingleDirectReturn(false)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .imageSpanCount(3)
                    .isGif(false)
                    .isPreviewImage(true)
                    .isEnableCrop(true)
                    .withAspectRatio(6, 5)
                    .cutOutQuality(50)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(true)
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .isCompress(true)
                    .renameCropFileName("wewe_custom_bg.png")
                    .minimumCompressSize(200)
                    .compressQuality(90)
                    .synOrAsy(true)
                    .forResult(188);
        }
    }

    /**
     * Shows the avatar (type 1) or the background file (any other type) in a dialog. The image is
     * resized to a square whose side is the display width.
     */
    private void showBigImageDialog(int type){
        final Dialog dialog = new Dialog(mContext, R.style.dialogStyle);
        dialog.setContentView(R.layout.dialog_big_image);
        ImageView iv_big_iamge = dialog.findViewById(R.id.iv_big_image);
        LinearLayout.LayoutParams idLp = (LinearLayout.LayoutParams) iv_big_iamge.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        idLp.width = wm.getDefaultDisplay().getWidth();
        idLp.height = wm.getDefaultDisplay().getWidth();
        iv_big_iamge.setLayoutParams(idLp);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }

        // Both caches are skipped here too, so a newly uploaded avatar or a new crop at the same
        // path is shown instead of a stale copy.
        if (type == 1){
            Glide.with(mContext).load(head_image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iv_big_iamge);
        }else{
            Glide.with(mContext).load("file://"+ custom_bg).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iv_big_iamge);
        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 拍照和从相册中选择照片
     * @param type 1：拍照    2：从相册中选择
     */
    private void pictureUtil(int type){
        //拍照
        if (type == 1){
            // Opens the camera for one image with a circular dimmed crop and compressQuality 10.
            // The result returns as request 909 and goes on to compressImage.
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isPageStrategy(true)
                    .isSingleDirectReturn(false)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .imageSpanCount(3)
                    .isGif(false)
                    .isPreviewImage(true)
                    .isEnableCrop(true)
                    .cutOutQuality(20)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .isCompress(true)
                    .minimumCompressSize(200)
                    .compressQuality(10)
                    .synOrAsy(true)
                    .forResult(909);
        }else{
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .isPageStrategy(true)
                    .isSingleDirectReturn(false)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .imageSpanCount(3)
                    .isGif(false)
                    .isPreviewImage(true)
                    .isEnableCrop(true)
                    .cutOutQuality(20)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .isDragFrame(true)
                    .isCompress(true)
                    .minimumCompressSize(200)
                    .compressQuality(10)
                    .synOrAsy(true)
                    .forResult(909);
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing. Request 188
     * applies a new background and 909 starts the avatar upload; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 188:   //更换背景
                    List<LocalMedia> l = PictureSelector.obtainMultipleResult(data);
                    // Uses the crop path of the first picked item: it applies the mask, shows the
                    // image, stores the path and updates the fields read by showSettingBg and the
                    // large-image dialog.
                    if (l.size() > 0) {
                        String name = l.get(0).getCutPath();
                        LoggerUtil.I("图片名字："+name);
                        ivBg.setColorFilter(mContext.getResources().getColor(R.color.mask));
                        Glide.with(mContext).load("file://"+ name).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivBg);
                        spfModePrivate.edit().putString("custom_bg", name).apply();
                        hasCustomBg = true;
                        custom_bg = name;
                    }
                    break;
                case 909:   //更换头像
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0){
                        LocalMedia media = selectList.get(0);
                        // Only a cropped image is uploaded. The in-progress dialog opened here
                        // stays up until the compress error path or the upload callbacks call
                        // DialogUtil.destroy.
                        if (media.isCut()){
                            String path = media.getCutPath();
                            LoggerUtil.I("图片地址="+path);
                            DialogUtil.createStatusDialog(mContext, 1, "上传中...");
                            compressImage(path);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 压缩图片
     * @param path 图片路径
     */
    private void compressImage(String path) {

        // Compresses the cropped avatar. On success it Base64-encodes the output into img64 and
        // uploads it; on failure it closes the progress dialog and shows the failure status.
        EasyImgCompress.
                // 单张图片压缩
                        withSinglePic(mContext, path)
                // 图片压缩大小(图片 > 这个值则进行压缩)
                .maxSize(200)
                .setOnCompressSinglePicListener(new OnCompressSinglePicListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // img64 must be set before uploadImgOrName(true), which reads it to build
                        // the data URI.
                        img64 = Base64Util.imageToBase64(file.getAbsolutePath());
                        uploadImgOrName(true);
                    }

                    @Override
                    public void onError(String message) {
                        DialogUtil.destroy();
                        DialogUtil.createStatusDialog(mContext, 3, getString(R.string.modify_fail));
                    }
                }).start();

    }

    /**
     * 更改用户信息（头像、昵称）
     * @param isHeader  true:更改头像      false：更改其它
     */
    private void uploadImgOrName(boolean isHeader){
        // Sends a single update that carries both fields, with the one not being changed left
        // empty. An avatar is sent as "data:image/png;base64," followed by img64.
        String headImg;
        String nik;

        if (isHeader){
            headImg = "data:image/png;base64,"+ img64;
            nik = "";
        }else{
            nik = nickName;
            headImg = "";
        }

        // This request is tagged with the context, not the fragment, and it re-reads the language
        // through MyUtils.getInfo instead of the lau field.
        OkGo.<String>post(ApiConstant.updateUser)
                .tag(mContext)
                .params("userId", weweId)
                .params("nickName", nik)
                .params("lau", MyUtils.getInfo("lau"))
                .params("headImg", headImg)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        DialogUtil.destroy();
                        Gson gson = new Gson();
                        String json = response.body();
                        if (json != null) {
                            updateUserResponse userResponse = gson.fromJson(json, updateUserResponse.class);
                            // errNo 0 means the update was accepted. getUserInfo then reloads, so
                            // the new avatar or name appears through handleUserInfo.
                            if (userResponse.getErrNo() == 0){
                                DialogUtil.createStatusDialog(mContext, 2, getString(R.string.modify_success));
                                getUserInfo(weweId);
                            }else{
                                DialogUtil.createStatusDialog(mContext, 3, getString(R.string.modify_fail));
                            }
                        }else{
                            // A null body counts as a failure, like a non-zero errNo.
                            DialogUtil.createStatusDialog(mContext, 3, getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                        // A network error first closes the progress dialog, then shows status type
                        // 0 with the abnormal-modification text.
                        DialogUtil.createStatusDialog(mContext, 0, getString(R.string.modify_abnormal));
                    }
                });
    }

}
