/*
 * Holds a parse result: either a single payload, or an empty Bundle and list for a parser to fill.
 */
package com.welmemex.httpoperation;

import android.os.Bundle;

import java.util.ArrayList;

public final class OperationResult {
	public Object payload;
	public Bundle data;
	public ArrayList<?>items;
	
	public OperationResult(Object payload) {
		this.payload = payload;
	}
	
	public OperationResult() {
		data = new Bundle();
		items = new ArrayList<Object>();
	}
}
