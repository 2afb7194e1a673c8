// Stand-in for Umeng analytics' MobclickAgent: records nothing and returns at once.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public enum EScenarioType { E_UM_NORMAL }
	public static void setScenarioType(Context c, EScenarioType t) {}
	public static void onEvent(Context c, String id) {}
	public static void onPageStart(String page) {}
	public static void onPageEnd(String page) {}
	public static void onResume(Context c) {}
	public static void onPause(Context c) {}
}
