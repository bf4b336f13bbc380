/*
 * Names the page sections header, body and list. Each stores a key and a label, and only the key
 * is exposed.
 */
package app.model;

/**
 * 페이지 섹션
 */
public enum PageSection {
    HEADER("header", "header"),               // 헤더영역
    BODY("body", "body"),               // 본문영역
    LIST("list", "list");               // 목록영역

    private String key = "";
    private String label = "";

    PageSection(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }
}
