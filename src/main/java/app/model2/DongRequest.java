package app.model2;

import app.util.KeyValue;

/**
 * 동명 요청
 */
public class DongRequest extends ReflectiveModel {

    /**
     * 동명
     */
    public KeyValue<String, String> dong = new KeyValue<>("dong", "");
}
