package app.model2;

import app.util.KeyValue;

/**
 * 전송할 전화번호 요청 전문
 */
public class PhoneNoChangeRequest extends ReflectiveModel {

    /**
     * 회원번호
     */
    public KeyValue<String, Integer> userIdx = new KeyValue<>("userIdx", 0);

    /**
     * 전송할 전화번호
     */
    public KeyValue<String, String> phoneNo = new KeyValue<>("phoneNo", "");
}
