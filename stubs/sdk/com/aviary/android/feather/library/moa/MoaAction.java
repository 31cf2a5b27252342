package com.aviary.android.feather.library.moa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of the image-editing library (outside code, written here from its callers): one named
 * engine action with its parameters, kept in the order they were set. A parameter is a
 * {@link MoaParameter}, a collection or a plain value.
 */
public class MoaAction implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private final String mName;
	private LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	MoaAction( String name ) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return mValues.entrySet();
	}

	public Object getValue( String key ) {
		return mValues.get( key );
	}

	/**
	 * A parameter object already stored under key takes the new value itself, so whoever holds it
	 * sees the change; anything else is stored as given.
	 */
	@SuppressWarnings ( "unchecked" )
	public void setValue( String key, Object value ) {
		Object current = mValues.get( key );
		if ( current instanceof MoaParameter && !( value instanceof MoaParameter ) ) {
			( (MoaParameter<Object>) current ).setValue( value );
		} else {
			mValues.put( key, value );
		}
	}

	/** Deep copy: parameters are cloned and collections copied. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		MoaAction action = (MoaAction) super.clone();
		action.mValues = new LinkedHashMap<String, Object>();
		for ( Map.Entry<String, Object> entry : mValues.entrySet() ) {
			Object value = entry.getValue();
			if ( value instanceof MoaParameter ) {
				value = ( (MoaParameter<?>) value ).clone();
			} else if ( value instanceof Collection ) {
				value = new ArrayList<Object>( (Collection<?>) value );
			}
			action.mValues.put( entry.getKey(), value );
		}
		return action;
	}
}
