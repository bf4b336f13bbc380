/*
 * Request model holding a list of address entries; each entry pairs a key name with a default
 * value: sequence number 0, and empty strings for postal code, address and lot number.
 */
package app.model2;

import app.util.KeyValue;

import java.util.ArrayList;

/**
 * 동의 주소 목록
 */
public class AddressListRequest extends ReflectiveModel {

    /**
     * The list starts empty and is stored under the key "dong", not under this field's name.
     */
    public KeyValue<String, ArrayList<AddressItem>> dongList = new KeyValue<>("dong", new ArrayList<>());

    /**
     * 주소목록 형식
     */
    public static class AddressItem {
        /**
         * 일련번호
         */
        public KeyValue<String, Integer> seq = new KeyValue<>("seq", 0);

        /**
         * 우편번호
         */
        public KeyValue<String, String> zipCode = new KeyValue<>("zipCode", "");

        /**
         * 주소
         */
        public KeyValue<String, String> address = new KeyValue<>("address", "");

        /**
         * 번지
         */
        public KeyValue<String, String> bunji = new KeyValue<>("bunji", "");
    }
}
