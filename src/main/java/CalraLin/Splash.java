/*
 * Shows a white screen with the splash image, when it loads, and schedules a SplashTask to run
 * 3000 ms after construction. On any key press it cancels that timer and shows the main menu.
 */
package CalraLin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Canvas implements CommandListener {
    private Image image;
    Timer timer;

    public Splash() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        try {
            image = Image.createImage("/CalraLin/splash.png");
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        setCommandListener(this);

        timer = new Timer();
        timer.schedule(new SplashTask(timer),3000);
    	 repaint();
    }

    public void commandAction(Command c, Displayable d) {
    }

    public static void back() {
        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
    }

    protected void keyPressed(int keyCode) {
        // Cancelling first discards the pending task, so it cannot run after the menu is already
        // showing.
        timer.cancel();
        back();
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0,0,getWidth(),getHeight());
        if(image != null) g.drawImage(this.image,0,0,g.TOP|g.LEFT);
    }
}
