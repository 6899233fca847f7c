/*
 * Holds one home-screen ad as a greenDAO entity, with an auto-incremented row key, the ad's id,
 * image and page URLs, the owning user, a shown flag and a time stamp. greenDAO reads rows through
 * the all-arguments constructor and writes through the getters, while equals and hashCode are
 * hand-written and marked @Keep. Because equality ignores the key, flag and time, a freshly built
 * ad can be matched against a stored one in a list or set.
 */
package com.jq.arenglish.bean;

import android.text.TextUtils;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

/**
 * The home-screen ad of the last get_ad reply (table AD_AFTER); time is when it was last shown,
 * -1000 before the first time.
 */
@Entity
public class AdAfter {
    /**
     * Null until the row is inserted; greenDAO then fills in the generated key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String ad_after_id;
    private String ad_after_thumb_url;
    private String ad_after_html_url;
    private String uid;
    private boolean isShow;
    private long time;

    /**
     * The constructor greenDAO calls when it builds an object from a row, with every column
     * including the key.
     */
    public AdAfter(Long id, String ad_after_id, String ad_after_thumb_url, String ad_after_html_url, String uid, boolean isShow, long time) {
        this.id = id;
        this.ad_after_id = ad_after_id;
        this.ad_after_thumb_url = ad_after_thumb_url;
        this.ad_after_html_url = ad_after_html_url;
        this.uid = uid;
        this.isShow = isShow;
        this.time = time;
    }

    public AdAfter() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAd_after_id() {
        return this.ad_after_id;
    }

    public void setAd_after_id(String ad_after_id) {
        this.ad_after_id = ad_after_id;
    }

    public String getAd_after_thumb_url() {
        return this.ad_after_thumb_url;
    }

    public void setAd_after_thumb_url(String ad_after_thumb_url) {
        this.ad_after_thumb_url = ad_after_thumb_url;
    }

    public String getAd_after_html_url() {
        return this.ad_after_html_url;
    }

    public void setAd_after_html_url(String ad_after_html_url) {
        this.ad_after_html_url = ad_after_html_url;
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

    /**
     * Equal when ad_after_id, ad_after_thumb_url, ad_after_html_url and uid match; the row id, the
     * flag and the time don't count, so a stored ad that was shown still equals a fresh copy.
     */
    @Keep
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdAfter)) {
            return false;
        }
        AdAfter other = (AdAfter) o;
        // TextUtils.equals treats two nulls as equal, so an ad missing a URL on both sides still
        // matches.
        return TextUtils.equals(ad_after_id, other.ad_after_id)
                && TextUtils.equals(ad_after_thumb_url, other.ad_after_thumb_url)
                && TextUtils.equals(ad_after_html_url, other.ad_after_html_url)
                && TextUtils.equals(uid, other.uid);
    }

    @Keep
    @Override
    public int hashCode() {
        // Each field goes through String.valueOf, so a null field hashes as the text "null"
        // instead of throwing; the sum covers the same four fields as equals, so equal ads always
        // get equal hashes.
        return String.valueOf(ad_after_id).hashCode() + String.valueOf(ad_after_thumb_url).hashCode()
                + String.valueOf(ad_after_html_url).hashCode() + String.valueOf(uid).hashCode();
    }

}
