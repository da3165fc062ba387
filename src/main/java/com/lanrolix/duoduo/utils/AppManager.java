/*
 * Keeps one process-wide stack of the activities that callers register with addActivity. One call
 * can then finish all of them, or a single activity can be finished and dropped. The stack is
 * static and shared through the one lazily created instance.
 */
package com.lanrolix.duoduo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录打开的页面，便于一起关闭。
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Skips finish() when the activity is already finishing or is being recreated for a
            // configuration change. It is still removed from the stack.
            if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
