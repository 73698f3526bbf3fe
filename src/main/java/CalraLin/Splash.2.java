package CalraLin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a splash image for three seconds, then returns to the main menu; any key returns early.
 */
public class Splash
    extends Canvas
    implements CommandListener {

  private Image splashImage;
  Timer timer;

  public Splash() {
    // initialize the application
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // get the image
    try {
      // If loading fails the image stays null and paint shows only a white screen.
      splashImage = Image.createImage("/CalraLin/splash.png");
    }
    catch (Exception e) {
      e.printStackTrace();
      splashImage = null;
    }

    // respond to command events
    this.setCommandListener(this);

    // create and start timer
    timer = new Timer();
    // Single run after 3000 ms; the task calls back() on the timer thread.
    timer.schedule(new SplashTask(), 3000);
    repaint();
  }

  public void commandAction(Command c, Displayable d) {
  }

  // code shared by timer task and key press handler
  public static void back() {
    Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
  }

  // respond to ANY key - go back to main menu;
  // make sure timer gets stopped
  protected void keyPressed(int keycode) {
    // Cancelling keeps the pending task from calling back() a second time after the key press.
    timer.cancel();
    back();
  }

  // paint the screen
  protected void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    // Clears to white first so areas the image doesn't cover aren't left unpainted.
    g.fillRect(0, 0, this.getWidth(), this.getHeight());

    // draw splash if available
    if (this.splashImage != null) {
      g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

}
