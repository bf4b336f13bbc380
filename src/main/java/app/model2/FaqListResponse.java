/*
 * Response holding a list of FAQ entries, each with faqIdx, title, question, answer and regDate.
 */
package app.model2;

import app.util.KeyValue;

import java.util.ArrayList;

public class FaqListResponse extends ReflectiveModel {
	public static class FaqItem extends ReflectiveModel {
		public KeyValue<String, Integer> faqIdx = new KeyValue<String, Integer>("faqIdx", 0);
		public KeyValue<String, String> title = new KeyValue<String, String>("title", "");
		public KeyValue<String, String> question = new KeyValue<String, String>("question", "");
		public KeyValue<String, String> answer = new KeyValue<String, String>("answer", "");
		public KeyValue<String, String> regDate = new KeyValue<String, String>("regDate", "");
	}

	/**
	 * The declared generic type, not the raw constructor call, is what lets loadFrom find FaqItem
	 * as the element class and fill this list.
	 */
	public KeyValue<String, ArrayList<FaqItem>> faqList = new KeyValue("faqList", new ArrayList<FaqItem>());
}
