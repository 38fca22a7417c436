/*
 * Record carrying one page of university items together with the search keyword and page number.
 * Items are appended with addItem and read back by position; the count and lookup guard against
 * running past the end. UnivItem is a plain serializable row, and a few of its getters read fields
 * under other names instead of their own, so a setter can feed more than one getter. Message, code
 * and description reuse the inherited Record storage and add no fields.
 */
package app.univ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 학교 항목 목록과 키워드, 페이지 번호를 담는 레코드입니다.
 */
public class UnivList extends Record {

    /**
     * Each field is a string that starts null; nothing is validated or converted when set.
     */
    public static class UnivItem implements Serializable{
        private String name;
        private String color;
        private String zipCode;
        private String summary;
        private String phone;
        private String note;
        private String logo;
        private String code;
        private String type;
        private String region;
        private String homepage;
        private String setting;
        private String address;
        private String openStatus;
        private String openMessage;
        private String rank;
        private String rating;
        private String extra;
        private String email;
        private String fax;

        public void setLogo(String logo) {
            this.logo = logo;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public void setType(String type) {
            this.type = type;
        }
        public void setRegion(String region) {
            this.region = region;
        }
        public void setHomepage(String homepage) {
            this.homepage = homepage;
        }
        public void setSetting(String setting) {
            this.setting = setting;
        }
        public void setAddress(String address) {
            this.address = address;
        }
        public void setOpenStatus(String openStatus) {
            this.openStatus = openStatus;
        }
        public void setOpenMessage(String openMessage) {
            this.openMessage = openMessage;
        }
        public void setRank(String rank) {
            this.rank = rank;
        }
        public void setRating(String rating) {
            this.rating = rating;
        }
        public void setExtra(String extra) {
            this.extra = extra;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public void setFax(String fax) {
            this.fax = fax;
        }
        public String getColor() {
            return color;
        }
        public String getZipCode() {
            return zipCode;
        }
        public String getSummary() {
            return summary;
        }
        public String getName() {
            return name;
        }
        public String getPhone() {
            return phone;
        }
        public String getNote() {
            return note;
        }
        public String getLogo() {
            return logo;
        }
        public String getCode() {
            return code;
        }
        public String getType() {
            return type;
        }
        public String getRegion() {
            return region;
        }
        public String getHomepage() {
            return homepage;
        }
        public String getSetting() {
            return setting;
        }
        public String getAddress() {
            return address;
        }
        public String getOpenStatus() {
            return openStatus;
        }
        public String getOpenMessage() {
            return openMessage;
        }
        public String getRank() {
            return rank;
        }
        public String getRating() {
            return rating;
        }
        public String getExtra() {
            return extra;
        }
        public String getEmail() {
            return email;
        }
        public String getFax() {
            return fax;
        }
        public void setColor(String color) {
            this.color = color;
        }
        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }
        public void setSummary(String summary) {
            this.summary = summary;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setPhone(String phone) {
            this.phone = phone;
        }
        public void setNote(String note) {
            this.note = note;
        }
        // Other names callers use (lectCd, lectCd_disp, fgColor, bgColor, skip_subject).
        public String getFooter() { return type; }
        public String getCaption() { return region; }
        /**
         * Because this returns the logo field, setLogo changes both getLogo and getHeading.
         */
        public String getHeading() { return logo; }
        public String getBgColor() { return color; }
        public String getSkipSubject() { return extra; }
    }

    /**
     * Raw list of UnivItem entries in insertion order; getItem casts each element back.
     */
    private List items = new ArrayList();
    private String keyword;
    /**
     * Stored as given and 0 until set; no bounds are checked.
     */
    private int pageNo;

    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * An index at or above the size gives null, e.g. 5 on a five-item list; a negative index
     * reaches List.get and throws.
     */
    public UnivItem getItem(int index) {
        if (items.size() > index) {
            return (UnivItem) items.get(index);
        }
        return null;
    }

    /**
     * Returns "N" when no keyword is set and also when it holds the literal text "null", so the
     * result is never null; any other string, including an empty one, is returned unchanged.
     */
    public String getKeyword() {
        if (keyword == null || keyword.equals("null")) {
            return "N";
        }
        return keyword;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Appends with no duplicate check; getItemCount grows by one with each call.
     */
    public void addItem(UnivItem item) {
        items.add(item);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    // The return element's message, code and description are Record's content, id and title.
    public void setMessage(String message) { setContent(message); }
    public String getMessage() { return getContent(); }
    public void setCode(int code) { setId(code); }
    public int getCode() { return getId(); }
    public void setDescription(String description) { setTitle(description); }
    public String getDescription() { return getTitle(); }

}
