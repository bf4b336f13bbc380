/*
 * Base for models whose public KeyValue fields are converted to and from ParamMap by reflection,
 * using each KeyValue's key as the parameter name. loadFrom fills fields from a map and hands list
 * fields to loadList; toParams and toParamList do the reverse; toString prints the fields. Only
 * public fields declared exactly as KeyValue take part, with values of type String, Integer,
 * Double, Long, BigDecimal, Boolean or a list. Field order follows Class.getFields, which
 * guarantees no order.
 */
package app.model2;

import app.model.PageSection;
import app.util.KeyValue;
import app.util.log.ExceptionFormatter;
import app.util.param.ParamList;
import app.util.param.ParamMap;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReflectiveModel {

	/**
	 * Overwrites a field only when params holds a non-null entry for its key, so absent keys keep
	 * their initialiser defaults. Value types are tested in a fixed order, and a field of any
	 * other type is left untouched.
	 */
	public void loadFrom(ParamMap params) throws IllegalAccessException, InstantiationException {
		Field[] fields = getClass().getFields();
		for (int i = 0; i < fields.length; ++i) {
			if (fields[i].getType().equals(KeyValue.class)) {
				KeyValue<String, Object> field = (KeyValue) fields[i].get(this);
				if (params.get(field.getKey()) != null) {
					// A BigDecimal is parsed from its string form, so a non-numeric value throws
					// NumberFormatException out of this method.
					if (field.isValueOfType(String.class))
						field.setValueUnchecked(params.getString(field.getKey(), ""));
					else if (field.isValueOfType(Integer.class))
						field.setValueUnchecked(params.getInt(field.getKey(), 0));
					else if (field.isValueOfType(Double.class))
						field.setValueUnchecked(params.getDouble(field.getKey(), 0.0));
					else if (field.isValueOfType(Long.class))
						field.setValueUnchecked(params.getLong(field.getKey(), 0L));
					else if (field.isValueOfType(BigDecimal.class))
						field.setValueUnchecked(new BigDecimal(params.getString(field.getKey(), "0")));
					else if (field.isValueOfType(Boolean.class))
						field.setValueUnchecked(params.getBoolean(field.getKey(), false));
					else if (field.isValueOfType(ArrayList.class)) {
						// item class is the element type of the list held by the KeyValue field
						Class itemClass = (Class) ((ParameterizedType) ((ParameterizedType) fields[i].getGenericType())
								.getActualTypeArguments()[1]).getActualTypeArguments()[0];
						// For faqList, the generic type KeyValue<String, ArrayList<FaqItem>> gives
						// ArrayList<FaqItem> at argument 1 and FaqItem inside it. Items are
						// appended to the list already held; nothing clears it first.
						loadList((List) field.getValue(), itemClass, params.get(field.getKey()).asList());
					}
				}
			}
		}
	}

	/**
	 * Creates one item per entry of paramList with itemClass's no-argument constructor, copies
	 * scalar KeyValue values from that entry by key and appends the item. Missing keys keep the
	 * item's defaults, and nested lists inside items are not read.
	 */
	public void loadList(List list, Class<?> itemClass, ParamList paramList) throws IllegalAccessException, InstantiationException {
		for (int i = 0; i < paramList.size(); ++i) {
			ParamMap listParams = paramList.get(i).asMap();
			Object item = itemClass.newInstance();
			Field[] fields = item.getClass().getFields();

			for (int j = 0; j < fields.length; ++j) {
				if (fields[j].getType().equals(KeyValue.class)) {
					KeyValue<String, Object> field = (KeyValue) fields[j].get(item);
					if (listParams.get(field.getKey()) != null) {
						if (field.isValueOfType(String.class))
							field.setValueUnchecked(listParams.getString(field.getKey(), ""));
						else if (field.isValueOfType(Integer.class))
							field.setValueUnchecked(listParams.getInt(field.getKey(), 0));
						else if (field.isValueOfType(Double.class))
							field.setValueUnchecked(listParams.getDouble(field.getKey(), 0.0));
						else if (field.isValueOfType(Long.class))
							field.setValueUnchecked(listParams.getLong(field.getKey(), 0L));
						else if (field.isValueOfType(BigDecimal.class))
							field.setValueUnchecked(new BigDecimal(listParams.getString(field.getKey(), "0")));
						else if (field.isValueOfType(Boolean.class))
							field.setValueUnchecked(listParams.getBoolean(field.getKey(), false));
					}
				}
			}

			list.add(item);
		}
	}

	/**
	 * Writes every KeyValue field into a new ParamMap under its key using the typed putter.
	 * BigDecimal goes in as its string, which loadFrom parses back.
	 */
	public ParamMap toParams() throws IllegalAccessException {
		ParamMap params = new ParamMap();
		Field[] fields = getClass().getFields();

		for (int i = 0; i < fields.length; ++i) {
			if (fields[i].getType().equals(KeyValue.class)) {
				KeyValue<String, Object> field = (KeyValue) fields[i].get(this);

				if (field.isValueOfType(String.class))
					params.putString(field.getKey(), (String) field.getValue());
				else if (field.isValueOfType(Integer.class))
					params.putInt(field.getKey(), (Integer) field.getValue());
				else if (field.isValueOfType(Double.class))
					params.putDouble(field.getKey(), (Double) field.getValue());
				else if (field.isValueOfType(Long.class))
					params.putLong(field.getKey(), (Long) field.getValue());
				else if (field.isValueOfType(BigDecimal.class))
					params.putString(field.getKey(), ((BigDecimal) field.getValue()).toString());
				else if (field.isValueOfType(Boolean.class))
					params.putBoolean(field.getKey(), (Boolean) field.getValue());
				else if (field.isValueOfType(List.class)) {
					// A list field goes under the PageSection.LIST key rather than its own key,
					// with its items converted by toParamList.
					params.putList(PageSection.LIST.getKey(), toParamList((List) field.getValue()));
				}
			}
		}

		return params;
	}

	/**
	 * Converts each element to a ParamMap of its scalar KeyValue fields, using field lists taken
	 * from the first element's class. An element of another class makes Field.get throw
	 * IllegalArgumentException, and an empty list yields an empty ParamList.
	 */
	public ParamList toParamList(List<?> list) throws IllegalAccessException {
		ParamList paramList = new ParamList();
		if (list.size() > 0) {
			Field[] fields = list.get(0).getClass().getFields();
			for (int i = 0; i < list.size(); ++i) {
				ParamMap params = new ParamMap();
				for (int j = 0; j < fields.length; ++j) {
					if (fields[j].getType().equals(KeyValue.class)) {
						KeyValue<String, Object> field = (KeyValue) fields[j].get(list.get(i));

						if (field.isValueOfType(String.class))
							params.putString(field.getKey(), (String) field.getValue());
						else if (field.isValueOfType(Integer.class))
							params.putInt(field.getKey(), (Integer) field.getValue());
						else if (field.isValueOfType(Double.class))
							params.putDouble(field.getKey(), (Double) field.getValue());
						else if (field.isValueOfType(Long.class))
							params.putLong(field.getKey(), (Long) field.getValue());
						else if (field.isValueOfType(BigDecimal.class))
							params.putString(field.getKey(), ((BigDecimal) field.getValue()).toString());
						else if (field.isValueOfType(Boolean.class))
							params.putBoolean(field.getKey(), (Boolean) field.getValue());
					}
				}
				paramList.add(params);
			}
		}

		return paramList;
	}

	/**
	 * Prints each KeyValue as [key=value] between start and end lines naming the class. Any
	 * exception raised during reflection returns its formatted text instead.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		try {
			Field[] fields = getClass().getFields();
			sb.append(String.format("== %s Data Start ==\n", getClass().getName()));
			for (int i = 0; i < fields.length; ++i) {
				if (fields[i].getType().equals(KeyValue.class)) {
					KeyValue<String, Object> field = (KeyValue) fields[i].get(this);
					// password fields are left out
					if (field.getKey().toLowerCase().indexOf("pwd") < 0)
						sb.append(String.format("[%s=%s]", field.getKey(), field.getValue()));
				}
			}
			sb.append(String.format("\n== %s Data End ==\n", getClass().getName()));
			return sb.toString();
		} catch (Exception e) {
			return ExceptionFormatter.format(e);
		}
	}

}
