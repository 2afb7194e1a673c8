/*
 * Manages nine fixed-dialing slots kept in a FixedDialingStore under the key "fdn_list" and shown
 * in a grid. On first use, nine empty slots with IDs 1 to 9 are appended, saved, flagged in
 * preferences and published to WeweApplication.fixedDialingNumbers. Tapping a slot opens a bottom
 * popup that dims the window and offers two actions. Choose starts GroupRecordAddContactActivity
 * for a result; when it returns OK the list is re-read from the store. Delete asks for
 * confirmation, then blanks the slot's name and phone and saves. Throughout, the slot with ID n
 * sits at list index n-1.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.FixedDialingNumber;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.DialogUtil;
import myobfuscated.FixedDialingStore;

public class FixedDialingNumbersActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private Button backButton;
	/**固定拨号号码列表*/
	private List<FixedDialingNumber> numbers = new ArrayList<FixedDialingNumber>(9);
	private SharedPreferences.Editor edit;
	private SharedPreferences preferences;
	private GridView gridView;
	private FixedDialingStore numberStore;
	/**
	 * Shared by every getView call and reassigned on each one, so it is meaningful only within a
	 * single bind.
	 */
	private ViewHolder holder;
	private PopupWindow popupWindow;
	private String dialPrefix = "dj";
	
	private NumberAdapter adapter;
	/**
	 * Read with a default of false, so a fresh install seeds the nine slots.
	 */
	private boolean first;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_dialing_numbers_activity);
		context     = this ;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		edit		   = preferences.edit();
		first	       = preferences.getBoolean(WeweApplication.firstUseFdnKey, false);
		backButton  = (Button) findViewById(R.id.fixed_dialing_num_btnBack);
		backButton.setOnClickListener(this);
		gridView     = (GridView) findViewById(R.id.fixed_dialing_num_gridview);
		numberStore = new FixedDialingStore(context,"fdn_list");
		// The seeding loop below appends to whatever list the store returns.
		numbers = numberStore.getList("fdn_list");
	
		if(!first){
			// IDs run from 1 to 9, so slot 3 lands at index 2. Later code relies on this when it
			// indexes the list with getId()-1.
			for(int i =0;i<9;i++){
				FixedDialingNumber number = new FixedDialingNumber();
				number.setId(i+1);
				numbers.add(number);
			}
			// The flag is committed synchronously before the list is saved, so seeding runs only
			// once.
			edit.putBoolean(WeweApplication.firstUseFdnKey, true);
			edit.commit();
			numberStore.saveList("fdn_list",numbers);
			WeweApplication.fixedDialingNumbers = numbers;
		}
		adapter = new NumberAdapter(numbers);
		gridView.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload, and the request code is not checked. The data intent
		// is ignored, so a change shows only if it was already saved to the store under
		// "fdn_list".
		if(resultCode == RESULT_OK){
			numbers = numberStore.getList("fdn_list");
			adapter.setNumbers(numbers);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fixed_dialing_num_btnBack:
				onBackPressed();
				break;
		}
	}
	/**
	 * Opens a full-screen popup anchored at the bottom and dims the window to half alpha. The
	 * dismiss listener restores full alpha however the popup closes.
	 */
	public void showPopup(final FixedDialingNumber number){
		View view = LayoutInflater.from(this).inflate(R.layout.pop_fixed_dialing_num, null);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View cancel = view.findViewById(R.id.pop_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		View choice = view.findViewById(R.id.pop_choice);
		choice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,GroupRecordAddContactActivity.class);
				intent.putExtra("jump_addcontact_flag", 4);
				// Passes a zero-based slot index, so slot 5 sends 4.
				intent.putExtra("FIXED_DIALING_NUMBER_POSITION", number.getId()-1);
				startActivityForResult(intent, 101);
				popupWindow.dismiss();
			}
		});
		View delete = view.findViewById(R.id.pop_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads from the store so that the emptiness check sees the saved state rather
				// than the adapter's copy.
				numbers = numberStore.getList("fdn_list");
				
				// A slot counts as empty only if both name and phone are empty. A slot holding
				// just a phone still goes to the confirmation dialog.
				if( TextUtils.isEmpty(numbers.get(number.getId()-1).getContactName()) &&
					TextUtils.isEmpty(numbers.get(number.getId()-1).getContactPhone())){
					popupWindow.dismiss();
					Toast.makeText(context, "没有号码可删除", Toast.LENGTH_SHORT).show();
				}else{
					popupWindow.dismiss();
					final View view = View.inflate(context, R.layout.dialog_contact_restore, null);
					final Dialog dialog = DialogUtil.createDialog(context, view);
					TextView title = (TextView) view.findViewById(R.id.dialog_title);
					title.setText("提示");
					TextView dialog_restore = (TextView) view.findViewById(R.id.dialog_restore_text_view);
					dialog_restore.setText("确定删除此号码吗？");
					
					TextView confim = (TextView) view.findViewById(R.id.dialog_edit_confim_btn);
					confim.setText("确定");
					confim.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears the fields in place and keeps the ID, so the slot keeps its
							// grid position. The change is saved before the adapter is refreshed.
							numbers.get(number.getId()-1).setContactPhone("");
							numbers.get(number.getId()-1).setContactName("");
							numberStore.saveList("fdn_list", numbers);
							adapter.setNumbers(numbers);
							dialog.dismiss();
						}
					});
					TextView cancel = (TextView) view.findViewById(R.id.dialog_edit_cancel_btn);
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
		});
		// Focus plus a background drawable let touches outside the popup, or the back key, dismiss
		// it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		setWindowAlpha(0.5f);
	}
	/**
	 * Changes the alpha of this activity's window attributes. It is set to 0.5 while the popup is
	 * open and back to 1 on dismiss.
	 */
	public void setWindowAlpha(float alpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * setNumbers swaps in a new list and calls notifyDataSetChanged, so the grid redraws from it.
	 */
	class NumberAdapter extends BaseAdapter{
		private List<FixedDialingNumber> numbers;
		private LayoutInflater inflater;
		public NumberAdapter(List<FixedDialingNumber> numbers){
			this.numbers = numbers;
			this.inflater = LayoutInflater.from(context);
		}
		public void setNumbers(List<FixedDialingNumber> numbers){
			this.numbers = numbers;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return numbers.size();
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 if(convertView == null){
				 convertView = inflater.inflate(R.layout.fixed_dialing_num_item, null);
				 holder = new ViewHolder();
				 holder.container = (LinearLayout) convertView.findViewById(R.id.ll);
				 holder.numberText = (TextView)convertView.findViewById(R.id.fixed_dialing_num_item_num);
				 holder.nameText = (TextView)convertView.findViewById(R.id.fixed_dialing_num_item_name);
				 holder.phoneText = (TextView) convertView.findViewById(R.id.fixed_dialing_num_item_phone);
				 holder.addIcon = (ImageView) convertView.findViewById(R.id.fixed_dialing_num_item_add);
				 convertView.setTag(holder);
			 }else{	
				 holder = (ViewHolder) convertView.getTag();
			 }
			 final FixedDialingNumber number = numbers.get(position);
			 // Only positive IDs are written to the number label.
			 if(number.getId()>0){
				 holder.numberText.setText(number.getId()+"");
			 }
			 
			 // A non-empty name or phone hides the add icon and shows that field. When both are
			 // empty, the icon is shown and both texts are hidden.
			 if(!TextUtils.isEmpty(number.getContactName())){
				 holder.addIcon.setVisibility(View.GONE);
				 holder.nameText.setVisibility(View.VISIBLE);
				 holder.nameText.setText(number.getContactName());
			 }else{
				 holder.nameText.setVisibility(View.GONE);
			 }
			 if(!TextUtils.isEmpty(number.getContactPhone())){
				 holder.addIcon.setVisibility(View.GONE);
				 holder.phoneText.setVisibility(View.VISIBLE);
				 holder.phoneText.setText(number.getContactPhone());
			 }
			 if(TextUtils.isEmpty(number.getContactPhone())&&
					 TextUtils.isEmpty(number.getContactName())){
				 holder.addIcon.setVisibility(View.VISIBLE);
				 holder.phoneText.setVisibility(View.GONE);
				 holder.nameText.setVisibility(View.GONE);
			 }
			 // Each bind installs a fresh listener that captures this row's item, so a recycled
			 // view opens the popup for its current slot.
			 holder.container.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showPopup(number);
					}
				});
			return convertView;
		}
	}
	/**
	 * Caches a row's child views and is stored as the view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder{
		/**布局容器*/
		LinearLayout container;
		/**序号*/
		TextView      numberText;
		/**联系人姓名*/
		TextView      nameText;
		/**联系人号码*/
		TextView      phoneText;
		ImageView     addIcon;

		private ViewHolder() {}
	}
}
