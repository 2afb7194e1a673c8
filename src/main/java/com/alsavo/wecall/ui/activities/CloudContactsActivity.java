package com.alsavo.wecall.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.model.ContactBackupListModel;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.SyncUtil;
import com.alsavo.wecall.views.TitleBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Backs the phone's contacts up to the cloud (ApiConstant.backupUrl) and lists the backups held there. */
public class CloudContactsActivity extends BaseActivity {
    private SyncUtil syncUtil;
    private TextView status;
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_contacts;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitle(getString(R.string.cloud_contacts)).setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(v -> finish());
        syncUtil = new SyncUtil(this);
        status = findViewById(R.id.tv_title);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.ll_item1).setOnClickListener(v -> backup());
    }

    @Override
    protected void initData() {
        OkGo.<String>post(ApiConstant.getListUrl).params("userId", MyUtils.getInfo("weweId")).params("pwd", MyUtils.getInfo("pwd"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        List<ContactBackupListModel> list = syncUtil.parseGetListReturnJson(r.body());
                        titles.clear();
                        if (list != null) for (ContactBackupListModel m : list) titles.add(m.getTitle());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> r) {
                        status.setText(R.string.request_error);
                    }
                });
    }

    private void backup() {
        String data;
        try {
            data = syncUtil.getContactInfo(this).toString();
        } catch (Exception e) {
            status.setText(R.string.failed);
            return;
        }
        status.setText(getString(R.string.contacts_count, syncUtil.getAllContacts()));
        OkGo.<String>post(ApiConstant.backupUrl).params("userId", MyUtils.getInfo("weweId")).params("pwd", MyUtils.getInfo("pwd"))
                .params("data", data).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        Map<String, String> m = syncUtil.parseBackupOrDeleteReturnJson(r.body());
                        status.setText(m.isEmpty() ? getString(R.string.failed) : m.containsKey("error") ? m.get("error") : m.get("success"));
                        if (m.containsKey("success")) initData();
                    }

                    @Override
                    public void onError(Response<String> r) {
                        status.setText(R.string.request_error);
                    }
                });
    }
}
