/*
 * Save choice as two constants with numeric codes, Yes 0 and No 1; only the code is exposed.
 */
package app.model;

/**
 * 저장여부
 */
public enum SaveOption {
    Yes(0, "저장안함"),
    No(1, "저장함");

    private int code = 0;
    private String label = "";

    SaveOption(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
