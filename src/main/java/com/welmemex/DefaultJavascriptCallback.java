package com.welmemex;

import android.content.Context;

public final class DefaultJavascriptCallback implements JSJavascriptCallback {
  Context context;

  DefaultJavascriptCallback(Context context)
  {
    this.context = context;
  }

  public final void setSmething(String first, String second)
  {
  }
}
