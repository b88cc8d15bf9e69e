/*
 * Helpers that show or dismiss a dialog only when it exists, its context is not a finishing
 * AppCompatActivity, and its visibility would actually change; any exception is swallowed.
 * setDialogWidth fixes the window width at 308 dp using dpToPx.
 */
package com.sec.free.vpn.util2;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class DialogUtils
{
  public static void dismissSafely(Dialog dialog)
  {
    if (dialog == null) {
      return;
    }
    try
    {
      Context context = dialog.getContext();
      // A finishing activity is skipped, because touching its window then can throw. Other context
      // types are not checked.
      if (((context instanceof AppCompatActivity)) && (((AppCompatActivity)context).isFinishing())) {
        return;
      }
      if (!dialog.isShowing()) {
        return;
      }
      dialog.dismiss();
      return;
    }
    catch (Throwable ignored) {}
  }
  
  public static void showSafely(Dialog dialog)
  {
    if (dialog == null) {
      return;
    }
    try
    {
      Context context = dialog.getContext();
      if (((context instanceof AppCompatActivity)) && (((AppCompatActivity)context).isFinishing())) {
        return;
      }
      if (dialog.isShowing()) {
        return;
      }
      dialog.show();
      return;
    }
    catch (Throwable ignored) {}
  }
  
  // 设置dialog宽度为308dp
  public static void setDialogWidth(AppCompatActivity activity, Dialog dialog) {
    WindowManager wm = activity.getWindowManager();
    Display d = wm.getDefaultDisplay();
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    // Only the width is changed; the other window attributes are written back unchanged.
    lp.width = dpToPx(activity,308);
    dialog.getWindow().setAttributes(lp);
  }
  
  public static int dpToPx(Context context , float dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 308 dp at density
    // 2.625 gives 808.5 + 0.5, which is 809 px.
    return (int) (dp * scale + 0.5f);
  }
}
