package app.model2;

import app.util.KeyValue;

/**
 * Profile carried as key/value pairs. Each field holds its key string and a default: userIdx
 * starts at 0 and every other field at an empty string, so an unset field reads as "" rather than
 * null. Each key matches its field name, but renaming a field does not change its key.
 */
public class MemberProfile extends ReflectiveModel {

    /**
     * 회원번호
     */
    public KeyValue<String, Integer> userIdx = new KeyValue<>("userIdx", 0);

    /**
     * 회원이름
     */
    public KeyValue<String, String> userName = new KeyValue<>("userName", "");

    /**
     * 푸시등록번호
     */
    public KeyValue<String, String> pushRegNo = new KeyValue<>("pushRegNo", "");

    /**
     * 모바일그룹의 아이디
     */
    public KeyValue<String, String> groupId = new KeyValue<>("groupId", "");

    /**
     * 모바일그룹의 이름
     */
    public KeyValue<String, String> groupName = new KeyValue<>("groupName", "");

    /**
     * 벨소리 파일 주소
     */
    public KeyValue<String, String> ringTone = new KeyValue<>("ringTone", "");

    /**
     * 프로파일 사진
     */
    public KeyValue<String, String> profileImage = new KeyValue<>("profileImage", "");

    /**
     * 배너이미지1
     */
    public KeyValue<String, String> bannerImage01 = new KeyValue<>("bannerImage01", "");

    /**
     * 배너이미지2
     */
    public KeyValue<String, String> bannerImage02 = new KeyValue<>("bannerImage02", "");

    /**
     * 배너이미지3
     */
    public KeyValue<String, String> bannerImage03 = new KeyValue<>("bannerImage03", "");

    /**
     * 배너이미지1을 위한 웹 연결 주소
     */
    public KeyValue<String, String> bannerLink01 = new KeyValue<>("bannerLink01", "");

    /**
     * 배너이미지2를 위한 웹 연결 주소
     */
    public KeyValue<String, String> bannerLink02 = new KeyValue<>("bannerLink02", "");

    /**
     * 배너이미지3을 위한 웹 연결 주소
     */
    public KeyValue<String, String> bannerLink03 = new KeyValue<>("bannerLink03", "");

    /**
     * 자가용차 이동 전화번호
     */
    public KeyValue<String, String> carMovaNo = new KeyValue<>("carMovaNo", "");

    /**
     * 개인 이동전화 번호
     */
    public KeyValue<String, String> personalMovaNo = new KeyValue<>("personalMovaNo", "");
}
