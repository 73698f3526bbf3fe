/*
 * Full-screen prompt that records four key codes into Options, one per press. After the last press
 * it saves them and switches to the screen given at construction. paint shows the action for the
 * current step and the key stored for it before this pass, so step indexes texts while the screen
 * is showing.
 */
package CalraLin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class GetKey extends Canvas {

    Displayable switchTo;
    int step=0;
    String texts[];

    public GetKey(Displayable d) {
        texts = new String[4];
        texts[0]="left"; texts[1]="right"; texts[2]="rotate"; texts[3]="drop";
        switchTo = d;
    }

    /**
     * Maps a step to the key stored before this capture began; any other step gives an empty
     * string.
     */
    protected String oldKey(int num) {
        switch(num) {
            case 0 : return getKeyName(Options.keyLeft);
            case 1 : return getKeyName(Options.keyRight);
            case 2 : return getKeyName(Options.keyRotate);
            case 3 : return getKeyName(Options.keyDrop);
            default : return "";
        }

    }

    /**
     * Each press is stored for the current step, in the order left, right, rotate, drop; after
     * the fourth the keys are saved and the screen closes.
     */
    protected void keyPressed(int keyCode) {
        switch(step) {
            case 0 : Options.keyLeft = keyCode; break;
            case 1 : Options.keyRight = keyCode; break;
            case 2 : Options.keyRotate = keyCode; break;
            case 3 : Options.keyDrop = keyCode; break;
        }

        step++;
        // There are four actions, so the fourth press (step becomes 4) saves the keys and leaves.
        // Earlier presses repaint to show the next prompt.
        if(step>=texts.length) {
            Options.saveKeys();
            Display.getDisplay(GameMIDlet.instance).setCurrent(switchTo);
        } else
            repaint();
    }

    public void paint(Graphics g) {
        int lineHeight=g.getFont().getHeight();
        g.setColor(0xffffff);

        g.fillRect(0,0,getWidth(),getHeight());

        g.setColor(0x000000);
        g.drawString("Press key for:",0,0,g.TOP | g.LEFT);
        g.drawString(texts[step],getWidth()/2,lineHeight+4,g.TOP | g.HCENTER);
        g.drawString("Old key was <"+oldKey(step)+">",0,getHeight()-lineHeight,g.TOP | g.LEFT);

    }

}
