/*
 * Generated subclass that injects the preferences, the data cleaner and the login cache before the
 * base onCreate.
 */
package com.zennotec.susong51.mobile;

import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.utils.ConfigPrefs_;
import com.zennotec.susong51.mobile.utils.DataCleanManager_;

public final class Susong51Application_ extends Susong51Application {
  private void init_() {
    configPrefs = new ConfigPrefs_(this);
    dataCleanManager = DataCleanManager_.getInstance_(this);
    loginCache = LoginCache_.getInstance_(this);
  }

  @Override
  public void onCreate() {
    // The injection must come first, because super.onCreate reads configPrefs and loginCache
    // immediately.
    init_();
    super.onCreate();
  }

}
