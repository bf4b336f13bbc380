package app.api;

import app.model.SaveOption;

/**
 * The signed-in user's data, in memory only. The seven fields that MovaDao.saveUser/loadUser
 * keep in Mova_User (userIdx, loginId, password, joinDiv, saveIdPwd, ringTone, lastNoticeDate)
 * survive a restart; everything else is filled again by the login reply.
 */
public class UserSettings {
    private static final UserSettings instance = new UserSettings();

    private int userIdx;           // member idx
    private String loginId;        // login id
    private String password;       // stored password (NumberFormatter.encode)
    private String joinDiv;        // join div
    private int saveIdPwd;         // save id/pwd, SaveOption code
    private int ringTone;          // ringtone index (MovaSound)
    private String lastNoticeDate; // last notice date
    private String privateKey;     // cipher key
    private String pin;            // session cookie value
    private boolean autoLogin;     // logged-in flag
    private String pushRegNo;      // push token
    private String token;          // member name
    private String birthday;       // group id
    private String displayName;    // group name
    private String deviceId;       // profile image path
    private String bannerImage01;
    private String sessionId;      // banner image 02
    private String version;        // banner image 03
    private String language;       // banner link 01
    private String userName;       // banner link 02
    private String timezone;       // banner link 03
    private String phone;          // car mova no
    private String email;          // personal mova no
    private String memo;           // device uid
    private boolean notified;      // opened from a notification

    private UserSettings() {
        reset();
    }

    public static UserSettings getInstance() {
        return instance;
    }

    /**
     * Every String becomes "", every number 0, the flags false, and save id/pwd SaveOption.No.
     */
    public synchronized void reset() {
        userIdx = 0;
        loginId = "";
        password = "";
        joinDiv = "";
        saveIdPwd = SaveOption.No.getCode();
        ringTone = 0;
        lastNoticeDate = "";
        privateKey = "";
        pin = "";
        autoLogin = false;
        pushRegNo = "";
        token = "";
        birthday = "";
        displayName = "";
        deviceId = "";
        bannerImage01 = "";
        sessionId = "";
        version = "";
        language = "";
        userName = "";
        timezone = "";
        phone = "";
        email = "";
        memo = "";
        notified = false;
    }

    public int getUserIdx() { return userIdx; }
    public void setUserIdx(int userIdx) { this.userIdx = userIdx; }

    public String getLoginId() { return loginId; }
    public void setLoginId(String loginId) { this.loginId = loginId; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getJoinDiv() { return joinDiv; }
    public void setJoinDiv(String joinDiv) { this.joinDiv = joinDiv; }

    public int getSaveIdPwd() { return saveIdPwd; }
    public void setSaveIdPwd(int saveIdPwd) { this.saveIdPwd = saveIdPwd; }

    public int getRingTone() { return ringTone; }
    public void setRingTone(int ringTone) { this.ringTone = ringTone; }

    public String getLastNoticeDate() { return lastNoticeDate; }
    public void setLastNoticeDate(String lastNoticeDate) { this.lastNoticeDate = lastNoticeDate; }

    public String getPrivateKey() { return privateKey; }
    public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }

    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }

    public String getPushRegNo() { return pushRegNo; }
    public void setPushToken(String pushToken) { this.pushRegNo = pushToken; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public void setBirthday(String birthday) { this.birthday = birthday; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setBannerImage01(String bannerImage01) { this.bannerImage01 = bannerImage01; }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public void setVersion(String version) { this.version = version; }

    public void setLanguage(String language) { this.language = language; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public void setTimezone(String timezone) { this.timezone = timezone; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }

    public boolean isNotified() { return notified; }
    public void setNotified(boolean notified) { this.notified = notified; }
}
