/*
 * Numbers UI events, app events and server requests in one enum. Codes in the 1000s and 2000s
 * carry a description as their text, while codes from 5000 up carry a request path. getTextByCode
 * maps a numeric code back to that text.
 */
package app.model;

/**
 * 이벤트코드.
 */
public enum EventCode {
    AlertDialogClose(1000,"경고창 종료"),
    MsgDialogClose(1001,"메시지 박스 종료"),
    DownloadDialogClose(1002,"다운로드 다이얼로그 종료"),
    UploadDialogClose(1003,"업로드 다이얼로그 종료"),
    ListItemClick(1004, "리스트뷰 아이템 클릭"),

    None(2000,"없음"),
    AppVersionFail(2001, "버전오류"),
    AppLogout(2002, "로그아웃"),
    ActivityClose(2003, "어플종료"),
    AppClose(2004, "액티비티종료"),
    PermissionGranted(2005, "권한허용"),
    RecvPushMsg(2006, "푸시메시지 수신"),

    // 아래는 API 전송 코드
    PrivateKey(5000, "/app/user/privateKey"),
    /**
     * From 5000 up, the text is a request path, so getTextByCode returns a path here, such as
     * /app/group/appDownloadUrl for 5001.
     */
    AppDownloadUrl(5001, "/app/group/appDownloadUrl"),
    Login(5002, "/app/user/userLogin"),
    Logout(5003, "/app/user/userLogout"),
    CallbackMsgSearch(5004, "/app/user/callbackMsgSearch"),
    CallbackMsgModify(5005, "/app/user/callbackMsgModify"),
    NoticePopup(5006, "/app/notice/noticePopup"),
    KakaoMsg(5007, "/app/msg/kakaoMsg"),
    UserLeave(5008, "/app/user/userLeave"),
    FaqSearch(5009, "/app/faq/faqSearch"),
    CertcodeSend(5010, "/app/cert/certCodeSend"),
    UserIdPwdFind(5011, "/app/user/userIdFind"),
    TermsSearch(5012, "/app/user/termsSearch"),
    UserJoin(5013, "/app/user/userJoin"),
    FileUpload(5014, "/app/upload/fileUpload"),
    ProfileModify(5015, "/app/user/profileModify"),
    MovaInfo(5016, "/app/mova/movaInfo"),
    ReservatonCarNo(5017, "/app/mova/reservationCarMova"),
    ReservatonPersonalNo(5018, "/app/mova/reservationPersonalMova"),
    RegisterCarNo(5019, "/app/mova/registerCarNo"),
    RegisterPersonalNo(5020, "/app/mova/registerPersonalNo"),
    ChangeCarNo(5021, "/app/mova/changeCarNo"),
    ChangePersonalNo(5022, "/app/mova/changePersonalNo"),
    ZipcodeSearch(5023, "/app/zipcode/zipcodeSearch"),
    CarPlateAdd(5024, "/app/plate/carPlateAdd"),
    NoticeSearch(5025, "/app/notice/noticeSearch"),
    MyInfo(5026, "/app/user/myInfo"),
    MyInfoModify(5027, "/app/user/myInfoModify"),
    PwdChangeChange(5028, "/app/user/userPwdChange"),
    PhoneNoChange(5029, "/app/user/phoneNoChange"),
    PushMessageRead(5030, "/app/msg/pushMessageRead"),
    SendCallbackMsg(5031, "/app/msg/sendCallbackMsg"),
    PushRegNoSave(5032, "/app/user/pushRegNoSave"),
    RingtoneSave(5033, "/app/user/ringToneSave"),
    /**
     * Unlike the rest of this group, this path begins with /web.
     */
    DaumWebView(5034, "/web/daum_postcode_web_view"),
    PersonalMovaCondMod(5035, "/app/mova/personalMovaCondMod")
    ;

    /**
     * Values fall into three ranges (1000s, 2000s, 5000s), and none repeat.
     */
    private int code;
    private String text;

    EventCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public static String getTextByCode(int code) {
        EventCode[] list = EventCode.values();
        // Scans in declaration order. Since the codes are distinct, the first match is the only
        // one. For example, 5002 gives "/app/user/userLogin", and an unknown code such as 3000
        // gives an empty string.
        for(int idx=0; idx<list.length; idx++) {
            if(list[idx].getCode() == code) {
                return list[idx].getText();
            }
        }
        return "";
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
