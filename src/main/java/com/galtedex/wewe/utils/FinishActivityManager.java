/*
 * Lazily created singleton that records activities on a stack of weak references. Because the
 * references are weak, a pushed activity can still be garbage-collected.
 */
package com.galtedex.wewe.utils;

import android.app.Activity;

import com.galtedex.wewe.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class FinishActivityManager extends BaseActivity{
	
	private Stack<WeakReference<Activity>> activityStack;
			
	private static FinishActivityManager instance;
	private FinishActivityManager() {
		
	}
			
	/**
	 * 单一实例
	 */
	public static FinishActivityManager getInstance() {
		if (instance == null) {
			synchronized (FinishActivityManager.class) {
				if (instance == null) {
					instance = new FinishActivityManager();
				}
			}
		}
		return instance;
	}
			
	public void pushActivity(Activity activity) {
		// The stack is created on the first push; before that the field is null.
		if (activityStack == null) {
			activityStack = new Stack<WeakReference<Activity>>();
		}
			activityStack.add(new WeakReference<Activity>(activity));
	}

}
