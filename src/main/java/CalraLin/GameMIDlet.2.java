package CalraLin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    static MainMenu mainMenu;
    private Splash splash=new Splash();
    static Options options;
    static GameScreen gameScreen;
    static HighScores highScores;

    /**
     * All screens are built here and kept in statics, so other classes reach them through
     * GameMIDlet and instance must be set first.
     */
    public GameMIDlet() {
        instance = this;
        mainMenu  = new MainMenu();
        options = new Options();
        gameScreen = new GameScreen();
        highScores = new HighScores();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(splash);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * instance is cleared last because destroyApp and notifyDestroyed are called through it.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
