package com.welmemex;

import android.app.ListActivity;

public abstract class FashionBasePagerActivity extends ListActivity {
	
	/**
	 * Starts true; nothing in this class changes it.
	 */
	protected boolean enabled = true;
}
