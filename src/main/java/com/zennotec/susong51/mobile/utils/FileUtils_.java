/*
 * Keeps a single shared FileUtils instance bound to the application context, which init_ copies
 * into the inherited context field.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class FileUtils_ extends FileUtils {
  private static FileUtils_ instance_;
  private Context context_;

  private FileUtils_(Context context) {
    context_ = context;
    init_();
  }

  public void afterSetContentView_() {
    if (!(context_ instanceof Activity)) {
      return;
    }
  }

  public View findViewById(int id) {
    Activity activity_ = ((Activity) context_);
    return activity_.findViewById(id);
  }

  private void init_() {if (context_ instanceof Activity) {Activity activity_ = ((Activity) context_);
    }
    // Runs from the constructor, so the inherited field is set before getInstance_ hands out the
    // instance.
    context = context_;
  }

  /**
   * Created on the first call only; later calls return it unchanged, so their context argument is
   * not used.
   */
  public static FileUtils_ getInstance_(Context context) {
    if (instance_ == null) {
      instance_ = new FileUtils_(context.getApplicationContext());
    }
    return instance_;
  }

  public void rebind(Context context) {
  }
}
