/*
 * On each timer tick, queues the game screen through callSerially, so its run executes on the UI
 * event thread instead of the timer thread.
 */
package CalraLin;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

class GameTimerTask extends TimerTask {

    private GameScreen scr;

    public GameTimerTask(GameScreen d) {
        scr = d;
    }

    public void run() {
        Display.getDisplay(GameMIDlet.instance).callSerially(scr);
    }

}
