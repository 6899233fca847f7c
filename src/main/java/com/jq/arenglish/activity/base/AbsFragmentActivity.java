/*
 * FragmentActivity base that requires subclasses to implement otherHandleMessage for Message
 * handling.
 */
package com.jq.arenglish.activity.base;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

public abstract class AbsFragmentActivity extends FragmentActivity {
	public abstract void otherHandleMessage(Message msg);
}
