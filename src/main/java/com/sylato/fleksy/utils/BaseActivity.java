/*
 * Base activity whose finish plays a slide animation chosen by screen size: left-sliding on small
 * screens, right-sliding elsewhere.
 */
package com.sylato.fleksy.utils;

import android.app.Activity;

import com.sylato.fleksy.amazon.keyboard.R;

public class BaseActivity extends Activity
{
  private final String logTag = "FLActivity";
  private boolean animating = false;
  
  protected void onResume()
  {
    this.animating = false;
    super.onResume();
  }
  
  public void finish()
  {
    // overridePendingTransition has to follow finish to replace the default exit animation.
    super.finish();

    if (DeviceUtils.isSmallScreen()) {
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }
}
