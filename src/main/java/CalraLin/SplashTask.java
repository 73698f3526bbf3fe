package CalraLin;

import java.util.Timer;
import java.util.TimerTask;

class SplashTask
    extends TimerTask {
  private Timer timer;

  public SplashTask(Timer timer) {
    this.timer = timer;
  }

  /**
   * Runs once, on the timer thread, when the splash delay ends; then ends that thread.
   */
  public void run() {
    Splash.back();
    timer.cancel();
  }

}
