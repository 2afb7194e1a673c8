/*
 * Static fields through which screens share refresh handlers, database helpers and a service
 * handler. Each field reads as null until some code assigns it.
 */
package com.galtedex.wewe.utils;

import android.os.Handler;

import myobfuscated.ServiceHost;
import myobfuscated.DatabaseHelper;
import myobfuscated.LocationDbUtil;

/**
 * 各页面之间的handler、数据库util传递工具类。
 */
public class HandlerUtil {

	public static Handler refreshContactDetailHandler;
	
	public static Handler refreshCallDetailHandler;
	
	public static Handler refreshCallLogHandler;
	
	public static Handler refreshMissedCallHandler;
	
	public static Handler refreshSubscribeTypeHandler;
	
	public static Handler chatStatusChangeHandler;
	
	public static DatabaseHelper dbUtil;
	
	public static LocationDbUtil locationDbUtil;
	
	public static ServiceHost.ServiceHandler serviceHandler;
	

}
