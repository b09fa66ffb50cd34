/*
 * Base preference fragment whose only addition is a shortcut that lets subclasses look up string
 * resources by id.
 */
package com.alvinix.cisme.applock.uilib.base;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class BasePreferenceFragment extends PreferenceFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  protected final String getResourceString(int stringId) {
    return getResources().getString(stringId);
  }
}
