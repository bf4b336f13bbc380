/*
 * Numeric msgType codes 1 to 3 as the server sends them; callers compare a received code against
 * getCode.
 */
package app.model;

/**
 * 메시지 유형: the server's msgType.
 */
public enum MessageType {
    Move(1, "이동요청"),           // 차량 이동 요청
    MissingCall(2, "부재중전화"),   // 부재중 전화
    Adv(3, "광고");                // 광고

    private int code = 0;
    private String label = "";

    MessageType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Only the numeric code is exposed.
     */
    public int getCode() {
        return code;
    }
}
