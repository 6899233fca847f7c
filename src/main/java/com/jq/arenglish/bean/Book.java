/*
 * Stores an AR book for one user as a greenDAO entity: store id, cover, name, price, free flag,
 * archive URL and size, the user, a ready flag, local archive and unpacked paths, role and
 * version. greenDAO builds objects through the all-arguments constructor and reads them back
 * through the getters. The sections list and download task are @Transient, so the caller has to
 * fill them in again after each load. Identity is book id plus user, so a freshly parsed book
 * finds its stored copy whatever its row key or download state.
 */
package com.jq.arenglish.bean;

import android.text.TextUtils;
import com.tools.httputils.download.download.DownloadInfo;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.Transient;

/**
 * An AR book of a user (table BOOK); its sections and download task are kept only in memory.
 */
@Entity
public class Book {
    /**
     * Null until the row is inserted; greenDAO then fills in the generated key.
     */
    @Id(autoincrement = true)
    private Long id;
    private String bSid;
    private String bFace;
    private String bName;
    /**
     * The price, the free flag and the archive size are stored as text and must be parsed before
     * any numeric comparison.
     */
    private String price;
    private String is_free;
    private String bZipUrl;
    private String bZipSize;
    private String uId;
    private boolean isReady;
    private String zipPath;
    private String unzipPath;
    private String role;
    private String version;
    /**
     * Field initializers run in both constructors, so every Book, including one greenDAO builds
     * from a row, starts with an empty list instead of null.
     */
    @Transient
    private List<Section> sections = new ArrayList<>();
    /**
     * Null until a caller sets a download task; it is never written to the table.
     */
    @Transient
    private DownloadInfo downloadInfo;

    /**
     * The constructor greenDAO calls when it builds an object from a row; it leaves sections empty
     * and downloadInfo null.
     */
    public Book(Long id, String bSid, String bFace, String bName, String price, String is_free, String bZipUrl, String bZipSize, String uId, boolean isReady, String zipPath, String unzipPath, String role, String version) {
        this.id = id;
        this.bSid = bSid;
        this.bFace = bFace;
        this.bName = bName;
        this.price = price;
        this.is_free = is_free;
        this.bZipUrl = bZipUrl;
        this.bZipSize = bZipSize;
        this.uId = uId;
        this.isReady = isReady;
        this.zipPath = zipPath;
        this.unzipPath = unzipPath;
        this.role = role;
        this.version = version;
    }

    public Book() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBSid() {
        return this.bSid;
    }

    public void setBSid(String bSid) {
        this.bSid = bSid;
    }

    public String getBFace() {
        return this.bFace;
    }

    public void setBFace(String bFace) {
        this.bFace = bFace;
    }

    public String getBName() {
        return this.bName;
    }

    public void setBName(String bName) {
        this.bName = bName;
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

    public String getBZipUrl() {
        return this.bZipUrl;
    }

    public void setBZipUrl(String bZipUrl) {
        this.bZipUrl = bZipUrl;
    }

    public String getBZipSize() {
        return this.bZipSize;
    }

    public void setBZipSize(String bZipSize) {
        this.bZipSize = bZipSize;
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

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Replaces the list by reference, so passing null makes getSections return null.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * Equal when bSid and uId match: the same item of the same user, whatever its row and state.
     */
    @Keep
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Book)) {
            return false;
        }
        Book other = (Book) o;
        // TextUtils.equals treats two nulls as equal, so two books with no user still match when
        // their bSid values match.
        return TextUtils.equals(bSid, other.bSid)
                && TextUtils.equals(uId, other.uId);
    }

    @Keep
    @Override
    public int hashCode() {
        // For example, bSid "12" and uId "7" give "12".hashCode() + "7".hashCode(); swapping the
        // values gives the same hash, but equals still tells the two apart, and equal books always
        // hash alike.
        return String.valueOf(bSid).hashCode() + String.valueOf(uId).hashCode();
    }

}
