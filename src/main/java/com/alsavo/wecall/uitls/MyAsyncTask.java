/*
 * An AsyncTask base with Object parameters, Integer progress and a String result.
 */
package com.alsavo.wecall.uitls;

import android.os.AsyncTask;

public abstract class MyAsyncTask extends AsyncTask<Object, Integer, String> {
}
