/*
 * Names the login providers, each with a code string and a display label. Only the code has a
 * getter, so the label is unreadable outside the enum.
 */
package app.model;

/**
 * 로그인 제공자
 */
public enum LoginProvider
{
    TALLAREN("TALLAREN", "예제 컴퍼니"),
    NAVER("NAVER", "네이버"),               // 네이버
    GOOGLE("GOOGLE", "구글"),               // 구글
    FACEBOOK("FACEBOOK", "페이스북"),       // 페이스북
    JIRAN("JIRAN", "지란지교"),       // 지란지교
    KAKAO("KAKAO", "카카오톡");           // 카카오톡

    private String code = "";
    private String label = "";

    LoginProvider(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }
}
