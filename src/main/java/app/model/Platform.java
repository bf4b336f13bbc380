/*
 * Single-entry enum whose getCode supplies the platform string sent as phoneType in a join
 * request.
 */
package app.model;

/**
 * 단말 플랫폼: phoneType of the join request (the same value as the header's phoneType).
 */
public enum Platform {
    Android("android");

    private String code = "";

    Platform(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
