package com.aviary.android.feather.library.moa;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the image-editing library (outside code, written here from its callers): what a recorded
 * action list was made with, written beside it as "metadata".
 */
public class MoaMetadata implements JSONWriter.JSONEncode {

	@Override
	public JSONObject encode() throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "moaversion", Moa.getVersion() );
		json.put( "device", Build.MODEL );
		json.put( "os", Build.VERSION.RELEASE );
		return json;
	}
}
