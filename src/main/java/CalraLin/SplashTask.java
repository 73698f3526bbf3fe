package CalraLin;

import java.util.TimerTask;

class SplashTask
    extends TimerTask {
  public SplashTask() {
  }

  /**
   * Runs once, on the timer thread, when the splash delay ends.
   */
  public void run() {
    Splash.back();
  }

}
