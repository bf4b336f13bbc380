/*
 * Carries selectPage and selectCount integers, both 0 until set; no range is enforced here.
 */
package app.model2;

import app.util.KeyValue;

public class PagingRequest extends ReflectiveModel {
	public KeyValue<String, Integer> selectPage = new KeyValue<String, Integer>("selectPage", 0);
	public KeyValue<String, Integer> selectCount = new KeyValue<String, Integer>("selectCount", 0);
}
