/*
 * Turns an action list and its metadata into one JSON string of the form {"metadata": ...,
 * "actionlist": [...]}. Each action becomes an object holding its name under "action" plus one key
 * per entry. MoaParameter values are replaced by their encode() result, and collections become
 * arrays through encodeCollection, which recurses into nested collections.
 */
package com.aviary.android.feather.library.moa;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for encoding a valid JSON file from a {@link MoaActionList} and {@link MoaMetadata} objects
 * 
 */
public final class JSONWriter {

	/**
	 * Interface for objects which can be encoded as {@link JSONObject}.
	 */
	public interface JSONEncode {
		public JSONObject encode() throws JSONException;
	}

	private static final Object mutex = new Object();

	public static String encode( MoaActionList actions, MoaMetadata metadata ) throws JSONException {

		JSONObject root = new JSONObject();
		JSONArray list = new JSONArray();

		// The lock is static, so concurrent encode calls walk their action lists one at a time.
		// Metadata is encoded after the lock is released.
		synchronized ( mutex ) {

			for ( MoaAction action : actions ) {
				JSONObject jaction = new JSONObject();
				// accumulate turns a repeated key into an array, so an entry that is also named
				// "action" would end up in an array alongside the name.
				jaction.accumulate( "action", action.getName() );
				for ( Map.Entry<String, Object> entry : action.entrySet() ) {
					if ( entry.getValue() instanceof MoaParameter ) {
						jaction.accumulate( entry.getKey(), ( (MoaParameter<?>) entry.getValue() ).encode() );
					} else if ( entry.getValue() instanceof Collection ) {
						JSONArray array = new JSONArray();
						encodeCollection( array, (Collection<?>) entry.getValue() );
						jaction.accumulate( entry.getKey(), array );
					} else {
						jaction.accumulate( entry.getKey(), entry.getValue() );
					}
				}
				list.put( jaction );
			}
		}

		root.put( "metadata", metadata.encode() );
		root.put( "actionlist", list );

		return root.toString();
	}

	static void encodeCollection( JSONArray array, Collection<?> collection ) {
		for ( Object obj : collection ) {
			if ( obj instanceof MoaParameter ) {
				array.put( ( (MoaParameter<?>) obj ).encode() );
			} else if ( obj instanceof Collection ) {
				JSONArray inner = new JSONArray();
				encodeCollection( inner, (Collection<?>) obj );
				array.put( inner );
			} else {
				array.put( obj );
			}
		}
	}

}
