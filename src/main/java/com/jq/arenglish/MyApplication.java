package com.jq.arenglish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jq.arenglish.config.UserSP;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the open activities so the whole app can be closed at once, and logs the user out.
 */
public class MyApplication extends Application {

    /**
     * A set, so an activity that adds itself twice is kept once.
     */
    private Set<Activity> activities = new LinkedHashSet<>();

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity.
     */
    public void exit() {
        // Loops over a copy, so an add or remove on the set while activities finish does not break
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared afterwards, so activities that were finished but are still in the set are
        // dropped too.
        activities.clear();
    }

    public void finish() {
        exit();
    }

    /**
     * Logs out and goes to the login screen, closing the screens of the old account.
     */
    public void unLogin(Activity activity) {
        new UserSP(activity).unLogin();
        // Started by name: LoginActivity compiles only together with HomeIIActivity, which most
        // screens reach, so naming its class here would tie this shared class to all of them.
        Intent intent = new Intent().setClassName(activity, "com.jq.arenglish.activity.home.LoginActivity");
        // Login is started before exit finishes the calling activity. Login is not in the set yet,
        // so exit leaves it open.
        activity.startActivity(intent);
        exit();
    }

    public static String getVerInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty when the package info can't be read; otherwise versionName 1.2 gives "V1.2".
        return info == null ? "" : "V" + info.versionName;
    }

    public static int getVercode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
