/*
 * Contract for asking about the app's activities: whether it is in front, the current one, and how
 * many are open.
 */
package com.velmeren.weisivideo.baselibrary.help;

import android.app.Activity;

import java.util.List;

public interface ActivityState {
    boolean isFront();
    Activity current();
    int count();
    List<Activity> getActivitys();
}
