/*
 * Manages nine speed-dial slots shown in a grid. initData loads the saved slot list through
 * DataSave, seeding slots 1 to 9 with empty contacts on first use, and hands it to an adapter
 * whose cells open a dialog to pick a contact or clear the slot. The chosen slot's list index is
 * held in id across the trip to ContactsChoiceActivity and across activity recreation. The result
 * fills that slot, and each change is written back through DataSave and redrawn.
 */
package com.alsavo.wecall.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.bean.DialogItem;
import com.alsavo.wecall.bean.TitleItem;
import com.alsavo.wecall.bean.command.ICommand;
import com.alsavo.wecall.model.OneKeyNumber;
import com.alsavo.wecall.uitls.DataSave;
import com.alsavo.wecall.uitls.DialogUtil;
import com.alsavo.wecall.views.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

public class OneTouchDialingActivity extends BaseActivity {


    @BindView(R.id.grid_view_num)
    GridView gridViewNum;

    /**
     * Replaced in initData by the stored list. The adapter shares this same object, so edits made
     * here show after notifyDataSetChanged.
     */
    private List<OneKeyNumber> list = new ArrayList<>(9);
    private Context context;

    private OneKeyNumberAdapter adapter;
    private SharedPreferences spf;
    private SharedPreferences.Editor editor;
    private boolean Flag;
    private DataSave dataSave;
    /**
     * List index of the slot waiting for a contact pick, -1 when none; slot id n maps to index
     * n-1.
     */
    private int id = -1;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_touch_dialing;
    }

    @Override
    protected void initView() {
        // initData and the adapter's inflater read context, so this assignment must happen before
        // them.
        context = this;
        new TitleBuilder(this).setTitle(getResources().getText(R.string.onekey_call).toString())
                .setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected void initData() {
        spf = PreferenceManager.getDefaultSharedPreferences(context);
        editor = spf.edit();
        // False until the first run seeds the slots; it is then set true below.
        Flag = spf.getBoolean(WeweApplication.isFirstUseOneKey, false);
        dataSave = new DataSave(context, WeweApplication.OneKey_List_name);
        //获取存储数据
        list = dataSave.getDataList(WeweApplication.OneKey_List_name, OneKeyNumber.class);
        // On first use, nine slots with ids 1 to 9 are appended to whatever the store returned.
        // Slot id n then sits at index n-1, the mapping that showPop and onActivityResult rely on.
        if (!Flag) {//第一次获取
            for (int i = 1; i < 10; i++) {
                OneKeyNumber oneKeyNumber = new OneKeyNumber();
                oneKeyNumber.setId(i);
                oneKeyNumber.setContactPhone("");
                oneKeyNumber.setContactName("");
                list.add(oneKeyNumber);
            }
            editor.putBoolean(WeweApplication.isFirstUseOneKey, true);
            editor.apply();
            dataSave.setDataList(WeweApplication.OneKey_List_name, list);
            // The shared copy in WeweApplication is assigned only on this seeding path.
            WeweApplication.oneKeyNumberList = list;
        }
        adapter = new OneKeyNumberAdapter(list);
        gridViewNum.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending slot, so a result arriving after the activity was recreated
            // still lands in the right slot.
            id = savedInstanceState.getInt("one_key_selected_id", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("one_key_selected_id", id);
    }


    private class OneKeyNumberAdapter extends BaseAdapter {
        /**
         * Built from context when the adapter is constructed in initData, after initView has set
         * it.
         */
        private LayoutInflater inflater = LayoutInflater.from(context);
        private List<OneKeyNumber> oneKeyNumbers;
        private ViewHolder holder;

        public OneKeyNumberAdapter(List<OneKeyNumber> oneKeyNumbers) {
            this.oneKeyNumbers = oneKeyNumbers;
        }

        @Override
        public int getCount() {
            return oneKeyNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return oneKeyNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New cells get a ViewHolder stored as the tag; recycled cells reuse it, so the
            // findViewById lookups run once per cell view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_key, null);
                holder = new ViewHolder();
                holder.addIv = convertView.findViewById(R.id.iv_item_add);
                holder.rlItem = convertView.findViewById(R.id.rl_item);
                holder.tvItemNumber = convertView.findViewById(R.id.tv_item_num);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvPhoneNumber = convertView.findViewById(R.id.tv_phone_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OneKeyNumber oneKeyNumber = oneKeyNumbers.get(position);
            holder.tvItemNumber.setText(oneKeyNumber.getId() + "");
            // A slot counts as empty if either its name or its phone is blank. It then shows the
            // add icon and clears both texts, so a recycled cell keeps no old contact.
            if (TextUtils.isEmpty(oneKeyNumber.getContactName()) || TextUtils.isEmpty(oneKeyNumber.getContactPhone())) {
                holder.addIv.setVisibility(View.VISIBLE);
                holder.tvName.setText("");
                holder.tvPhoneNumber.setText("");
            } else {
                holder.addIv.setVisibility(View.GONE);
                holder.tvName.setText(oneKeyNumber.getContactName());
                holder.tvPhoneNumber.setText(oneKeyNumber.getContactPhone());
            }

            // The listener is set on every bind so that a recycled cell opens the dialog for its
            // current slot.
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop(oneKeyNumber);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout rlItem;
            TextView tvItemNumber;
            TextView tvName;
            TextView tvPhoneNumber;
            ImageView addIv;
        }
    }

    private void showPop(OneKeyNumber oneKeyNumber) {
        //弹出框
        ArrayList<DialogItem> menuItems = new ArrayList<>();
        String[] menuStr = {context.getString(R.string.select_from_contacts), context.getString(R.string.delete_number)};
        // Runs three times: indexes 0 and 1 add the two labelled actions, and index 2 adds a
        // cancel item with no command.
        for (int i = 0; i < menuStr.length + 1; i++) {
            if (i == 2) {
                menuItems.add(new DialogItem(this.context.getString(R.string.cancle), null));
            } else {
                String menuItemStr = menuStr[i];

                menuItems.add(new DialogItem(menuItemStr, new ICommand() {
                    @Override
                    public void excute() {
                        boolean pickContact = true;
                        // The action is chosen by matching the label text in Chinese or English; a
                        // label matching neither makes the item return without doing anything.
                        switch (menuItemStr) {
                            case "从通讯录选择":
                                pickContact = true;
                                break;
                            case "Select from contacts":
                                pickContact = true;
                                break;
                            case "删除号码":
                                pickContact = false;
                                break;
                            case "Delete number":
                                pickContact = false;
                                break;
                            default:
                                return;
                        }
                        if (pickContact) {
                            Intent intent = new Intent(context, ContactsChoiceActivity.class);
                            startActivityForResult(intent, 100);
                            // Remembers the slot index for onActivityResult; for example, slot 3
                            // gives 2.
                            id = (oneKeyNumber.getId() - 1);
                        } else {
                            // Clearing blanks both fields of the slot at id-1, saves the whole
                            // list and redraws the grid.
                            list.get(oneKeyNumber.getId() - 1).setContactName("");
                            list.get(oneKeyNumber.getId() - 1).setContactPhone("");
                            dataSave.setDataList(WeweApplication.OneKey_List_name, list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }));
            }
        }
        // Shows the menu under the tip title; each item's command runs when that item is chosen.
        DialogUtil.createCustomDialog(context, new TitleItem(context.getString(R.string.tip)), menuItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 that carries data updates the slot at id, using
        // the extras name and number.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    String name = data.getStringExtra("name");
                    String number = data.getStringExtra("number");
                    list.get(id).setContactName(name);
                    list.get(id).setContactPhone(number);
                    dataSave.setDataList(WeweApplication.OneKey_List_name, list);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }
}
