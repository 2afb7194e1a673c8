/*
 * Lists the stored call recordings, plays one at a time, shares a recording's file through a
 * chooser, and deletes entries in an edit mode. initView opens the shared database if needed,
 * creates a single MediaPlayer and fills cList through loadData. The adapter reads cList on every
 * call; each row shows the name, the number, a region looked up from the number, the duration text
 * from convertDate and a day label from getDates. Each record's playing and canPlay flags decide
 * which row shows the pause icon and which play buttons respond. The title-bar edit toggle stops
 * playback and swaps every row's play control for a delete control, and onDestroy releases the
 * player and closes the location database.
 */
package com.alsavo.wecall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.bean.CallRecordInfo;
import com.alsavo.wecall.uitls.CopyAndZipFileFromRaw;
import com.alsavo.wecall.uitls.DatabaseUtil;
import com.alsavo.wecall.uitls.HandlerUtil;
import com.alsavo.wecall.uitls.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class CallRecordsActivity extends BaseActivity {

    @BindView(R.id.titlebar_tv)
    TextView titlebarTv;
    @BindView(R.id.titlebar_tv_right)
    TextView titlebarTvRight;
    @BindView(R.id.titlebar_iv_left)
    ImageView titlebarIvLeft;
    @BindView(R.id.call_record_list)
    ListView list;
    @BindView(R.id.emptyView)
    LinearLayout emptyView;

    private MyAdapter myAdapter;
    private Context mContext;
    /**
     * One player is shared by all rows, so starting a new file resets it and stops whatever was
     * playing; it is released in onDestroy.
     */
    public MediaPlayer mMediaPlayer = null;
    /**
     * Created on the main thread, so work posted from loadData runs on the UI thread after the
     * current message finishes.
     */
    Handler mHandler = new Handler();
    /**
     * Activity-side edit flag; the adapter keeps its own copy, and onViewClicked flips both
     * together.
     */
    private boolean isManage = false;
    AudioManager audioManager;

    /**
     * loadData replaces this reference instead of mutating the list, which works because the
     * adapter reads the field on every call rather than keeping its own copy.
     */
    ArrayList<CallRecordInfo> cList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_record;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        titlebarTv.setText(R.string.record_title1);
        titlebarIvLeft.setImageResource(R.mipmap.icon24_fh_w);
        titlebarTvRight.setText(R.string.edit);
        titlebarTvRight.setVisibility(View.VISIBLE);
        titlebarTvRight.setTextColor(ContextCompat.getColor(mContext, R.color.text_99));
        titlebarIvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        // The database helper is a static in HandlerUtil shared across screens, so it is reopened
        // here only when it is missing or has been closed elsewhere.
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseUtil(this).open();
        }
        mContext = this;
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        mMediaPlayer = new MediaPlayer();
        myAdapter = new MyAdapter(this);
        // The ListView shows this view by itself whenever getCount returns zero.
        list.setEmptyView(emptyView);
        // loadData only posts the query, so the adapter set on the next line starts on the empty
        // list and is refreshed by notifyDataSetChanged once the post runs.
        loadData();
        list.setAdapter(myAdapter);
    }

    public void loadData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cList = HandlerUtil.dbUtil.getCallRecordInfo();
                Log.e("ruby", "查询录音文件，clist size=" + cList.size());
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Renders cList rows and handles share, delete and play clicks; it shares cList, mMediaPlayer
     * and the title bar with the activity.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * Chooses between delete and play controls for every row; set only through setIsManage.
         */
        private boolean isManage = false;

        class ViewHolder {
            TextView name, phone, location, duration, date;
            RelativeLayout deleteLayout, playLayout;
            ImageView playIcon, share;
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return cList.size();
        }

        @Override
        public Object getItem(int position) {
            return cList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_call_record, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                holder.duration = (TextView) convertView.findViewById(R.id.duration);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deleteLayout);
                holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
                holder.share = (ImageView) convertView.findViewById(R.id.iv_share);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // info and position are captured by the click listeners below, so each listener acts
            // on the record this row showed when it was bound.
            final CallRecordInfo info = cList.get(position);
            holder.name.setText(info.getContactName());
            if (info.isPlaying()) {
                holder.name.setTextColor(getColorBackground());
                holder.playIcon.setImageResource(R.mipmap.icon26_dhly_zt);
            } else {
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_33));
                holder.playIcon.setImageResource(R.mipmap.icon26_dhly_bf);
            }
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // the receiving app reads the recording through the app's file provider, granted for this share
                    Uri uri=FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", new File(info.getFilePath()));
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);  //设置分享行为
                    // Without this grant the app picked in the chooser could not open the content
                    // URI.
                    share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);  //分享音频
                    share_intent.setType("audio/*");  //设置分享内容的类型
                    //创建分享的Dialog
                    share_intent = Intent.createChooser(share_intent, "分享到");
                    context.startActivity(share_intent);

                }
            });
            holder.phone.setText(info.getContactPhone());
            holder.duration.setText(convertDate(info.getDuration()));
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The day part comes from getDates and the time is appended, so a record from an
            // earlier year reads as pattern "yyyy-MM-dd HH:mm" and one from today as the today
            // label followed by "HH:mm".
            holder.date.setText(getDates(sp, new Date(info.getRecordDate())) + " " + new SimpleDateFormat("HH:mm").format(new Date(info.getRecordDate())));
            // In edit mode every record is marked playable, so play buttons are all enabled again
            // when edit mode ends.
            if (isManage) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.playLayout.setVisibility(View.GONE);
                for (CallRecordInfo cinfo : cList) {
                    cinfo.setCanPlay(true);
                }
            } else {
                holder.deleteLayout.setVisibility(View.GONE);
                holder.playLayout.setVisibility(View.VISIBLE);
            }

            // canPlay only colors the icon background here; the check at the top of the play click
            // handler is what ignores disabled rows.
            if (info.isCanPlay()) {
                holder.playIcon.setBackgroundColor(getColorBackground());
            } else {
                holder.playIcon.setBackgroundColor(ContextCompat.getColor(context, R.color.text_99));
            }

            //根据电话号码动态查询归属地
            if (HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
                HandlerUtil.locationDbUtil = new CopyAndZipFileFromRaw(mContext);
                HandlerUtil.locationDbUtil.open();
            }
            String phone = info.getContactPhone();
            // Spaces are removed so the prefix and length checks below see the digits from the
            // first character.
            phone = phone.replaceAll(" ", "");
            String location = "";
            // International numbers starting "00" go to searchCountry; numbers starting "0" try a
            // 3-digit then a 4-digit area code, so "0123 456789" becomes "0123456789" and looks up
            // "012", then "0123" if the first gives the not-found text.
            if (phone.startsWith("00")) {
                location = searchCountry(phone);
            } else if (phone.startsWith("0")) {
                if (phone.length() > 5) {
                    location = HandlerUtil.locationDbUtil.getAreaOfPhone(phone.substring(0, 3));
                    // The chat_user_isnull string is the value the lookups return when nothing
                    // matches.
                    if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                        location = HandlerUtil.locationDbUtil.getAreaOfPhone(phone.substring(0, 4));
                    }
                    if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                        location = "";
                    }
                }
            } else if (phone.startsWith("1")) {
                location = "";
                // Only 11-digit numbers starting with "1" are looked up, by their first seven
                // digits; a not-found result shows as "[ ]", and numbers with any other first
                // digit show "[]".
                if(phone.length()==11) {
                    location = HandlerUtil.locationDbUtil.getLocationOfPhone(phone.substring(0, 7));
                }
                if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                    location = " ";
                }
            }
            holder.location.setText("[" + location + "]");

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is re-queried only when the delete reports success, which also
                    // resets every row from stored data.
                    if (HandlerUtil.dbUtil.deleteCallRecord(info.getId())) {
                        loadData();
                    }
                }
            });

            holder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting playback clears canPlay on every other row, so taps on those rows
                    // do nothing until the playing row stops.
                    if (cList.get(position).isCanPlay()) {
                        if (cList.get(position).isPlaying()) {
                            // stop followed by reset puts the player back in its idle state, so
                            // the next setDataSource call is accepted.
                            mMediaPlayer.stop();
                            mMediaPlayer.reset();
                            titlebarTv.setText(R.string.record_title1);
                            holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_33));
                            holder.playIcon.setImageResource(R.mipmap.icon26_dhly_bf);
                            cList.get(position).setPlaying(false);
                            for (int i = 0; i < cList.size(); i++) {
                                if (i != position) {
                                    cList.get(i).setCanPlay(true);
                                }
                            }
                        } else {
                            try {
                                // Reset first so the player accepts a new data source whatever
                                // state the previous file left it in.
                                mMediaPlayer.reset();
                                Log.e("eee",info.getFilePath());
                                mMediaPlayer.setDataSource(info.getFilePath());
                                // prepare is synchronous and throws IOException for an unreadable
                                // file, which the catch below handles.
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                                // On natural completion the same idle state is restored as for a
                                // manual stop, then all rows are redrawn.
                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        mMediaPlayer.reset();
                                        titlebarTv.setText(R.string.record_title1);
                                        holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_33));
                                        holder.playIcon.setImageResource(R.mipmap.icon26_dhly_bf);
                                        cList.get(position).setPlaying(false);
                                        for (int i = 0; i < cList.size(); i++) {
                                            if (i != position) {
                                                cList.get(i).setCanPlay(true);
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Returns before any flag changes, so on failure the row stays
                                // idle and other rows stay enabled.
                                mMediaPlayer.reset();
                                return;
                            }
                            mMediaPlayer.start();
                            titlebarTv.setText(R.string.record_title2);
                            holder.name.setTextColor(getColorBackground());
                            holder.playIcon.setImageResource(R.mipmap.icon26_dhly_zt);
                            cList.get(position).setPlaying(true);
                            // Marking every other row unplayable means only this row can stop
                            // playback.
                            for (int i = 0; i < cList.size(); i++) {
                                if (i != position) {
                                    cList.get(i).setCanPlay(false);
                                }
                            }
                        }
                        // Redraws all rows so the other rows pick up the disabled icon color.
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards for visible rows to switch controls.
         */
        public void setIsManage(boolean is) {
            isManage = is;
        }
    }

    /**
     * Handles the back arrow and the edit toggle; isManage is read before it flips, so true here
     * means edit mode is being left.
     */
    @OnClick({R.id.titlebar_iv_left, R.id.titlebar_tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                onBackPressed();
                break;
            case R.id.titlebar_tv_right:
                if (isManage) {
                    titlebarTvRight.setText(R.string.edit);
                    titlebarTv.setText(R.string.record_title1);
                } else {
                    // Entering edit mode stops playback and clears every flag, so no row stays
                    // marked as playing while its play control is hidden.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    titlebarTv.setText(R.string.record_title1);
                    for(int i=0;i<cList.size();i++){
                        cList.get(i).setCanPlay(true);
                        cList.get(i).setPlaying(false);
                    }
                    titlebarTvRight.setText(R.string.done);
                    titlebarTv.setText(R.string.record_title3);
                }
                // Sets the adapter to the new mode before the activity flag flips, keeping the two
                // flags equal.
                myAdapter.setIsManage(!isManage);
                isManage = !isManage;
                myAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Linear scan that returns true at the first record whose file path equals filename exactly;
     * an empty list gives false.
     */
    public boolean findFile(ArrayList<CallRecordInfo> cList, String filename) {
        boolean isHave = false;
        for (CallRecordInfo info : cList) {
            if (info.getFilePath().equals(filename)) {
                isHave = true;
                return isHave;
            }
        }
        return isHave;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        if (HandlerUtil.locationDbUtil != null && HandlerUtil.locationDbUtil.isOpen()) {
            HandlerUtil.locationDbUtil.close();
        }
    }

    /**
     * Formats seconds with localized unit words; 3725 gives hour 1, minute 62 % 60 = 2, second 5.
     * Exactly 3600 is not greater than 3600, so it takes the else branch and reads as 60 minutes 0
     * seconds.
     */
    public String convertDate(int totalSeconds) {
        String date;
        if (totalSeconds > 3600) {
            int hour = totalSeconds / 3600;
            int minute = (totalSeconds / 60) % 60;
            int second = totalSeconds % 60;
            date = hour + getString(R.string.hour) + minute + getString(R.string.minute) + second + getString(R.string.second);
        } else {
            int minute = totalSeconds / 60;
            int second = totalSeconds % 60;
            date = minute + getString(R.string.minute) + second + getString(R.string.second);
        }
        return date;
    }
    /**
     * 根据电话号码查询国家
     */
    public String searchCountry(String phone) {
        // Reads the whole countryCode.txt asset, drops newlines, splits entries on ";" and fields
        // on ","; field 1 is the dialing code matched after "00", and field 2 is returned. Later
        // matches overwrite earlier ones, and any exception returns whatever was found so far, or
        // "".
        String country = "";
        try {
            InputStream is = getResources().getAssets().open("countryCode.txt");
            byte[] buffer;
            try {
                // available() is taken as the full asset length, so the buffer is sized from it in
                // one step.
                int lenght = is.available();
                buffer = new byte[lenght];
                is.read(buffer);
            } finally {
                is.close();
            }
            String res = EncodingUtils.getString(buffer, "UTF-8");
            res = res.replaceAll("\n", "");
            String[] entries = res.split(";");
            for (int i = 0; i < entries.length; i++) {
                String code = entries[i].split(",")[1];
                if (phone.startsWith("00" + code)) {
                    country = entries[i].split(",")[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    //日期
    public String getDates(DateFormat format, Date date) {
        Calendar callCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        callCal.setTime(date);
        nowCal.setTime(nowCal.getTime());
        int callYear = callCal.get(Calendar.YEAR);
        int callMonth = callCal.get(Calendar.MONTH);
        int callDay = callCal.get(Calendar.DATE);
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH);
        int nowDay = nowCal.get(Calendar.DATE);
        if (callYear < nowYear) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        } else if (callMonth < nowMonth) {
            format = new SimpleDateFormat("MM-dd");
            return format.format(date);
        } else if (callDay < (nowDay - 2)) {
            format = new SimpleDateFormat("MM-dd");
            return format.format(date);
        } else if (callDay == (nowDay - 2)) {
            return getString(R.string.beforeyesterday);
        } else if (callDay == (nowDay - 1)) {
            return getString(R.string.yesterday);
        } else {
            return getString(R.string.today);
        }
    }
}
