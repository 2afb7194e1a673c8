/*
 * Shows the About screen: a title bar, a version label, two agreement links and a name loaded from
 * the ad list endpoint. initView picks the Chinese or English agreement URLs from the stored
 * language id or the system locale, and sends two analytics events. initData requests the name
 * with OkGo and writes it into tvGzh. A click on either agreement opens WebActivity with its title
 * and the URL chosen in initView. The views themselves are bound by AboutActivity_ViewBinding.
 */
package com.alsavo.wecall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.model.AdListModel;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.VersionUtil;
import com.alsavo.wecall.views.TitleBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_agreement1)
    TextView tvAgreement1;
    @BindView(R.id.tv_agreement2)
    TextView tvAgreement2;
    private Context context;
    /**
     * Both URLs stay empty if LANGUAGEID holds anything other than -1, 0 or 1. WebActivity would
     * then receive an empty URL.
     */
    private String agreementUrl1 = "", agreementUrl2 = "";
    @BindView(R.id.tv_gzh)
    TextView tvGzh;


    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        context = this;
        new TitleBuilder(this).setTitle(getResources().getText(R.string.about).toString()).setTitleColor(R.color.text_33).setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).build();
        // -1 is the default, meaning no language has been saved. 0 selects the Chinese agreements
        // and 1 the English ones.
        int language = WeweApplication.getSpfDafault().getInt(GlobalConstant.LANGUAGEID,-1);
        if(language==0){
            agreementUrl1 = ApiConstant.USERPOLICY;
            agreementUrl2 = ApiConstant.PRIVACYPOLICY;
        }else if(language==1){
            agreementUrl1 = ApiConstant.USERTRANSLATE;
            agreementUrl2 = ApiConstant.PRIVACYTRANSLATE;
        }else if(language==-1){
            //未改变语言，则本地无该字段，则根据系统语言确定协议语言
            final String curLanguage = Locale.getDefault().getLanguage();
            // Only an exact "en" picks English. An en_US device reports "en" and gets English,
            // while "zh" or "fr" gets the Chinese agreements.
            if (curLanguage.equals("en")) {
                //如果自动切换为英文App，则取英文协议
                agreementUrl1 = ApiConstant.USERTRANSLATE;
                agreementUrl2 = ApiConstant.PRIVACYTRANSLATE;
            }else{
                agreementUrl1 = ApiConstant.USERPOLICY;
                agreementUrl2 = ApiConstant.PRIVACYPOLICY;
            }
        }
        tvAgreement1.setText(String.format("《%s》",getResources().getString(R.string.agreement1)));
        tvAgreement2.setText(String.format("《%s》",getResources().getString(R.string.agreement2)));
        // The result is the now_version text, then "V", the version name, "-" and the market code.
        // For example, version name 2.0 with market code M reads "V2.0-M" after the label.
        tvVersion.setText(String.format("%sV%s-%s", getResources().getString((R.string.now_version)), VersionUtil.getVersionName(context, this.getClass()), VersionUtil.getMarketCode(context, this.getClass())));
        // One event goes to MobclickAgent and another to the app's own statistics endpoint through
        // MyUtils.appStatistic.
        MobclickAgent.onEvent(context, "about");
        MyUtils.appStatistic("about","AboutActivity","关于","about");

    }

    @Override
    protected void initData() {
        get_GZH_Name();
    }

    //获取公众号的名称
    private void get_GZH_Name() {
        // The request is tagged with this activity, so OkGo can cancel it by tag. type "104"
        // selects which ad list entries the server returns.
        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", MyUtils.getInfo("weweId"))
                .params("channel", VersionUtil.getMarketCode(this, this.getClass()))
                .params("version", MyUtils.getInfo("version"))
                .params("plat", "android")
                .params("type", "104")
                //104 我们的公众号的名字和号码
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        if (body != null) {
                            AdListModel adListModel = gson.fromJson(body, AdListModel.class);
                            // Only the first entry's name is shown. A null or empty data list sets
                            // the literal text "null".
                            if (adListModel.getData() != null && !adListModel.getData().isEmpty()
                                    && adListModel.getData().get(0) != null) {
                                String name = adListModel.getData().get(0).getName();
                                tvGzh.setText(name);
                            }else {
                                tvGzh.setText("null");
                            }
                        }else {
                            tvGzh.setText("null");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request also shows "null", so the label never stays blank after
                        // a response or an error.
                        tvGzh.setText("null");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One handler serves both links; the view id decides which title and URL go to WebActivity.
     */
    @OnClick({R.id.tv_agreement1, R.id.tv_agreement2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement1:

                Intent intent1 = new Intent(context,WebActivity.class);
                intent1.putExtra("TITLE",getResources().getString(R.string.agreement1));
                intent1.putExtra("URL",agreementUrl1);
                startActivity(intent1);
                break;
            case R.id.tv_agreement2:
                Intent intent2 = new Intent(context,WebActivity.class);
                intent2.putExtra("TITLE",getResources().getString(R.string.agreement2));
                intent2.putExtra("URL",agreementUrl2);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
