package com.jq.arenglish.activity.notification;

/**
 * Callback that NotificationActivity implements to open the tapped unread notification.
 */
public interface WdOnItemClickListener {
    public void wdOnclick(int position);
}
