/*
 * Lists call availability states. Each pairs a two-digit code string with a display label, and
 * static helpers look states up by declaration index or by code.
 */
package app.model;

/**
 * 콜상태 선언
 */
public enum CallStatus {
    EnableCall("00", "통화가능"),
    Ment01("01", "수업중"),
    Ment02("02", "회의중"),
    Ment03("03", "개인사정"),
    Ment04("04", "방과후"),
    Ment05("05", "업무종료"),
    Ment06("06", "진료중"),
    Ment07("07", "수술중"),
    Ment08("08", "운전중"),
    Ment09("09", "훈련중"),
    Ment10("10", "교육중");

    private String code = "";
    private String label = "";

    CallStatus(String code, String label) {
        this.code = code;
        this.label = label;
    }

    // 인덱스에 대한 code 전달
    public static String codeAt(int index)
    {
        CallStatus[] list = CallStatus.values();
        // An index at or past the end gives an empty string, while a negative index still throws.
        // For example, codeAt(3) is "03" and codeAt(11) is "".
        if (list.length <= index)
            return "";
        else
            return list[index].getCode();
    }

    // code 코드값에 대한 label 전달
    public static String labelForCode(String code) {
        CallStatus[] list = CallStatus.values();
        // Linear search by code. A null or unknown code matches nothing and yields an empty
        // string; for example, "03" gives Ment03's label.
        for (int index = 0; index < list.length; index++) {
            if (list[index].getCode().equals(code))
                return list[index].getLabel();
        }

        return "";
    }

    public static int count() {
        CallStatus[] list = CallStatus.values();
        // Eleven constants are declared, so this returns 11.
        return list.length;
    }

    public static String labelAt(int index) {
        CallStatus[] list = CallStatus.values();
        if (list.length <= index)
            return "";
        else
            return list[index].getLabel();
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
