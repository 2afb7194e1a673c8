/*
 * Lists personal settings, showing the current value of each beside its row and opening the
 * matching editor on tap. initData shows the font scale once. onResume refreshes the background,
 * theme colour and language labels from stored data each time the screen returns, so changes made
 * in the editor screens appear on return.
 */
package com.alsavo.wecall.ui.activities;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.model.PictureModel;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.views.TitleBuilder;

import java.util.List;

public class PersonalSettingActivity extends BaseActivity {

    @BindView(R.id.ll_item1)
    LinearLayout llItem1;
    @BindView(R.id.ll_item2)
    LinearLayout llItem2;
    @BindView(R.id.ll_item3)
    LinearLayout llItem3;
    @BindView(R.id.ll_item4)
    LinearLayout llItem4;
    @BindView(R.id.ll_item5)
    LinearLayout llItem5;
    @BindView(R.id.tv_item1_text2)
    TextView tvItem1Text2;
    @BindView(R.id.tv_item2_text2)
    TextView tvItem2Text2;
    @BindView(R.id.tv_item3_text2)
    TextView tvItem3Text2;
    @BindView(R.id.tv_item4_text2)
    TextView tvItem4Text2;
    @BindView(R.id.tv_item5_text2)
    TextView tvItem5Text2;

    private Context context;
    /**
     * Theme names indexed by the stored colorPrimary value, Chinese here and English in nameEn at
     * the same positions. Both hold 15 entries, so stored values must lie in 0 to 14.
     */
    private String[] name = {"默认:清透", "多情", "温柔", "华丽", "生机", "热情", "欢乐", "怀念", "新鲜", "温和", "知性", "纯净", "冷静", "时尚", "依赖"};
    private String[] nameEn = {"Default", "Sentimental", "Soft", "Gorgeous", "Life", "Passionate", "Joy", "Miss", "Fresh", "Moderate", "Intellectuality", "Pure", "Cool", "Fashion", "Dependency"};

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_setting;
    }

    @Override
    protected void initView() {
        context = this;
        new TitleBuilder(this).setTitle(getResources().getText(R.string.personal_setting).toString())
                .setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initData() {
        float fontScale = WeweApplication.getInstance().getFontScale();
        // A scale of exactly 1 shows the standard label; any other value is shown after an x, so
        // 1.2 becomes x1.2.
        if (fontScale == 1) {
            tvItem5Text2.setText(R.string.criterion);
        } else {
            tvItem5Text2.setText(String.format("x%s", fontScale));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checked background's position picks the label: index 0 shows the default text, and
        // index 2 fills the zdy format with 2.
        List<PictureModel> pictureModelList = WeweApplication.dataSave.getDataList("callBgData", PictureModel.class);
        for (PictureModel pictureModel : pictureModelList) {
            if (pictureModel.isChecked()) {
                int index = pictureModelList.indexOf(pictureModel);
                if (index == 0) {
                    tvItem4Text2.setText(R.string.default_text);
                }else {
                    tvItem4Text2.setText(String.format(context.getString(R.string.zdy), index));
                }
            }
        }

        // colorPrimary defaults to 0, the first theme, when unset; the language code ZH selects
        // the Chinese names.
        int colorPrimary = WeweApplication.getSpfDafault().getInt("colorPrimary", 0);
        if (MyUtils.getInfo("lau").equals("ZH")) {
            tvItem3Text2.setText(name[colorPrimary]);
        } else {
            tvItem3Text2.setText(nameEn[colorPrimary]);
        }
        // 0 shows Simplified Chinese, 1 shows English, and the default -1 shows the
        // system-language label; any other value leaves the text as it was.
        int languageid = WeweApplication.getSpfDafault().getInt("languageid", -1);
        if (languageid == 0)
            tvItem1Text2.setText("简体中文");
        else if (languageid == 1) {
            tvItem1Text2.setText("English");
        } else if (languageid == -1) {
            tvItem1Text2.setText(getString(R.string.system_lau));
        }
    }


    @OnClick({R.id.ll_item1, R.id.ll_item2, R.id.ll_item3, R.id.ll_item4, R.id.ll_item5})
    public void onViewClicked(View view) {
        // ll_item2 has no case and falls to default, so tapping it does nothing.
        switch (view.getId()) {

            //语言选择
            case R.id.ll_item1:
                goActivity(LanguageActivity.class);
                break;
            //主题设置
            case R.id.ll_item3:
                goActivity(ThemeColorActivity.class);
                break;
            //自定义背景
            case R.id.ll_item4:
                goActivity(CallBgActivity.class);
                break;
            //字体大小
            case R.id.ll_item5:
                goActivity(TextSizeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
