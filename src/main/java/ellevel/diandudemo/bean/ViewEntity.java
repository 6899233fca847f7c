/*
 * Immutable record of one tappable area on a page: a title, four floats for its place and size, an
 * audio string and start and end strings. The constructor sets every field and the getters only
 * read them back.
 */
package ellevel.diandudemo.bean;

import java.io.Serializable;

/**
 * 页面上的一个点读区域:位置和大小按页面图片的像素给出,点击时播放 audio 从 start 到 end 的一段。
 */
public class ViewEntity implements Serializable {
    private String title;
    /**
     * The four floats are kept exactly as given; nothing here checks their range or converts them.
     */
    private float ratioX;
    private float ratioY;
    private float ratioWidth;
    private float ratioHeight;
    private String audio;
    /**
     * Start and end stay the strings passed in; nothing in this class parses or compares them.
     */
    private String start;
    private String end;

    public ViewEntity(String title, float ratioX, float ratioY, float ratioWidth, float ratioHeight,
                      String audio, String start, String end) {
        this.title = title;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.audio = audio;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }

    public float getRatioWidth() {
        return ratioWidth;
    }

    public float getRatioHeight() {
        return ratioHeight;
    }

    public String getAudio() {
        return audio;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
