/*
 * Immutable page data: an image URL, a unit string and a list of ViewEntity areas, all set once by
 * the constructor and only read later through the getters.
 */
package ellevel.diandudemo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点读书的一页:页面图片、所属单元和页面上的点读区域。
 */
public class PageEntity implements Serializable {
    private String imageUrl;
    private String unit;
    private List<ViewEntity> date;

    public PageEntity(String imageUrl, String unit, List<ViewEntity> date) {
        this.imageUrl = imageUrl;
        this.unit = unit;
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * this page.
     */
    public List<ViewEntity> getDate() {
        return date;
    }
}
