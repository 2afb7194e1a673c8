package myobfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.model.signModel;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.VersionUtil;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.SignNewInfo;
import com.galtedex.wewe.ui.SignActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Day counting, and the daily sign-in the dial pad's sign button makes (through the back end; the day signed kept as "sign_date"). */
public class DateUtil {
    private final Context context;

    public DateUtil(Context context) {
        this.context = context;
    }

    /** Signs in for today through the back end (ApiConstant.sign, as the newer dial pad does) and opens the sign-in page with its
     *  answer as signInfo; the server refuses a second sign-in the same day (state 4, with its message). */
    public boolean sign() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HttpParams params = new HttpParams();
        params.put("channel", VersionUtil.getMarketCode(context, getClass()));
        params.put("lau", MyUtils.getInfo("lau"));
        params.put("pass", prefs.getString("account_password", ""));
        params.put("plat", "android");
        params.put("userId", StringUtil.parseName(prefs.getString("account_username", "")));
        params.put("userPhone", prefs.getString("local_phone", ""));
        params.put("version", VersionUtil.getVersionCode(context, getClass()));
        OkGo.<String>post(ApiConstant.sign).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                signModel model = gson.fromJson(response.body(), signModel.class);
                SignNewInfo info = gson.fromJson(response.body(), SignNewInfo.class);
                if ("1".equals(model.getCode())) {
                    prefs.edit().putString("sign_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
                } else {
                    info.setState(4);
                    info.setMessage(model.getData());
                }
                context.startActivity(new Intent(context, SignActivity.class).putExtra("signInfo", info));
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(context, R.string.sign_failed, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    /** Whole days from a "yyyy-MM-dd" date to today (0 for today, negative for a later date, 0 if unreadable). */
    public static int daysSince(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long then = format.parse(date).getTime();
            long today = format.parse(format.format(new Date())).getTime();
            return (int) Math.round((today - then) / 86400000.0);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
