/*
 * Process-wide, in-memory holder of the signed-in user's state, reached through getInstance. The
 * constructor calls reset, so every field starts at its empty value and none is ever null at
 * start. Setters fill the fields one by one from stored values and the login reply, with no
 * validation. A later reset call puts everything back to the same baseline.
 */
package app.api;

import app.model.SaveOption;

/**
 * The signed-in user's data, in memory only. The seven fields that MovaDao.saveUser/loadUser
 * keep in Mova_User (userIdx, loginId, password, joinDiv, saveIdPwd, ringTone, lastNoticeDate)
 * survive a restart; everything else is filled again by the login reply.
 */
public class UserSettings {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the fields are
     * already reset by then.
     */
    private static final UserSettings instance = new UserSettings();

    private int userIdx;           // member idx
    private String loginId;
    /**
     * NumberFormatter.toDisplay turns this stored form back into the plain text.
     */
    private String password;       // stored password (NumberFormatter.encode)
    private String joinDiv;
    private int saveIdPwd;         // save id/pwd, SaveOption code
    /**
     * Used as a MovaSound list position; SoundResources falls back to the default ringtone for a
     * value outside the list.
     */
    private int ringTone;          // ringtone index (MovaSound)
    private String lastNoticeDate;
    private String privateKey;     // cipher key
    private String sessionId;      // session cookie value
    private boolean loggedIn;
    private String pushToken;
    private String userName;       // member name
    private String groupId;
    private String groupName;
    private String profileImage;   // profile image path
    private String bannerImage01;
    private String bannerImage02;
    private String bannerImage03;
    private String bannerLink01;
    private String bannerLink02;
    private String bannerLink03;
    private String carMovaNo;
    private String personalMovaNo;
    private String deviceUid;
    private boolean notified;      // opened from a notification

    private UserSettings() {
        // Puts every field into the state that reset defines, so a new instance and a reset one
        // look the same.
        reset();
    }

    public static UserSettings getInstance() {
        return instance;
    }

    /**
     * Every String becomes "", every number 0, the flags false, and save id/pwd SaveOption.No.
     */
    public synchronized void reset() {
        // Strings become "" rather than null, so callers can compare and concatenate them without
        // null checks.
        userIdx = 0;
        loginId = "";
        password = "";
        joinDiv = "";
        // Reverts to SaveOption.No, so after a reset the id and password are treated as not to be
        // saved until a caller sets otherwise.
        saveIdPwd = SaveOption.No.getCode();
        // 0 is the first MovaSound entry, Ring01, so after a reset a move request plays the
        // device's default ringtone.
        ringTone = 0;
        lastNoticeDate = "";
        privateKey = "";
        sessionId = "";
        loggedIn = false;
        pushToken = "";
        userName = "";
        groupId = "";
        groupName = "";
        profileImage = "";
        bannerImage01 = "";
        bannerImage02 = "";
        bannerImage03 = "";
        bannerLink01 = "";
        bannerLink02 = "";
        bannerLink03 = "";
        carMovaNo = "";
        personalMovaNo = "";
        deviceUid = "";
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

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

    public String getPushToken() { return pushToken; }
    public void setPushToken(String pushToken) { this.pushToken = pushToken; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public void setGroupId(String groupId) { this.groupId = groupId; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getProfileImage() { return profileImage; }
    public void setProfileImage(String profileImage) { this.profileImage = profileImage; }

    public void setBannerImage01(String bannerImage01) { this.bannerImage01 = bannerImage01; }

    public String getBannerImage02() { return bannerImage02; }
    public void setBannerImage02(String bannerImage02) { this.bannerImage02 = bannerImage02; }

    public void setBannerImage03(String bannerImage03) { this.bannerImage03 = bannerImage03; }

    public void setBannerLink01(String bannerLink01) { this.bannerLink01 = bannerLink01; }

    public String getBannerLink02() { return bannerLink02; }
    public void setBannerLink02(String bannerLink02) { this.bannerLink02 = bannerLink02; }

    public void setBannerLink03(String bannerLink03) { this.bannerLink03 = bannerLink03; }

    public String getCarMovaNo() { return carMovaNo; }
    public void setCarMovaNo(String carMovaNo) { this.carMovaNo = carMovaNo; }

    public String getPersonalMovaNo() { return personalMovaNo; }
    public void setPersonalMovaNo(String personalMovaNo) { this.personalMovaNo = personalMovaNo; }

    public String getDeviceUid() { return deviceUid; }
    public void setDeviceUid(String deviceUid) { this.deviceUid = deviceUid; }

    public boolean isNotified() { return notified; }
    public void setNotified(boolean notified) { this.notified = notified; }
}
