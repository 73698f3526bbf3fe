/*
 * Replays a held key by calling the game screen's keyPressed with the stored code, directly on the
 * timer thread.
 */
package CalraLin;

import java.util.TimerTask;

class KeyRepeatTask extends TimerTask {

    private GameScreen gs;
    public int kc;

    public KeyRepeatTask(GameScreen game,int keyCode) {
        gs = game;
        kc = keyCode;
    }

    public void run() {
        gs.keyPressed(kc);
    }

}
