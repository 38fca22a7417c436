/*
 * Serializable data object for one university and, through alias accessors, for values such as a
 * password, fail count and login flags. Besides its own fields it inherits Banner's heading and
 * Record's id and content. The accessors at the end read and write those same fields under other
 * names instead of keeping separate storage, so writing through one name changes every other name
 * mapped to that field; anyone changing what a field holds must check all of its aliases.
 */
package app.univ;

/**
 * 학교 상세 정보를 담는 데이터 객체입니다.
 */
public class UnivInfo extends Banner {

    private String schoolCode;
    private String schoolName;
    private String univName;
    private String summary;
    private String zipCode;
    private String address;
    private String phone;
    private String userPwd;
    private String fax;
    private String email;
    private String website;
    private String tel;
    private String remark;
    private String admissionUrl;
    private String logoUrl;
    private String color;
    private String appVersion;
    private String updateUrl;
    private String univCode;
    private String region;
    private String district;
    private String nickname;
    private boolean visible;
    /**
     * Starts false; setEnabled, setLoggedIn and setSessionActive all write it, and isEnabled and
     * isAuthorized both read it.
     */
    private boolean enabled = false;
    private String serviceProtocol;
    private String serviceUrl;
    private String subdomain;
    /**
     * Stored as text; getFailCount, getMacroFailCount and their setters share this one field, so
     * the two counts can never differ.
     */
    private String failCount;

    public String getServiceProtocol() {
        return serviceProtocol;
    }
    public String getServiceUrl() {
        return serviceUrl;
    }
    public String getUnivName() {
        return univName;
    }
    public String getUnivCode() {
        return univCode;
    }
    public String getLogoUrl() {
        return logoUrl;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public String getUpdateUrl() {
        return updateUrl;
    }
    public String getPhone() {
        return phone;
    }
    public String getEmail() {
        return email;
    }
    public String getAddress() {
        return address;
    }
    public String getColor() {
        return color;
    }
    public String getRemark() {
        return remark;
    }
    public String getFax() {
        return fax;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSchoolName(String schoolName){
        this.schoolName = schoolName;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public void setAdmissionUrl(String urlAdmission) {
        this.admissionUrl = urlAdmission;
    }

    public void setZipCode(String zipcode) {
        this.zipCode = zipcode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public void setServiceProtocol(String serviceProtocol) {
        this.serviceProtocol = serviceProtocol;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setUnivName(String univName) {
        this.univName = univName;
    }
    public void setUnivCode(String univCode) {
        this.univCode = univCode;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setFax(String fax) {
        this.fax = fax;
    }


    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public String getAdmissionUrl() {
        return admissionUrl;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getSummary() {
        return summary;
    }

    public String getTel() {
        return tel;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegion() {
        return region;
    }

    public String getDistrict() {
        return district;
    }

    public String getWebsite() {
        return website;
    }

    public String getSubdomain() {
        return subdomain;
    }

    /**
     * Other names callers use. The university code is univCode (the logon reply's id, which most
     * callers already look the university up with); the login id is subtitle and the selected
     * university's filler heading (both set by LoginActivity after a logon).
     */
    public String getFiller() { return getHeading(); }
    /**
     * Both this and getFiller return Banner's heading, so one setHeading call sets both.
     */
    public String getServiceKind() { return getHeading(); }
    public String getUserPwd() { return userPwd; }
    public void setUserPwd(String userPwd) { this.userPwd = userPwd; }
    public String getFailCount() { return failCount; }
    public void setFailCount(String failCount) { this.failCount = failCount; }
    public String getMacroFailCount() { return failCount; }
    public void setMacroFailCount(String failCount) { this.failCount = failCount; }
    /**
     * getTryCount has no field of its own: it returns remark, so setRemark is how it is set.
     */
    public String getTryCount() { return remark; }
    /**
     * These reuse contact fields: getStudHakgwa returns email and getStudProf returns address, set
     * through setEmail and setAddress.
     */
    public String getStudHakgwa() { return email; }
    public String getStudProf() { return address; }
    /**
     * All four getters here return serviceProtocol, so setServiceProtocol sets every one of them
     * at once, and storing a token this way also changes the protocol value.
     */
    public String getExtraParam() { return serviceProtocol; }
    public String getAuthToken() { return serviceProtocol; }
    public String getUserKey() { return serviceProtocol; }
    public String getQuaviFenParam() { return serviceProtocol; }
    /**
     * getMenuSuffix, getUserKind and getUserType all return website, set through setWebsite.
     */
    public String getMenuSuffix() { return website; }
    public String getUserKind() { return website; }
    public String getUserType() { return website; }
    /**
     * getMenuSeq returns district, set through setDistrict.
     */
    public String getMenuSeq() { return district; }
    /**
     * The primary host is appVersion and the secondary host is schoolName, so setAppVersion and
     * setSchoolName decide them.
     */
    public String getPrimaryHost() { return appVersion; }
    public String getSecondaryHost() { return schoolName; }
    /**
     * getDomainName returns subdomain, set through setSubdomain.
     */
    public String getDomainName() { return subdomain; }
    public void setLoggedIn(boolean enabled) { setEnabled(enabled); }
    public void setSessionActive(boolean enabled) { setEnabled(enabled); }
    public boolean isAuthorized() { return enabled; }
    /**
     * Message text is Record's content, so getMessage passes through Record.getContent, which
     * rewrites escaped line breaks in the stored text on each read.
     */
    public void setMessage(String message) { setContent(message); }
    public String getMessage() { return getContent(); }
    /**
     * The numeric code is Record's id, which reads as 0 until set.
     */
    public void setCode(int code) { setId(code); }
    public int getCode() { return getId(); }

}
