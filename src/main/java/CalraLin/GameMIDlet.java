/*
 * Entry point that builds the main menu, options, game and high-score screens once and publishes
 * them in static fields, so any screen can reach the others and the Display through instance;
 * starting shows the splash screen first.
 */
package CalraLin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    static MainMenu mainMenu;
    private Splash splash = new Splash();
    static Options options;
    static GameScreen gameScreen;
    static HighScores highScores;

    public GameMIDlet() {
        instance = this;
        mainMenu = new MainMenu();
        options = new Options();
        gameScreen = new GameScreen();
        highScores = new HighScores();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(splash);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    static public void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
