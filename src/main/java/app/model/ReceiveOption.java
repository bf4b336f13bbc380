/*
 * Receive-setting codes; receiving is 0 and not receiving is 1, not the other way round.
 */
package app.model;

/**
 * 수신설정: recvSetting of the personal mova settings.
 */
public enum ReceiveOption {
    Yes(0, "수신함"),
    No(1, "수신안함");

    private int code = 0;
    private String label = "";

    ReceiveOption(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
