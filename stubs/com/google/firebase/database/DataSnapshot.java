// Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): the value at a path
// when it was read. Values come back as the real one gives them: Map, List (for keys 0..n-1), String,
// Long, Double, Boolean, or null.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class DataSnapshot {
	private final String m_Key;
	private final Object m_Node;

	DataSnapshot(String key, Object node) {
		m_Key = key;
		m_Node = node;
	}

	public String getKey() {
		return m_Key;
	}

	public Object getValue() {
		return FirebaseDatabase.toPlain(m_Node);
	}

	/** Fails when the value is not of the type the indicator names. */
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> indicator) {
		Object value = getValue();
		if (value == null) return null;
		Type type = ((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
		if (type instanceof Class && !((Class<?>) type).isInstance(value))
			throw new IllegalStateException("Expected a " + ((Class<?>) type).getName() + " but got a " + value.getClass().getName());
		return (T) value;
	}
}
