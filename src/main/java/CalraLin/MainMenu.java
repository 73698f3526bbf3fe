/*
 * Implicit list serving as the start menu, where the selected index decides which screen is shown,
 * so the order of the append calls must match the switch cases. A Continue entry is appended at
 * index 6 when a saved game exists at start-up or when addContinue is called. It is removed when a
 * new game starts or the game is continued. The Help and About forms use this list as their
 * listener, so their Back commands return here.
 */
package CalraLin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    /**
     * Index of Continue, equal to the count of fixed entries appended before it.
     */
    static byte continueMenuItemNr = 6;

    /**
     * True while Continue refers to a game held in storage that still has to be loaded.
     */
    boolean savedGame=false;

    public MainMenu() {
        super("mobile Blocks",List.IMPLICIT);

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Exit",Command.EXIT,1));

        append("New game",null);
        append("High scores",null);
        append("Options",null);
        append("Redefine keys",null);
        append("Help",null);
        append("About",null);
        if(GameScreen.existsSavedGame()) {
            savedGame = true;
            addContinue();
        }
    }

    public void addContinue() {
        append("Continue",null);
        // Preselecting Continue makes resuming the default choice.
        setSelectedIndex(continueMenuItemNr,true);
    }

    /**
     * Turns off default keys, both in the stored options and in the Options checkbox, then opens
     * key capture, which returns to d after the fourth key. Options must already be built, since
     * defaultKeysChoice is created in its constructor.
     */
    public void redefineKeys(Displayable d) {
        Options.optDefaultKeys = false;
        Options.defaultKeysChoice.setSelectedIndex(0,false);
        Options.openStore();
        Options.saveOptions();
        Options.closeStore();
        Display.getDisplay(GameMIDlet.instance).setCurrent(new GetKey(d));
    }

    public void commandAction(Command command, Displayable displayable) {
        // These are separate tests rather than an else chain, so each command type is checked in
        // turn.
        if(command.getCommandType()==Command.EXIT)
            GameMIDlet.quitApp();
        if(command.getCommandType()==Command.BACK)
            Display.getDisplay(GameMIDlet.instance).setCurrent(this);
        if(command==List.SELECT_COMMAND)
            switch(this.getSelectedIndex()) { // the choices
                case 0 :
                    // A size above 6 means Continue is present; removing it leaves only the six
                    // fixed entries.
                    if(size()>continueMenuItemNr) {
                        delete(continueMenuItemNr);
                        setSelectedIndex(0,true);
                    }
                    Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameScreen);
                    GameMIDlet.gameScreen.startGame();
                    break;
                case 1 :
                    GameMIDlet.highScores.updateScores();
                    Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.highScores);
                    break;
                case 2 :
                    Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.options);
                    break;
                case 3:
                    redefineKeys(this);
                    break;
                case 4: {
                    Form help=new Form("Help");
                    help.append("Your aim is to put the falling blocks in the way they form full rows, which will dissappear.");
                    help.append("\n\n"+Options.currentKeys(true));
                    help.setCommandListener(this);
                    help.addCommand(new Command("Back",Command.BACK,1));
                    Display.getDisplay(GameMIDlet.instance).setCurrent(help);
                    break;
                }
                case 5: {
                    Form about=new Form("About");
                    String version = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                    about.append("mobile Blocks "+(version==null?"":version));
                    about.append("\n(c) 2002\nCopyrights by\nJohn Sample");
                    about.setCommandListener(this);
                    about.addCommand(new Command("Back",Command.BACK,1));
                    Display.getDisplay(GameMIDlet.instance).setCurrent(about);
                    break;
                }
                case 6 :
                    delete(continueMenuItemNr);
                    setSelectedIndex(0,true);
                    // When savedGame is true, the game resumes only if loadGame returns true.
                    // Otherwise loading is skipped and resumeGame runs directly.
                    if(!savedGame || GameMIDlet.gameScreen.loadGame()) { // if loaded ok
                        savedGame=false;
                        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.gameScreen);
                        GameMIDlet.gameScreen.resumeGame();
                    }
                    break;
            } // switch
    }

}
