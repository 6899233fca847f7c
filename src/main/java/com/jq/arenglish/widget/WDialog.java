/*
 * Dialog subclass whose only member passes the context to Dialog.
 */
package com.jq.arenglish.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义dialog
 */
public class WDialog extends Dialog {
    public WDialog(Context context) {
        super(context);
    }
}
