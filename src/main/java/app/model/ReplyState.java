/*
 * Reply state as two constants with numeric codes 0 and 1; only the code is exposed.
 */
package app.model;

/**
 * 회신상태
 */
public enum ReplyState {
    BeforSend(0, "회신안함"),       // 회신 없음
    AftSend(1, "회신함");          // 회신

    private int code = 0;
    private String label = "";

    ReplyState(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
