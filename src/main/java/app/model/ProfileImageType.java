/*
 * Single upload type; getKey gives the string sent as uploadType, and the label has no getter.
 */
package app.model;

/**
 * 업로드 유형: uploadType of the FileUpload request.
 */
public enum ProfileImageType {
    ProfileImage("profile", "프로필 이미지");

    private String key = "";
    private String label = "";

    ProfileImageType(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }
}
