package com.jq.arenglish.activity.notification;

/**
 * Callback that NotificationActivity implements to open the tapped read notification.
 */
public interface YdOnItemClickListener {
    public void ydOnclick(int position);
}
