/*
 * Holds the splash-screen ad as a greenDAO entity: an auto-incremented row key, the ad's id and
 * image URL, the owning user, a shown flag and a time stamp. Unlike AdAfter it has no page URL and
 * no equals or hashCode, so two instances are equal only when they are the same object.
 */
package com.jq.arenglish.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The splash ad of the last get_ad reply (table AD_FRONT).
 */
@Entity
public class AdFront {
    /**
     * Null until the row is inserted; greenDAO then fills in the generated key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String ad_front_id;
    private String ad_front_thumb_url;
    private String uid;
    private boolean isShow;
    private long time;

    /**
     * The constructor greenDAO calls when it builds an object from a row, with every column
     * including the key.
     */
    public AdFront(Long id, String ad_front_id, String ad_front_thumb_url, String uid, boolean isShow, long time) {
        this.id = id;
        this.ad_front_id = ad_front_id;
        this.ad_front_thumb_url = ad_front_thumb_url;
        this.uid = uid;
        this.isShow = isShow;
        this.time = time;
    }

    public AdFront() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAd_front_id() {
        return this.ad_front_id;
    }

    public void setAd_front_id(String ad_front_id) {
        this.ad_front_id = ad_front_id;
    }

    public String getAd_front_thumb_url() {
        return this.ad_front_thumb_url;
    }

    public void setAd_front_thumb_url(String ad_front_thumb_url) {
        this.ad_front_thumb_url = ad_front_thumb_url;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean getIsShow() {
        return this.isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
