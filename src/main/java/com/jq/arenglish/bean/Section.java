/*
 * Stores one section of an AR book for one user as a greenDAO entity: book id, section id, image,
 * name, price, free flag, archive URL and size, type, user, ready flag, local archive and unpacked
 * paths, and role. greenDAO builds objects through the all-arguments constructor and reads them
 * back through the getters, and only the download task is kept out of the table. Identity is book
 * id, section id and user together, so the same section id under two books counts as two sections.
 */
package com.jq.arenglish.bean;

import android.text.TextUtils;
import com.tools.httputils.download.download.DownloadInfo;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A section of an AR book (table SECTION); its download task is kept only in memory.
 */
@Entity
public class Section {
    /**
     * Null until the row is inserted; greenDAO then fills in the generated key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String bId;
    private String sSid;
    private String image;
    private String sName;
    /**
     * The price, the free flag and the archive size are stored as text and must be parsed before
     * any numeric use.
     */
    private String price;
    private String is_free;
    private String sZipUrl;
    private String sZipSize;
    private String type;
    private String uId;
    private boolean isReady;
    private String zipPath;
    private String unzipPath;
    private String role;
    /**
     * Null until a caller sets a download task; it is never stored, so it is null again after each
     * load.
     */
    @Transient
    private DownloadInfo downloadInfo;

    /**
     * The constructor greenDAO calls when it builds an object from a row; it leaves downloadInfo
     * null.
     */
    public Section(Long id, String bId, String sSid, String image, String sName, String price, String is_free, String sZipUrl, String sZipSize, String type, String uId, boolean isReady, String zipPath, String unzipPath, String role) {
        this.id = id;
        this.bId = bId;
        this.sSid = sSid;
        this.image = image;
        this.sName = sName;
        this.price = price;
        this.is_free = is_free;
        this.sZipUrl = sZipUrl;
        this.sZipSize = sZipSize;
        this.type = type;
        this.uId = uId;
        this.isReady = isReady;
        this.zipPath = zipPath;
        this.unzipPath = unzipPath;
        this.role = role;
    }

    public Section() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBId() {
        return this.bId;
    }

    public void setBId(String bId) {
        this.bId = bId;
    }

    public String getSSid() {
        return this.sSid;
    }

    public void setSSid(String sSid) {
        this.sSid = sSid;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSName() {
        return this.sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIs_free() {
        return this.is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getSZipUrl() {
        return this.sZipUrl;
    }

    public void setSZipUrl(String sZipUrl) {
        this.sZipUrl = sZipUrl;
    }

    public String getSZipSize() {
        return this.sZipSize;
    }

    public void setSZipSize(String sZipSize) {
        this.sZipSize = sZipSize;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUId() {
        return this.uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public boolean getIsReady() {
        return this.isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    public String getZipPath() {
        return this.zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getUnzipPath() {
        return this.unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * Equal when bId, sSid and uId match: the same item of the same user, whatever its row and state.
     */
    @Keep
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Section)) {
            return false;
        }
        Section other = (Section) o;
        // TextUtils.equals treats two nulls as equal, so missing values on both sides still match.
        return TextUtils.equals(bId, other.bId)
                && TextUtils.equals(sSid, other.sSid)
                && TextUtils.equals(uId, other.uId);
    }

    @Keep
    @Override
    public int hashCode() {
        // For example, bId "1", sSid "2" and uId "3" sum three string hashes, and the order of the
        // three values does not change the sum. Such collisions are allowed because equals still
        // compares each field in its own place, and equal sections always hash alike.
        return String.valueOf(bId).hashCode() + String.valueOf(sSid).hashCode() + String.valueOf(uId).hashCode();
    }

}
