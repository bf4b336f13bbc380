package app.api;

import app.model.SaveOption;

/**
 * The signed-in user's data, in memory only. The seven fields that MovaDao.saveUser/loadUser
 * keep in Mova_User (userId, uuid, account, carrier, count, level, address) survive a restart;
 * everything else is filled again by the login reply.
 */
public class UserSettings {
    private static final UserSettings instance = new UserSettings();

    private int userId;            // member idx
    private String uuid;           // login id
    private String account;        // stored password (NumberFormatter.encode)
    private String carrier;        // join div
    private int count;             // save id/pwd, SaveOption code
    private int level;             // ringtone index (MovaSound)
    private String address;        // last notice date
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
        userId = 0;
        uuid = "";
        account = "";
        carrier = "";
        count = SaveOption.No.getCode();
        level = 0;
        address = "";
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

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    public String getCarrier() { return carrier; }
    public void setCarrier(String carrier) { this.carrier = carrier; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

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
