package app.model;

/**
 * 처리결과코드.
 */
public enum ResultCode {
    /**
     * Codes are grouped: under 1000 for general results, 5000s for app state, 9990s for device and
     * network faults. Messages are shown to the user and use \n for line breaks.
     */
    Success(0, "정상 처리 됐습니다."),
    Cancel(1, "작업취소"),                              // 사용자 취소 등
    Etc_Error(100, "네트워크에 연결 할 수 없거나 서버 오류입니다.\n잠시 후 다시 처리해 주시기 바랍니다."),             // 기타 사유
    Permission_Deny(200, "허용된 작업이 아닙니다.\n어플을 종료 후 다시 시작해 주시기 바랍니다."),            // 비정상 접근
    RequiredData_Error(300, "필수입력 데이터가 없습니다.\n입력하신 데이터를 확인하신 후 다시 처리해 주시기 바랍니다."),            // 필수 데이터가 없음

    App_Invalid_Version (5000, "새로운 버전으로 업데이트 후 사용이 가능합니다.\n새로운 앱을 다운로드 후 사용하시기 바랍니다."),         // 어플버전 오류
    App_Befor_Login(5100, "로그인 후 사용이 가능합니다.\n가입하신 아이디로 로그인 해주시기 바랍니다."),                 // 로그인 전 사용

    ImageDownload_Fail(9996, "이미지 다운로드가 실패 했습니다."),                 // 이미지 다운로드가 실패 했습니다.
    SDCard_NotFound(9997, "외부저장장치(SDCard)가 필요한 기능입니다."),                 // 외부저장장치(SDCard)가 필요한 기능입니다.
    Network_NotAlive(9998, "네트워크에 연결 할 수 없습니다.\n잠시 후 다시 시도해 주시기 바랍니다."),                 // 네트워크가 비정상임

    ;

    private int code = 0;
    private String message = "";

    ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
