package com.welronix.jellyflop_demobuynow.util;

import android.content.Context;
import android.os.PowerManager;

import com.welronix.system.ConcreteApplication;

public class Backlight {
  
  /**
   * Created once, when the class loads. While held, it keeps the screen bright. ON_AFTER_RELEASE
   * lets it stay lit briefly after release.
   */
  static PowerManager.WakeLock wl = ((PowerManager)ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Concrete Backlight Lock");
  
    public static void setAllowScreenDim(boolean allowedToDim) {
      if (!allowedToDim) {
        // The lock counts acquires, so it is taken only once and one release lets the screen dim.
        if (!wl.isHeld()) {
          wl.acquire();
        }
      } else {
        // Releasing an unheld wake lock throws, so check first.
        if (wl.isHeld()) {
          wl.release();
        }
      }
    }
    
}
