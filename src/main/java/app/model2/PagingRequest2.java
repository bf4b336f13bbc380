package app.model2;

import app.util.KeyValue;

/**
 * 페이징 요청
 */
public class PagingRequest2 extends ReflectiveModel {

    /**
     * 페이지 번호
     */
    public KeyValue<String, Integer> selectPage = new KeyValue<>("selectPage", 0);

    /**
     * 페이지 개수
     */
    public KeyValue<String, Integer> selectCount = new KeyValue<>("selectCount", 0);
}
