/*
 * One static helper that shows the given text as a short-duration Toast.
 */
package com.jq.arenglish.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司帮助
 */
public class WToast {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
