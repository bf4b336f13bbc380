/*
 * Request model holding a list of notice entries. Each entry keeps a notice number (default 0) and
 * subject, content and registration-date strings (default empty).
 */
package app.model2;

import app.util.KeyValue;

import java.util.ArrayList;

public class NoticeListRequest extends ReflectiveModel {
    /**
     * Stored under the key "list", which differs from this field's name.
     */
    public KeyValue<String, ArrayList<NoticeItem>> noticeList = new KeyValue<>("list", new ArrayList<>());

    public static class NoticeItem {
        /**
         * 알림번호
         */
        public KeyValue<String, Integer> noticeIdx = new KeyValue<>("noticeIdx", 0);

        /**
         * 제목
         */
        public KeyValue<String, String> subject = new KeyValue<>("subject", "");

        /**
         * 내용
         */
        public KeyValue<String, String> content = new KeyValue<>("content", "");

        /**
         * 등록일시
         */
        public KeyValue<String, String> regDate = new KeyValue<>("regDate", "");
    }
}
