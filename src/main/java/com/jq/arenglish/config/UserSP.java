/*
 * Persists the logged-in user and a few app-wide values as key-value pairs through SPUtils. Each
 * write method stages values with put and ends with apply, and get rebuilds a User from the same
 * keys, using "" for anything absent. AdControl writes the SMS and download entries from its ad
 * response, so those keys share this store with the user fields.
 */
package com.jq.arenglish.config;

import android.content.Context;
import android.text.TextUtils;

import com.jq.arenglish.bean.User;
import com.jq.arenglish.utils.SPUtils;

public class UserSP {

    public static final String SMS = "sms";
    public static final String DOWNLOAD = "download";
    public static final String UPDATE_TIME = "update_time";
    private final SPUtils spUtils;
    private Context context;
    private static final String ROLE = "role";
    private static final String NAME = "name";
    private static final String SEX = "sex";
    private static final String MOBILE = "mobile";
    private static final String BIRTHDAY = "birthday";
    private static final String IMAGE = "image";
    private static final String PASSWORD = "password";
    private static final String CODE = "code";
    private static final String ID = "id";
    private static final String IS_ALL = "is_all";
    private static final String LOGIN_ID = "login_id";
    private static final String MODE = "mode";
    private static final String REMAINING_TIME = "remaining_time";
    private static final String TYPE = "type";
    private static final String ROLE_VALUE = "role_value";

    public UserSP(Context context) {
        this.context = context;
        spUtils = new SPUtils(context);
    }

    /**
     * Only the id is blanked and every other field stays stored, so get afterwards returns the old
     * profile with an empty id.
     */
    public void unLogin() {
        spUtils.put(ID, "");
        spUtils.apply();
    }

    public void save(User user) {
        spUtils.put(ID, user.getId());
        spUtils.put(CODE, user.getCode());
        spUtils.put(PASSWORD, user.getPassword());
        spUtils.put(IMAGE, user.getImage());
        spUtils.put(NAME, user.getName());
        spUtils.put(MOBILE, user.getMobile());
        spUtils.put(SEX, user.getSex());
        spUtils.put(BIRTHDAY, user.getBirthday());
        spUtils.put(ROLE, user.getRole());

        spUtils.put(ROLE_VALUE, user.getRole_value());
        spUtils.put(IS_ALL, user.getIs_all());
        spUtils.put(LOGIN_ID, user.getLogin_id());
        spUtils.put(MODE,user.getMode());
        spUtils.put(REMAINING_TIME,user.getRemaining_time());
        // An empty type is skipped rather than written, so a previously stored type survives; a
        // non-empty one overwrites it.
        if (!TextUtils.equals(user.getType(), "")) {
            spUtils.put(TYPE,user.getType());
        }
        spUtils.apply();
    }

    public void saveRole(String role) {
        spUtils.put(ROLE, role);
        spUtils.apply();
    }

    public void saveRole_Value(String role_value) {
        spUtils.put(ROLE_VALUE, role_value);
        spUtils.apply();
    }

    public User get() {
        String id = spUtils.get(ID, "").toString();
        String code = spUtils.get(CODE, "").toString();
        String password = spUtils.get(PASSWORD, "").toString();
        String image = spUtils.get(IMAGE, "").toString();
        String name = spUtils.get(NAME, "").toString();
        String sex = spUtils.get(SEX, "").toString();
        String mobile = spUtils.get(MOBILE, "").toString();
        String birthday = spUtils.get(BIRTHDAY, "").toString();
        String role = spUtils.get(ROLE, "").toString();

        String role_Value = spUtils.get(ROLE_VALUE, "").toString();
        String is_all = spUtils.get(IS_ALL, "").toString();
        String login_id = spUtils.get(LOGIN_ID, "").toString();
        String mode = spUtils.get(MODE, "").toString();
        String remaining_time = spUtils.get(REMAINING_TIME, "").toString();
        String type = spUtils.get(TYPE,"").toString();

        // The last constructor argument is always "", and type and role_value are applied through
        // setters after construction.
        User user = new User(id, code, password, image, name, sex, mobile, birthday, role, is_all, login_id, mode, remaining_time, "");
        user.setType(type);
        user.setRole_value(role_Value);

        return user;
    }

    /**
     * Unlike unLogin, this calls clear on the store rather than blanking only the id.
     */
    public void delete() {
        spUtils.clear();
        spUtils.apply();
    }

    // 保存最后一次更新时间
    public void saveUpDateTime(long time) {
        spUtils.put(UPDATE_TIME, time);
        spUtils.apply();
    }

    // 获取最后一次刷新时间
    public long getUpDateTime() {
        // The default is the long literal 0L, matching the Long cast applied to the result.
        return (Long) spUtils.get(UPDATE_TIME, 0l);
    }


    /**
     * Stores the isitThird value that AdControl reads from the ad response.
     */
    public void saveSMS(String sms) {
        spUtils.put(SMS, sms);
        spUtils.apply();
    }

    public String getSMS() {
        return spUtils.get(SMS, "").toString();
    }


    /**
     * Stores the download value from the same ad response.
     */
    public void saveDownload(String download) {
        spUtils.put(DOWNLOAD, download);
        spUtils.apply();
    }


    public String getDownload() {
        return spUtils.get(DOWNLOAD, "").toString();
    }


}
