/*
 * Abstract base for pager activities, giving subclasses a protected enabled flag that starts true.
 */
package com.welmemex;

import android.app.Activity;

public abstract class FashionBasePagerActivity extends Activity {
	
	protected boolean enabled = true;
}
