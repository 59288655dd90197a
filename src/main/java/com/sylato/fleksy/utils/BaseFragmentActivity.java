/*
 * Support-library FragmentActivity version of BaseActivity: finish uses left-sliding animations on
 * small screens and right-sliding ones on larger screens.
 */
package com.sylato.fleksy.utils;

import android.support.v4.app.FragmentActivity;

import com.sylato.fleksy.amazon.keyboard.R;

public class BaseFragmentActivity extends FragmentActivity
{
  private final String logTag = "FLActivity4";
  private boolean animating = false;
  
  protected void onResume()
  {
    this.animating = false;
    super.onResume();
  }
  
  public void finish()
  {
    // Finishing first lets the overridePendingTransition call below apply to this exit.
    super.finish();
    getApplicationContext();
    if (DeviceUtils.isSmallScreen()) {
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }
}
