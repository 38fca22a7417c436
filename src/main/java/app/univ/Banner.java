/*
 * Abstract serializable record that adds four free-text display strings to the id, title and
 * content inherited from Record, and only stores and returns them. UnivInfo extends it and reads
 * the heading back as its filler and service kind.
 */
package app.univ;

import java.io.Serializable;

/**
 * 직렬화 가능한 레코드의 추상 베이스 클래스입니다.
 */
public abstract class Banner extends Record implements Serializable {
    private String subtitle;
    private String footer;
    private String caption;
    private String heading;

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public String getCaption() {
        return caption;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
