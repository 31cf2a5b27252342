/*
 * Holds a Context for a WebView script bridge. Its one @JavascriptInterface method takes two
 * strings from page script and ignores them.
 */
package com.welmemex;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class DefaultJavascriptCallback implements JSJavascriptCallback {
  Context context;

  DefaultJavascriptCallback(Context context)
  {
    this.context = context;
  }

  @JavascriptInterface
  public final void setSmething(String first, String second)
  {
  }
}
