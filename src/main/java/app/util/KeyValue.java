package app.util;

/**
 * 키를 갖는 자료형
 */
public class KeyValue<K, V> {
    private K key;
    private V value;

    /**
     * 생성자
     *
     * @param key   키
     * @param value 값
     */
    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 값의 유형을 비교한다.
     *
     * @param valueType 비교할 유형
     * @return 동일 여부
     */
    public boolean isValueOfType(Class<?> valueType) {
        boolean result = false;

        // Only an exact class match counts: an ArrayList value tested against List.class gives
        // false. A null value throws NullPointerException.
        if (valueType.equals(this.value.getClass()))
            result = true;

        return result;
    }

    /**
     * 키 취득
     *
     * @return 키
     */
    public K getKey() {
        return key;
    }

    /**
     * 값 취득
     *
     * @return 값
     */
    public V getValue() {
        return value;
    }

    /**
     * 값 설정(체크 없음)
     *
     * @param value 설정되는 값(Object 형식)
     */
    public void setValueUnchecked(Object value) {
        // The cast is unchecked, so a wrong type is not caught here. It surfaces as a
        // ClassCastException where the value is later read as V.
        this.value = (V) value;
    }

    /**
     * 값 설정
     *
     * @param value 설정되는 값
     */
    public void setValue(V value) {
        this.value = value;
    }
}
