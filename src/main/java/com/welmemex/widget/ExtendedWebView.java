/*
 * Adds no behaviour to WebView; the two constructors only pass through, so the view can be built
 * from code or from XML.
 */
package com.welmemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view in the trend detail page, one per page, placed in a ViewPager.
 */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
