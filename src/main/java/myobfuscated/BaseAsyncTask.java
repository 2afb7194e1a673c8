package myobfuscated;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * The screens' background request: the work goes in runInBackground, which returns the server's
 * answer, and the answer is handed to onResult on the main thread. progressDialog is there for the
 * screen to show while it waits; onResult closes it.
 */
public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected ProgressDialog progressDialog;

    public BaseAsyncTask() {
    }

    public BaseAsyncTask(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public BaseAsyncTask(Context context, String message, int progressStyle) {
        this(context);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(progressStyle);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result doInBackground(Params... params) {
        return (Result) runInBackground(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        onResult(result == null ? null : result.toString());
    }

    protected String runInBackground(Params... params) {
        return null;
    }

    protected void onResult(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.w("BaseAsyncTask", "dismiss: " + e);
            }
        }
    }
}
