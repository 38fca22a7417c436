/*
 * Holds the university records loaded into the app together with release, notice and sync values,
 * and lets callers look up, search and save one university. Records are appended with addUniv,
 * then read by position, by code (optionally narrowed by a service kind) or by a name keyword.
 * Each UnivRecord joins its protocol, host, port and context root into a base URL, and the first
 * build may pick a host and store it in the record, so later builds and saveUnivPrefs see that
 * same host. saveUnivPrefs writes one record plus this object's release values to private
 * SharedPreferences in a single commit.
 */
package app.univ;

import app.Session;
import app.util.AesCrypto;
import app.util.UiUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 학교 목록과 릴리스 정보를 담고, 선택한 학교 정보를 SharedPreferences 에 저장합니다.
 */
public class AppConfig extends Record {

    /**
     * Code of the university the user picked; it is only stored and returned here, and the lookup
     * methods take a code as an argument instead of reading it.
     */
    private String selectedUnivCode;
    /**
     * Raw list of UnivRecord entries in insertion order; getUniv and the find methods cast each
     * element back, so only UnivRecord objects may be added, which addUniv enforces through its
     * parameter type.
     */
    private List univs = new ArrayList();

    private String loadTime;
    private String dataVersion;
    private String cacheKey;

    public void setReleaseAppUpdate(String releaseAppUpdate) {
        this.releaseAppUpdate = releaseAppUpdate;
    }

