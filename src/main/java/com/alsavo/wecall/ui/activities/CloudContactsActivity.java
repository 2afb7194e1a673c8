/*
 * Shows the signed-in user's cloud backups in a list, uploads the phone's contacts as a new
 * backup, and restores a picked backup into the phone. Each request posts the stored userId and
 * pwd through OkGo, and every callback reports its outcome in the single status text view. titles
 * and ids are parallel lists filled together from one list reply, so a row position indexes both.
 * A successful backup calls initData again to reload them. A restore parses the returned JSON
 * array, queues each new contact through add into one shared writer, and commits the writer once
 * after the loop.
 */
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
import com.galtedex.wewe.model.SyncContactInfo;
import com.galtedex.wewe.model.SyncPhone;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import myobfuscated.BatchContactWriter;
import myobfuscated.ContactSaver;

/** Backs the phone's contacts up to the cloud (ApiConstant.backupUrl), lists the backups held there; tapping one restores it. */
public class CloudContactsActivity extends BaseActivity {
    /**
     * Created in initView, so the list request in initData and any click must come after it; it
     * parses replies, reads the phone's contacts and checks numbers against them.
     */
    private SyncUtil syncUtil;
    private TextView status;
    /**
     * Kept in step: entry i of titles is the text of row i, and entry i of ids is the backup that
     * row restores. Both are cleared and refilled together.
     */
    private final List<String> titles = new ArrayList<>(), ids = new ArrayList<>();
    /**
     * Wraps titles itself, so changes to that list appear only after notifyDataSetChanged.
     */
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
        // The adapter shows titles directly, and the click listener below maps the tapped row
        // position to the same index in ids.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener((p, v, i, id) -> restore(ids.get(i)));
        findViewById(R.id.ll_item1).setOnClickListener(v -> backup());
    }

    @Override
    protected void initData() {
        // Also called after each successful backup, so it must replace the rows rather than add to
        // them.
        OkGo.<String>post(ApiConstant.getListUrl).params("userId", MyUtils.getInfo("weweId")).params("pwd", MyUtils.getInfo("pwd"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        List<ContactBackupListModel> list = syncUtil.parseGetListReturnJson(r.body());
                        // Both lists are cleared even when parsing yields null, so an unreadable
                        // reply leaves an empty list instead of stale rows.
                        titles.clear();
                        ids.clear();
                        if (list != null) for (ContactBackupListModel m : list) {
                            titles.add(m.getTitle());
                            ids.add(m.getId());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> r) {
                        // A network failure leaves the current rows in place and only reports the
                        // error.
                        status.setText(R.string.request_error);
                    }
                });
    }

    private void backup() {
        String data;
        try {
            // Reading contacts can throw; the upload is then skipped and status shows failed.
            data = syncUtil.getContactInfo(this).toString();
        } catch (Exception e) {
            status.setText(R.string.failed);
            return;
        }
        // Shows the phone's contact count while the upload runs; the reply text overwrites it when
        // it arrives.
        status.setText(getString(R.string.contacts_count, syncUtil.getAllContacts()));
        OkGo.<String>post(ApiConstant.backupUrl).params("userId", MyUtils.getInfo("weweId")).params("pwd", MyUtils.getInfo("pwd"))
                .params("data", data).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        Map<String, String> m = syncUtil.parseBackupOrDeleteReturnJson(r.body());
                        // An empty map means the reply could not be read; otherwise an error
                        // message takes priority over the success message.
                        status.setText(m.isEmpty() ? getString(R.string.failed) : m.containsKey("error") ? m.get("error") : m.get("success"));
                        // Reloads the list so the new backup shows up as a row.
                        if (m.containsKey("success")) initData();
                    }

                    @Override
                    public void onError(Response<String> r) {
                        status.setText(R.string.request_error);
                    }
                });
    }

    private void restore(String id) {
        OkGo.<String>post(ApiConstant.restoreUrl).params("userId", MyUtils.getInfo("weweId")).params("pwd", MyUtils.getInfo("pwd"))
                .params("id", id).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> r) {
                        Map<String, String> m = syncUtil.parseBackupOrDeleteReturnJson(r.body());
                        // Counts only queued contacts, since add returns 0 for skipped ones. For a
                        // backup of 5 contacts where 2 already exist, n ends at 3.
                        int n = 0;
                        try {
                            // The success value carries the backup's contacts as a JSON array. If
                            // it is absent or not an array, this throws and the catch shows the
                            // error text.
                            JSONArray a = new JSONArray(m.get("success"));
                            // One writer is shared by every add call. commit runs only after the
                            // whole loop, so an exception inside the loop skips it.
                            BatchContactWriter writer = new BatchContactWriter(CloudContactsActivity.this, getContentResolver());
                            for (int i = 0; i < a.length(); i++) n += add(a.optJSONObject(i), writer);
                            writer.commit();
                        } catch (Exception e) {
                            status.setText(m.containsKey("error") ? m.get("error") : getString(R.string.failed));
                            return;
                        }
                        status.setText(getString(R.string.contacts_restored, n));
                    }

                    @Override
                    public void onError(Response<String> r) {
                        status.setText(R.string.request_error);
                    }
                });
    }

    /** Queues one backed-up contact (name, numbers) unless the phone holds it already: a contact of that name gets the numbers it lacks, else a new one is made; 1 when queued. */
    private int add(JSONObject c, BatchContactWriter writer) throws Exception {
        // A null entry or one without a phone array is skipped, as is a blank name.
        JSONArray ph = c == null ? null : c.optJSONArray("phone");
        if (ph == null || c.optString("name").trim().isEmpty()) return 0;
        SyncContactInfo info = new SyncContactInfo();
        info.setName(c.optString("name").trim());
        List<SyncPhone> phones = new ArrayList<>();
        // Stays true only if every number matches an existing contact with this name; one
        // unmatched number makes it false. An empty phone array leaves it true, so such a contact
        // is skipped.
        boolean known = true;
        for (int i = 0; i < ph.length(); i++) {
            SyncPhone p = new SyncPhone();
            // Spaces are stripped, so "138 0000" is compared and saved as "1380000".
            p.setContent(ph.getJSONObject(i).optString("content").replace(" ", ""));
            p.setType(ph.getJSONObject(i).optString("type"));
            known &= syncUtil.compareIsSameContacts(info.getName(), p.getContent());
            phones.add(p);
        }
        if (known) return 0;
        info.setPhone(phones);
        // Receives the shared writer, so this contact joins the batch that restore commits.
        ContactSaver.restoreContact(this, info, writer);
        return 1;
    }
}
