/*
 * Shows a language picker. It builds a list from a leading system entry plus the records in the
 * languages.txt asset, shows it in one RecyclerView, and copies matches into a second RecyclerView
 * as the user types. Picking an entry in either list stores its id and abbreviation in the default
 * preferences, sets changedlanguage and finishes. onDestroy then calls restarActivity on
 * ActivityManager. The item handlers and searchCity index into list, so parseLanguageTxt must fill
 * it before those adapters are used.
 */
package com.alsavo.wecall.ui.activities;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.adapter.LanguageAdapter;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.bean.LanguageBean;
import com.alsavo.wecall.uitls.ActivityManager;
import com.alsavo.wecall.views.TitleBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class LanguageActivity extends BaseActivity {
    /**
     * Visible only while the search box has text, per afterTextChanged.
     */
    @BindView(R.id.clearInput)
    ImageView clearInput;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chooselanguage;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this)
                .setTitle(getResources().getText(R.string.lau_setting).toString())
                .setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Fills list before the adapter is created and given its data.
        parseLanguageTxt();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter = new LanguageAdapter(LanguageActivity.this);
        // The position indexes list directly, so this adapter must show list in the same order.
        languageAdapter.setOnItemClickListener((adapter, view, position) -> {
            setLanguage(list.get(position).getId(), list.get(position).getSuoxie());
            WeweApplication.getSpfDafault().edit().putBoolean("changedlanguage", true).apply();
        });
        recyclerView.setAdapter(languageAdapter);
        languageAdapter.setDatas(list);


        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input shows the filtered list in place of the full one; an empty box
                // restores the full list and hides the clear button.
                if (s.length() > 0) {
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    clearInput.setVisibility(View.VISIBLE);
                    searchCity(s.toString());
                } else {
                    searchRecyclerView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    clearInput.setVisibility(View.GONE);
                }
            }
        });
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageSearchAdapter = new LanguageAdapter(LanguageActivity.this);
        searchRecyclerView.setAdapter(languageSearchAdapter);
        // The position indexes searchList, which searchCity rebuilds on every text change, so it
        // matches the latest filter.
        languageSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            setLanguage(searchList.get(position).getId(), searchList.get(position).getSuoxie());
            WeweApplication.getSpfDafault().edit().putBoolean("changedlanguage", true).apply();
        });
        recyclerView.requestFocus();


    }

    private LanguageAdapter languageAdapter, languageSearchAdapter;
    /**
     * searchList is created once and cleared in place; list has no initial value and is replaced
     * on each parseLanguageTxt call.
     */
    private List<LanguageBean> list, searchList = new ArrayList<>();
    /**
     * Records are split on ';' after newlines are removed, and each has four comma-separated
     * fields: integer id, language name, name of a string resource for the translated name, and
     * abbreviation. For example, "3,X,lang_x,xx" gives id 3, name X, the string named lang_x, and
     * xx. An exception, such as a short record or an unknown resource name, ends parsing there and
     * keeps the entries added so far.
     */
    public void parseLanguageTxt() {
        list = new ArrayList<>();
        // The system entry uses id -1, which InitActivity reads as "follow the device locale".
        LanguageBean languageBeana = new LanguageBean(-1,"系统语言", "System Language", "SL");
        list.add(languageBeana);
        InputStream is = null;
        try {
            AssetManager am = getResources().getAssets();
            is = am.open("languages.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String result = EncodingUtils.getString(buffer, "UTF-8");
            result = result.replaceAll("\n", "");
            String[] ss = result.split(";");
            for (int i = 0; i < ss.length; i++) {
                LanguageBean languageBean = new LanguageBean(Integer.parseInt(ss[i].split(",")[0].trim()), ss[i].split(",")[1],
                        getResources().getString(getResId(ss[i].split(",")[2])), ss[i].split(",")[3]);
                // Skips a record that LanguageBean.equals finds equal to one already added.
                if (!list.contains(languageBean)){
                    list.add(languageBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @BindView(R.id.search_et)
    EditText searchEt;
    @BindView(R.id.searchRecyclerView)
    RecyclerView searchRecyclerView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Clearing the text fires afterTextChanged with an empty value, which hides the search list
     * and the clear button.
     */
    @OnClick({R.id.clearInput, R.id.titlebar_iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clearInput:
                searchEt.setText("");
                break;
            case R.id.titlebar_iv_left:
                finish();
                break;
        }
    }

    /**
     * Returns 0 when no string resource has that name; getString(0) then throws inside
     * parseLanguageTxt.
     */
    public int getResId(String variableName) {
        return getResources().getIdentifier(variableName, "string", getPackageName());
    }


    /**
     * Matching is a case-sensitive substring test on both names, so "Eng" matches "English" but
     * "eng" does not; the query is passed to the adapter along with the results.
     */
    private void searchCity(String cityName) {
        LogE(cityName);
        searchList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLanguage().contains(cityName) || list.get(i).getLanguageTrans().contains(cityName)) {
                searchList.add(list.get(i));
            }
        }
        languageSearchAdapter.setDatas(searchList, cityName);
        languageSearchAdapter.notifyDataSetChanged();
    }

    /**
     * apply writes in the background, but the in-memory preferences already hold both values when
     * finish runs.
     */
    private void setLanguage(int id, String suoxie) {
        SharedPreferences.Editor editor = WeweApplication.getSpfDafault().edit();
        editor.putInt("languageid", id);
        editor.putString("language", suoxie);
        editor.apply();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().restarActivity();
    }
}