    public void setSelectedUnivCode(String selectedUnivCode) {
        this.selectedUnivCode = selectedUnivCode;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setNoticeCode(String noticeCode) {
        this.noticeCode = noticeCode;
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public void setPrefRegion(String prefRegion) {
        this.prefRegion = prefRegion;
    }

    /**
     * Release URL, version, update flag, log URL and university-select flag are the only AppConfig
     * values saveUnivPrefs persists; the notice, sync and region values stay in memory.
     */
    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public void setNoticeFlag(String noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    public void setReleaseUnivSelectYn(String releaseUnivSelectYn) {
        this.releaseUnivSelectYn = releaseUnivSelectYn;
    }

    public void setReleaseUrlLog(String releaseUrlLog) {
        this.releaseUrlLog = releaseUrlLog;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    /**
     * The list starts empty, so this is 0 until addUniv has run.
     */
    public int getUnivCount() {
        if (univs == null) {
            return 0;
        }
        return univs.size();
    }
    /**
     * An index at or past the end gives null instead of an exception, e.g. index 3 on a
     * three-entry list; a negative index still reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public UnivRecord getUniv(int index) {
        if (univs.size() > index) {
            return (UnivRecord) univs.get(index);
        }
        return null;
    }

    public String getReleaseAppUpdate() {
        return releaseAppUpdate;
    }

    public String getSelectedUnivCode() {
        return selectedUnivCode;
    }

    /**
     * Takes the service kind from the Session user profile: when it is non-empty a record matches
     * only if its code equals univCode and its filler equals that kind, otherwise the code alone
     * decides. The first match in list order wins and null means none. Example: entries (U1, A)
     * and (U1, B) return the second for kind B and the first for an empty kind.
     */
    public UnivRecord findUniv(String univCode) {
        UnivRecord item = null;
        // Session must already hold a user profile, because getServiceKind is called on it without
        // a check.
        Session mSession =Session.getInstance();
        String kind = mSession.getUserProfile().getServiceKind();
        for (Iterator i=univs.iterator(); i.hasNext();) {
            item = (UnivRecord) i.next();
            if (kind != null && !"".equals(kind)) {
                if (item.getUnivCode().equals(univCode) && item.getFiller().equals(kind)) {
                    return item;
                }
            } else {
                if (item.getUnivCode().equals(univCode)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as findUniv, but the kind is passed in, so it does not depend on Session; a
     * null or empty serviceKind compares codes only.
     */
    public UnivRecord findUnivByCodeAndKind(String univCode, String serviceKind) {
        UnivRecord item = null;
        for (Iterator i=univs.iterator(); i.hasNext();) {
            item = (UnivRecord) i.next();
            if (serviceKind != null && !"".equals(serviceKind)) {
                if (item.getUnivCode().equals(univCode) && item.getFiller().equals(serviceKind)) {
                    return item;
                }
            } else {
                if (item.getUnivCode().equals(univCode)) {
                    return item;
                }
            }


        }
        return null;
    }

    public String getLoadTime() {
        return loadTime;
    }
    public String getDataVersion() {
        return dataVersion;
    }
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Builds a new list, in list order, of records whose univName contains keyword exactly as
     * typed or whose univNameEn contains it ignoring case; e.g. "seoul" matches an English name
     * "Seoul Univ". An empty keyword matches every record, since indexOf of an empty string is 0.
     * keyword must not be null, and each record needs both names set, as they are dereferenced
     * directly.
     */
    public List searchUnivs(String keyword) {
        List results = new ArrayList();
        UnivRecord item = null;
        for (Iterator i=univs.iterator(); i.hasNext();) {
            item = (UnivRecord) i.next();
            if (item.getUnivName().indexOf(keyword) > -1 || item.getUnivNameEn().toLowerCase().indexOf(keyword.toLowerCase()) > -1) {
                results.add(item);
            }
        }
        return results;
    }

    private String noticeFlag;
    private String noticeCode;
    private String lastSyncDate;
    private String syncKey;
    private String releaseUnivSelectYn;
    private String prefRegion;
    private String releaseUrl;
    /**
     * Defaults used until a setter runs; saveUnivPrefs writes them as they are, so a config saved
     * before release data arrives stores "none" and "N".
     */
    private String releaseVersion = "none";
    private String releaseAppUpdate = "N";
    private String releaseUrlLog;

    /**
     * One university entry: display data, open and notice flags, and the connection pieces that
     * buildApiUrl and buildStaticUrl join into a base URL. It is mutable, and those two methods
     * can fill in serviceUrl and servicePort themselves.
     */
    public static class UnivRecord implements Serializable {

        /**
         * Compared with the session's service kind in AppConfig.findUniv, so entries that share a
         * university code are told apart by this value.
         */
        private String filler;

        private String univCode;
        private String univName;
        private String univNameEn;
        private String univColor;
        private String serviceProtocol;
        private String serviceUrl;
        private String servicePort;
        /**
         * Comma-separated candidate hosts and ports matched by position; hostWeight is parsed as
         * the number of leading positions eligible for the random pick.
         */
        private String hostList;
        private String portList;
        private String hostWeight;
        private String contextRoot;
        private String contextRootStatic;

        private String logo;
        private String appImage;

        private String openYn;
        private String openMsg;
        private String fastYn;
        private String engYn;
        private String nfYn;
        private String nfUrl;
        private String nfPage;
        private String nfSid;
        private String nfAid;
        private int nfCount;

        private String noticeText;

        public void setAppImage(String appImage) {
            this.appImage = appImage;
        }

        public void setContextRoot(String contextRoot) {
            this.contextRoot = contextRoot;
        }

        public void setContextRootStatic(String contextRootStatic) {
            this.contextRootStatic = contextRootStatic;
        }

        public void setEngYn(String engYn) {
            this.engYn = engYn;
        }

        public void setFastYn(String fastYn) {
            this.fastYn = fastYn;
        }

        public void setFiller(String filler) {
            this.filler = filler;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setNfAid(String nfAid) {
            this.nfAid = nfAid;
        }

        public void setNfCount(int nfCount) {
            this.nfCount = nfCount;
        }

        public void setNfPage(String nfPage) {
            this.nfPage = nfPage;
        }

        public void setNfSid(String nfSid) {
            this.nfSid = nfSid;
        }

        public void setNfUrl(String nfUrl) {
            this.nfUrl = nfUrl;
        }

        public void setNfYn(String nfYn) {
            this.nfYn = nfYn;
        }

        public void setOpenMsg(String openMsg) {
            this.openMsg = openMsg;
        }

        public void setOpenYn(String openYn) {
            this.openYn = openYn;
        }

        public void setHostWeight(String hostWeight) {
            this.hostWeight = hostWeight;
        }

        public void setServicePort(String servicePort) {
            this.servicePort = servicePort;
        }

        public void setPortList(String portList) {
            this.portList = portList;
        }

        public void setServiceProtocol(String serviceProtocol) {
            this.serviceProtocol = serviceProtocol;
        }

        public void setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }

        public void setHostList(String hostList) {
            this.hostList = hostList;
        }

        public void setNoticeText(String noticeText) {
            this.noticeText = noticeText;
        }

        public void setUnivCode(String univCode) {
            this.univCode = univCode;
        }

        public void setUnivColor(String univColor) {
            this.univColor = univColor;
        }

        public String getAppImage() {
            return appImage;
        }

        public void setUnivName(String univName) {
            this.univName = univName;
        }

        public String getContextRoot() {
            return contextRoot;
        }

        public void setUnivNameEn(String univNameEn) {
            this.univNameEn = univNameEn;
        }

        public String getContextRootStatic() {
            return contextRootStatic;
        }


        public String buildApiUrl() {
            StringBuffer serviceURL = new StringBuffer();

            if (serviceProtocol != null) {
                    if (serviceProtocol.equalsIgnoreCase("https")) {
                        serviceURL.append("https://");
                    } else {
                        serviceURL.append("http://");
                    }
            } else {
                serviceURL.append("http://");
            }

            // 호스트 목록이 있고 아직 호스트가 정해지지 않았으면 가중치 범위 안에서 무작위로 호스트와 포트를 고른다
            if (hostList != null && !"".equals(hostList)) {
                // The null check makes the pick happen at most once per record, because a picked
                // list entry is never null; a serviceUrl set beforehand disables the random
                // choice.
                if (serviceUrl == null) {
                    Random rd = new Random();
                    int hostcnt = 0;
                    int hostIndex = 0;
                    if (hostWeight != null) {
                        // Without a weight, or when the parsed value is 0 or less, no host is
                        // picked and serviceUrl stays as it was for the decrypt step.
                        hostcnt = UiUtils.parseIntSafe(hostWeight);
                    }
                    if (hostcnt > 0) {
                        // nextInt returns 0 to hostcnt-1; e.g. hostWeight "3", hostList
                        // "h1,h2,h3", portList "80,81,82" and a draw of 1 set serviceUrl h2 and
                        // servicePort 81. The same index is used on both arrays, so both lists
                        // need at least hostWeight entries in matching order.
                        hostIndex = rd.nextInt(hostcnt);

                        String[] hlArr = split(hostList, ",");
                        // portList must be non-null whenever a pick happens, since split
                        // dereferences it.
                        String[] plArr = split(portList, ",");
                        if (hlArr.length > 0) {
                            serviceUrl = hlArr[hostIndex];
                        }

                        if (plArr.length > 0) {
                            servicePort = plArr[hostIndex];
                        }
                    }
                }
            }

            // 호스트 값은 학교 코드로 복호화하고, 실패하면 원래 값을 그대로 쓴다
            try {
                serviceURL.append(AesCrypto.decryptWithSessionKey(univCode, serviceUrl));
            } catch (Exception e) {
                e.printStackTrace();
                serviceURL.append(serviceUrl);
            }

            serviceURL.append(":").append(servicePort).append("/").append(contextRoot);


            return serviceURL.toString();
        }

        /**
         * Same protocol choice, host pick and decryption as buildApiUrl, ending in
         * contextRootStatic; because both methods share serviceUrl and servicePort, whichever runs
         * first fixes the host both use.
         */
        public String buildStaticUrl() {
            StringBuffer serviceURL = new StringBuffer();

            if (serviceProtocol != null) {
                    if (serviceProtocol.equalsIgnoreCase("https")) {
                        serviceURL.append("https://");

                    } else {
                        serviceURL.append("http://");
                    }
            } else {
                serviceURL.append("http://");
            }

            // 호스트 목록이 있고 아직 호스트가 정해지지 않았으면 가중치 범위 안에서 무작위로 호스트와 포트를 고른다
            if (hostList != null && !"".equals(hostList)) {
                if (serviceUrl == null) {
                    Random rd = new Random();
                    int hostcnt = 0;
                    int hostIndex = 0;
                    if (hostWeight != null) {
                        hostcnt = UiUtils.parseIntSafe(hostWeight);
                    }
                    if (hostcnt > 0) {
                        hostIndex = rd.nextInt(hostcnt);

                        String[] hlArr = split(hostList, ",");
                        String[] plArr = split(portList, ",");
                        if (hlArr.length > 0) {
                            serviceUrl = hlArr[hostIndex];
                        }
                        if (plArr.length > 0) {
                            servicePort = plArr[hostIndex];
                        }
                    }
                }
            }

            // 호스트 값은 학교 코드로 복호화하고, 실패하면 원래 값을 그대로 쓴다
            try {
                serviceURL.append(AesCrypto.decryptWithSessionKey(univCode, serviceUrl));
            } catch (Exception e) {
                e.printStackTrace();
                serviceURL.append(serviceUrl);
            }

            serviceURL.append(":").append(servicePort).append("/").append(contextRootStatic);


            return serviceURL.toString();
        }

        // 구분자로 문자열을 나눈다 (빈 항목도 그대로 남긴다)
        public String[] split(String value, String SPLITTER){
            // The first pass counts separators so the array can be sized count+1; the second
            // copies the text between separators, and the tail after the last one fills the final
            // slot. Example: "a,,b" with "," has 2 separators and gives ["a", "", "b"]; "a," gives
            // ["a", ""]; text without a separator comes back as a one-element array. value must
            // not be null.
            int count = 0;
            int startPosition = 0;

            while(value.indexOf(SPLITTER, startPosition)>=0){
                // Skipping the whole separator, not one character, keeps an overlapping
                // multi-character separator from being counted twice, e.g. "aaa" with "aa" counts
                // one.
                startPosition = value.indexOf(SPLITTER, startPosition)+SPLITTER.length();
                count++;
            }

            String[] k=new String[count+1];

            count = 0;
            int lastPos = 0;
            startPosition = 0;
            while (value.indexOf(SPLITTER, startPosition)>=0) {
                lastPos=value.indexOf(SPLITTER, startPosition);
                k[count]=value.substring(startPosition,lastPos);
                startPosition=lastPos+SPLITTER.length();
                count++;
            }
            // count is 0 only when no separator was found, so the whole value is the single
            // element; otherwise lastPos marks the last separator.
            if(count==0){
                k[count]=value;
            }else{
                k[count]=value.substring(lastPos+SPLITTER.length());
            }
            return k;
        }



        public String getEngYn() {
            return engYn;
        }
        public String getFastYn() {
            return fastYn;
        }
        public String getFiller() {
            return filler;
        }
        public String getLogo() {
            return logo;
        }
        public String getNfAid() {
            return nfAid;
        }
        public int getNfCount() {
            return nfCount;
        }
        public String getNfPage() {
            return nfPage;
        }
        public String getNfSid() {
            return nfSid;
        }
        public String getNfUrl() {
            return nfUrl;
        }
        public String getNfYn() {
            return nfYn;
        }
        public String getOpenMsg() {
            return openMsg;
        }
        public String getOpenYn() {
            return openYn;
        }
        public String getHostWeight() {
            return this.hostWeight;
        }
        public String getServicePort() {
            return this.servicePort;
        }
        public String getPortList() {
            return this.portList;
        }
        public String getServiceProtocol() {
            return this.serviceProtocol;
        }
        public String getServiceUrl() {
            return this.serviceUrl;
        }
        public String getHostList() {
            return this.hostList;
        }
        public String getNoticeText() {
            return this.noticeText;
        }
        public String getUnivCode() {
            return this.univCode;
        }
        public String getUnivColor() {
            return this.univColor;
        }
        public String getUnivName() {
            return this.univName;
        }
        public String getUnivNameEn() {
            return this.univNameEn;
        }
    }

    /**
     * Appends without a duplicate check; the find methods return the earliest entry added for a
     * code.
     */
    public void addUniv(UnivRecord univInfo) {
        univs.add(univInfo);
    }

    /**
     * Writes the record and this config's release values to the private "SaveUnivInfo" preferences
     * with one synchronous commit whose boolean result is ignored. Keys are spelled exactly as
     * here (e.g. univeNm, univNm_en), so readers must use the same names. serviceURL holds the
     * stored, undecrypted host, including any host picked by an earlier URL build; hostList,
     * portList, hostWeight and noticeText are not saved. univInfo must be non-null.
     */
    public void saveUnivPrefs(Context ctx, UnivRecord univInfo) {
            SharedPreferences preferenceUnivSave= ctx.getSharedPreferences("SaveUnivInfo", Context.MODE_PRIVATE);
        if (preferenceUnivSave != null) {
            SharedPreferences.Editor editor=preferenceUnivSave.edit();
            editor.putString("univCode", univInfo.getUnivCode());
            editor.putString("univeNm", univInfo.getUnivName());
            editor.putString("serviceProtocol", univInfo.getServiceProtocol());
            editor.putString("serviceURL", univInfo.getServiceUrl());
            editor.putString("servicePort", univInfo.getServicePort());
            editor.putString("contextRoot", univInfo.getContextRoot());
            editor.putString("contextRootStatic", univInfo.getContextRootStatic());
            editor.putString("logo", univInfo.getLogo());
            editor.putString("univColor", univInfo.getUnivColor());
            editor.putString("openYN", univInfo.getOpenYn());
            editor.putString("openMsg", univInfo.getOpenMsg());
            editor.putString("engYN", univInfo.getEngYn());
            editor.putString("univNm_en", univInfo.getUnivNameEn());
            editor.putString("fastYN", univInfo.getFastYn());
            // nfCnt is written with putInt, so it must be read back with getInt.
            editor.putInt("nfCnt",univInfo.getNfCount());
            editor.putString("nfURL", univInfo.getNfUrl());
            editor.putString("nfYN", univInfo.getNfYn());
            editor.putString("nfPage", univInfo.getNfPage());
            editor.putString("nfSid", univInfo.getNfSid());
            editor.putString("nfAid", univInfo.getNfAid());
            editor.putString("appImage", univInfo.getAppImage());
            editor.putString("filler", univInfo.getFiller());
            // These come from this AppConfig, not from univInfo, so the release setters must run
            // before this call for current values to be saved.
            editor.putString("ReleaseUrl", releaseUrl);
            editor.putString("ReleaseVersion", releaseVersion);
            editor.putString("ReleaseAppUpdate", releaseAppUpdate);
            editor.putString("ReleaseUrlLog", releaseUrlLog);
            editor.putString("ReleaseUnivSelectYN", releaseUnivSelectYn);
            editor.commit();
        }
    }

    public String getNoticeCode() {
            return noticeCode;
    }
    public String getLastSyncDate() {
            return lastSyncDate;
    }
    public String getSyncKey() {
            return syncKey;
    }
    public String getPrefRegion() {
            return prefRegion;
    }
    public String getReleaseUrl() {
            return releaseUrl;
    }
    public String getNoticeFlag() {
            return noticeFlag;
    }
    public String getReleaseUnivSelectYn() {
            return releaseUnivSelectYn;
    }
    public String getReleaseVersion() {
            return releaseVersion;
    }

}
