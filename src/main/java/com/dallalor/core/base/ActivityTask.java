/*
 * Tracks open activities in one shared list that callers fill with addActivity and shrink with
 * removeActivity. The finish methods walk that list and call finish on the activities they select.
 */
package com.dallalor.core.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的 Activity 栈，栈顶在列表末尾
 */
public class ActivityTask {

    private static ActivityTask instance;

    /**
     * Public and mutable; an entry stays in the list until removeActivity is called, because none
     * of the finish methods here remove anything.
     */
    public List<Activity> activityList = new ArrayList<>();

    private ActivityTask() {
    }

    public static synchronized ActivityTask getInstance() {
        if (instance == null) {
            instance = new ActivityTask();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有 Activity
     */
    public void finishAll() {
        // Iterates over a copy, so the list can change, for example through removeActivity, while
        // the loop runs without breaking the iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    /**
     * 关闭指定类的所有 Activity
     */
    public void finishAllActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityList)) {
            // Compares exact classes, so instances of subclasses of cls are not matched.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除指定类以外的所有 Activity
     */
    public void finishAllBut(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    public void finishAllBut(List<Class<?>> classes) {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!classes.contains(activity.getClass())) {
                activity.finish();
            }
        }
    }
}
