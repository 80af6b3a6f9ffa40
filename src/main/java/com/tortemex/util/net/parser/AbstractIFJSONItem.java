package com.tortemex.util.net.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * An answer item filled by mapping rules: each rule names a public field (inherited ones too) and
 * a "/" path from the root of the answer (empty segments are ignored). Rules are added in
 * constructors, so a base class's rules come first. Element rules of an array field are relative
 * to each element; a field whose type is an item is filled by that type's own rules.
 */
public abstract class AbstractIFJSONItem implements Serializable {
    private static final long serialVersionUID = 6417432163224561307L;

    private transient List<Object[]> mRules = new ArrayList<Object[]>();

    protected void addMappingRuleField(String fieldName, String path) {
        mRules.add(new Object[] { fieldName, path, null });
    }

    protected void addMappingRuleArrayField(String fieldName, String path,
            Class<? extends AbstractIFJSONItem> elementClass) {
        mRules.add(new Object[] { fieldName, path, elementClass });
    }

    public void parse(String json) throws JSONException {
        parse(new JSONObject(json));
    }

    public void parse(JSONObject root) throws JSONException {
        for (Object[] rule : mRules) {
            Object value = root;
            for (String name : ((String) rule[1]).split("/")) {
                if (name.length() > 0) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
                }
            }
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            Field field = findField(this, (String) rule[0]);
            Class<?> elementClass = (Class<?>) rule[2];
            if (elementClass == null) {
                setValue(this, field, value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        AbstractIFJSONItem item = (AbstractIFJSONItem) newInstance(elementClass);
                        item.parse(array.getJSONObject(i));
                        list.add(item);
                    }
                }
                set(this, field, list);
            }
        }
    }

    static Field findField(Object target, String name) {
        try {
            return target.getClass().getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("no public field " + name + " in "
                    + target.getClass().getName());
        }
    }

    /** Sets a value read from the answer, coerced to the field's type; a value that does not fit is skipped. */
    static void setValue(Object target, Field field, Object value) throws JSONException {
        Class<?> type = field.getType();
        try {
            if (type == String.class) {
                set(target, field, value.toString());
            } else if (type == int.class || type == Integer.class) {
                set(target, field, value instanceof Number ? ((Number) value).intValue()
                        : Integer.parseInt(value.toString().trim()));
            } else if (type == long.class || type == Long.class) {
                set(target, field, value instanceof Number ? ((Number) value).longValue()
                        : Long.parseLong(value.toString().trim()));
            } else if (type == double.class || type == Double.class) {
                set(target, field, value instanceof Number ? ((Number) value).doubleValue()
                        : Double.parseDouble(value.toString().trim()));
            } else if (type == boolean.class || type == Boolean.class) {
                String text = value.toString().trim();
                set(target, field, "true".equals(text) || "1".equals(text));
            } else if (AbstractIFJSONItem.class.isAssignableFrom(type) && value instanceof JSONObject) {
                AbstractIFJSONItem item = (AbstractIFJSONItem) newInstance(type);
                item.parse((JSONObject) value);
                set(target, field, item);
            }
        } catch (NumberFormatException e) {
            // not a number: the field keeps its value
        }
    }

    static void set(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object newInstance(Class<?> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
    }
}
