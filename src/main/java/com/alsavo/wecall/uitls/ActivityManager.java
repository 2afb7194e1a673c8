package com.alsavo.wecall.uitls;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/** Stack of the open activities, kept by BaseActivity. */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> stack = new Stack<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity a) {
        stack.remove(a);
        stack.push(a);
    }

    public void removeActivity(Activity a) {
        stack.remove(a);
    }

    public Activity getCurrentActivity() {
        return stack.isEmpty() ? null : stack.peek();
    }

    public void finishActivity(Activity a) {
        if (a != null) {
            stack.remove(a);
            a.finish();
        }
    }

    /** Recreates the open activities so a new language or theme applies. */
    public void restarActivity() {
        for (Activity a : stack) if (!a.isFinishing()) a.recreate();
    }
}
