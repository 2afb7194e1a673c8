/*
 * Handles connectivity, boot and password-error broadcasts for a saved account. It acts only while
 * the app is flagged as running, or when the boot flag is set and auto-start is on. Connectivity
 * changes stop or restart the connection through services, boot completion clears FIRST_LOGIN, and
 * a password error opens InitActivity. The static networkType and needConnect keep the last
 * network seen across receiver instances, so validation starts once per network, with a disconnect
 * first when switching between Wi-Fi and mobile.
 */
package com.galtedex.wewe.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.ui.InitActivity;

import myobfuscated.Logger;

public class WeweBroadcastReceiver extends BroadcastReceiver {
	
	private static int networkType = 0; // 0:默认wifi未连接，1:在wifi网络下连接，2:在mobile网络下连接
	private SharedPreferences preferences;
	public static String lastMessage = "";
	/**
	 * When true, the next Wi-Fi or mobile event starts InitValidateService. It is cleared after
	 * one start and set again on a network switch or loss.
	 */
	private static boolean needConnect = true; //wifi和mobile链接切换标识
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored in a field so that handleEvent reads the same preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Logger.info("zh", "WeweApplication.RUN_FLAG："+preferences.getBoolean("is_running", false));
		//判断当前程序状态是否在运行
		if(preferences.getBoolean("is_running", false)){
			
			handleEvent(context, intent);
		}
		else { // 启动后台或开机启动
			//判断是否开机启动
			Logger.info("zh","start:"+preferences.getBoolean("auto_start_flag", true)+"---bootFlag:"+preferences.getBoolean("boot_flag", false));
			// auto_start_flag defaults to true, so only boot_flag has to be set for an app that is
			// not running to handle events.
			if(preferences.getBoolean("auto_start_flag", true) && preferences.getBoolean("boot_flag", false)){
				
				Logger.info("zh","监测到开机重启");
				handleEvent(context, intent);
			}
			else{
				Logger.info("zh","未开启开机启动wewe或者已经退出程序");
			}
		}
	}
	
	private void handleEvent(Context context, Intent intent){

		String action = intent.getAction();
		String username = preferences.getString("account_username", "");
		boolean isFirstLogin = preferences.getBoolean("FIRST_LOGIN", false);
		
		// Nothing happens without a saved account username.
		if(!TextUtils.isEmpty(username)){
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Logger.debug("zh", "监控到网络变换："+isFirstLogin);
				if(!isFirstLogin){
							ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
							NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
						    if (activeNetworkInfo != null) {
						       // Active network types other than WIFI and MOBILE fall through with
						       // no action.
						       if(activeNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")){
						    	   	// Coming from mobile: force a new connect and, when
						    	   	// disconnectOnFailure is set, stop the current connection
						    	   	// first.
						    	   	if(networkType == 2){
						    	   		needConnect = true;
						    	   		Logger.debug("zh", "网络由mobile变换到wifi---------disconn:"+WeweApplication.disconnectOnFailure);
						    	   		if(WeweApplication.disconnectOnFailure){
						    	   			// From API 26 (O) on, an app in the background must
						    	   			// start services with startForegroundService.
						    	   			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						    	   				context.startForegroundService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
						    	   			}
						    	   			else {
						    	   				context.startService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
						    	   			}
									   }
						    	   	}
						    	   	// For example, on the first Wi-Fi event after start,
						    	   	// networkType is 0 and needConnect is true, so validation
						    	   	// starts and the state becomes 1 and false. A repeated Wi-Fi
						    	   	// event then does nothing.
						    	   	if(needConnect){
						    	   		needConnect = false;
						    	   		networkType = 1;
						    	   		Logger.debug("zh", "哈哈，我在wifi下上网");
						    	   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				    	   					context.startForegroundService(new Intent(context, InitValidateService.class)
				    	   							.putExtra("allowValidate", true).setPackage(context.getPackageName()));
						    	   		}
						    	   		else{
						    	   			context.startService(new Intent(context, InitValidateService.class)
						    	   					.putExtra("allowValidate", true).setPackage(context.getPackageName()));
						    	   		}
						    	   	}
						       }else if(activeNetworkInfo.getTypeName().equalsIgnoreCase("MOBILE")){
						    	    // Unlike the Wi-Fi branch, a switch from Wi-Fi to mobile
						    	    // disconnects whatever disconnectOnFailure holds.
						    	    if(networkType == 1){
						    	    	needConnect = true;
						    	    	Logger.debug("zh", "网络由wifi变换到gprs");
						    	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							    	   		context.startForegroundService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
						    	    	}
						    	    	else{
						    	    		context.startService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
						    	    	}
								    }
						    	   	if(needConnect){
						    	   		needConnect = false;
						    	   		networkType = 2;
						    	   		Logger.debug("zh", "哈哈，我在gprs下上网");
						    	   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							    	   		context.startForegroundService(new Intent(context,InitValidateService.class)
							    	   				.putExtra("allowValidate", true).setPackage(context.getPackageName()));
						    	   		}
						    	   		else{
						    	   			context.startService(new Intent(context,InitValidateService.class)
						    	   					.putExtra("allowValidate", true).setPackage(context.getPackageName()));
						    	   		}
							    	}
						       }
						       
						    }else{
						    	// No active network: disconnect and reset the state, so the next
						    	// network of either type triggers a fresh validation.
						    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					    	   		context.startForegroundService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
					    	   	}
					    	   	else{
					    	   		context.startService(new Intent("com.galtedex.wewe.intent.action.DISCONNECT").setPackage(context.getPackageName()));
					    	   	}
						    	needConnect = true;
						    	networkType = 0;
						    	Logger.debug("zh", "%>_<%……网络已断开");
						    }
				}else{
						// FIRST_LOGIN marks the broadcast that follows a login. It is consumed
						// here without starting or stopping any service.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("FIRST_LOGIN", false);
						editor.commit();
				}
				
			}
			
			else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
				Logger.info("zh", "开机启动wewe");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("FIRST_LOGIN", false);
				editor.commit();
			}
			
			else if(action.equals("com.galtedex.wewe.utils.WeWePasswordError")){
				// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
				// activity.
				Intent activityIntent = new Intent(context, InitActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
			}
			
		}
	}
}
