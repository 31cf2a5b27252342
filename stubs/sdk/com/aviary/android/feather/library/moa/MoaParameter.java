package com.aviary.android.feather.library.moa;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Part of the image-editing library (outside code, written here from its callers): a typed value
 * of a {@link MoaAction}, encoded into the action list JSON by {@link #encode()}.
 */
public abstract class MoaParameter<T> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected T value;

	public MoaParameter() {}

	public void setValue( T value ) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	/** The value as it is written into the JSON. */
	public abstract Object encode();

	@Override
	public abstract Object clone();

	/** Reads the value stored under label. */
	abstract T parseValue( JSONObject value, String label );
}
