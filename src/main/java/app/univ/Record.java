package app.univ;

import java.io.Serializable;

/**
 * 모델 클래스들이 공통으로 상속하는 베이스 클래스입니다.
 */
public class Record implements Serializable {

    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The cleaned text is written back into the field, so conversion happens on the first read and
     * later reads return the already converted value.
     */
    public String getContent() {
        // 문자열로 들어온 \r 은 지우고 \n 은 실제 줄바꿈으로 바꾼다
        if (content != null) {
            content = content.replace("\\r", "");
            content = content.replace("\\n", "\n");
        }
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
