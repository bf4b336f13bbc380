package app.model2;

import app.util.KeyValue;

/**
 * 푸시설정 변경하기
 */
public class PushSettingRequest extends ReflectiveModel {

    /**
     * 회원번호
     */
    public KeyValue<String, Integer> userIdx = new KeyValue<>("userIdx", 0);

    /**
     * 수신 설정
     */
    public KeyValue<String, Integer> recvSetting = new KeyValue<>("recvSetting", 0);

    /**
     * 멘트 번호
     */
    public KeyValue<String, String> mentNo = new KeyValue<>("mentNo", "00");

    /**
     * 멘트 성별
     */
    public KeyValue<String, String> mentGender = new KeyValue<>("mentGender", "M");

    /**
     * 방해금지(거절시작시간)
     */
    public KeyValue<String, String> rejectStartTime = new KeyValue<>("rejectStartTime", "");

    /**
     * 방해금지(거절종료시간)
     */
    public KeyValue<String, String> rejectEndTime = new KeyValue<>("rejectEndTime", "");
}
