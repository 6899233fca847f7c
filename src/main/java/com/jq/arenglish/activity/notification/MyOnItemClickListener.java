/*
 * Callback that takes a row position; NotifiDetailActivity implements it to open that row's
 * notice.
 */
package com.jq.arenglish.activity.notification;

public interface MyOnItemClickListener {
    public void myOnclick(int position);
}
