/*
 * Options form whose static fields hold the game settings and the four custom key codes for the
 * rest of the program. Settings live in the "options" record store. Record 1 holds eight bytes,
 * one per boolean plus the two levels, and record 2 holds the four key codes as 32-bit ints.
 * saveOptions and readOptions need the store already open, so callers wrap them in openStore and
 * closeStore; saveKeys and readKeys open and close it themselves. The form copies its boxes and
 * gauges into the fields only when its OK command, of type BACK, is chosen.
 */
package CalraLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

public class Options extends Form implements CommandListener, ItemStateListener {

    /**
     * Key codes used when optDefaultKeys is false; set by the key capture screen and read back
     * from record 2.
     */
    static int keyLeft;
    static int keyRight;
    static int keyRotate;
    static int keyDrop;

    static boolean optSounds = false;
    static boolean optPreview = true;
    static boolean optDefaultKeys = true;
    static boolean optProgressive = true;
    static boolean optFullDrop = true;
    static boolean optRepeatKeys = false;
    /**
     * Gauge values from 0 to 4, each stored as a single byte.
     */
    static int startLevel=0;
    static int garbageLevel=0;

    static RecordStore optionsRS;

    static ChoiceGroup optionChoices;
    static ChoiceGroup defaultKeysChoice;
    static Gauge startLevelGauge;
    static Gauge garbageLevelGauge;

    public Options() {
        super("Options");

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the store if absent; a failure is only printed and leaves optionsRS unchanged.
     */
    protected static void openStore() {
        try { optionsRS = RecordStore.openRecordStore("options",true); } catch(Exception e) {e.printStackTrace();};
    }
    protected static void closeStore() {
        try { optionsRS.closeRecordStore(); } catch(Exception e) {e.printStackTrace();};
    }

    private void jbInit() throws Exception {
        setCommandListener(this);
        setItemStateListener(this);

        addCommand(new Command("OK",Command.BACK   ,1));

        // Stored values are read before the items are built, so the gauges and boxes start from
        // them.
        openStore();
        readOptions();
        closeStore();
        readKeys();

        optionChoices = new ChoiceGroup("",ChoiceGroup.MULTIPLE,new String[] {
            "Preview","Progressive","Full drop","Repeat keys"},null);
        append(optionChoices);
        defaultKeysChoice = new ChoiceGroup("",ChoiceGroup.MULTIPLE,new String[] {
            "Default keys"},null);
        append(defaultKeysChoice);
        // A maximum of 4 gives five levels, 0 to 4.
        startLevelGauge = new Gauge("Starting level",true,5-1,startLevel);
        append(startLevelGauge);
        garbageLevelGauge = new Gauge("Garbage level",true,5-1,garbageLevel);
        append(garbageLevelGauge);

        optionChoices.setSelectedFlags(new boolean[] {
            optPreview,optProgressive,optFullDrop,optRepeatKeys });
        defaultKeysChoice.setSelectedFlags(new boolean[] {
            optDefaultKeys });
    }

    public void commandAction(Command command, Displayable displayable) {
        // The Current keys form shares this listener. Its OK command (type CANCEL) returns to this
        // form, and Redefine (type OK) starts key capture, which comes back here.
        if(command.getCommandType()==Command.CANCEL)
            Display.getDisplay(GameMIDlet.instance).setCurrent(this);
        else if(command.getCommandType()==Command.OK)
            GameMIDlet.mainMenu.redefineKeys(this);
        else if(command.getCommandType()==Command.BACK) {
            // Index order must match the labels of optionChoices.
            optPreview   = optionChoices.isSelected(0);
            optDefaultKeys = defaultKeysChoice.isSelected(0);
            optProgressive  = optionChoices.isSelected(1);
            optFullDrop  = optionChoices.isSelected(2);
            optRepeatKeys = optionChoices.isSelected(3);
            startLevel = startLevelGauge.getValue();
            garbageLevel = garbageLevelGauge.getValue();
            openStore();
            saveOptions();
            closeStore();
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        }
    }

    public void itemStateChanged(Item item) {
        // Only unchecking opens the key list; checking the box again takes effect when this form's
        // OK saves it.
        if(item==defaultKeysChoice && !defaultKeysChoice.isSelected(0)) {
            Form ck = new Form("Current keys");
            // Cleared at once so that currentKeys lists the custom codes rather than the defaults.
            optDefaultKeys = false;
            ck.append(currentKeys(false));
            ck.addCommand(new Command("Redefine",Command.OK,1));
            ck.addCommand(new Command("OK",Command.CANCEL,2));
            ck.setCommandListener(this);
            Display.getDisplay(GameMIDlet.instance).setCurrent(ck);
        }
    }

    public static void saveOptions() {
        try {
            // Byte order must match readOptions: sounds, preview, default keys, progressive, full
            // drop, repeat keys, start level, garbage level.
            byte[] b = {optSounds ? (byte)1 : (byte)0,
                        optPreview ? (byte)1 : (byte)0,optDefaultKeys ? (byte)1 : (byte)0,
                        optProgressive ? (byte)1 : (byte)0,optFullDrop ? (byte)1 : (byte)0,optRepeatKeys ? (byte)1 : (byte)0,
                        (byte)startLevel,(byte)garbageLevel};
            // Record IDs in a new store start at 1, so the first addRecord creates record 1.
            if(optionsRS.getNumRecords()>0)
                optionsRS.setRecord(1,b,0,b.length);
            else
                optionsRS.addRecord(b,0,b.length);
        } catch(Exception e) { e.printStackTrace(); };
    }

    public static void saveKeys() {
        openStore();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(keyLeft);
            dos.writeInt(keyRight);
            dos.writeInt(keyRotate);
            dos.writeInt(keyDrop);
            byte[] b = baos.toByteArray();
            // With fewer than two records, saveOptions first makes sure record 1 exists, so the
            // key record is added as record 2.
            if(optionsRS.getNumRecords()>1)
                optionsRS.setRecord(2,b,0,b.length);
            else {
                saveOptions();
                optionsRS.addRecord(b,0,b.length);
            }
        } catch(Exception e) { e.printStackTrace(); };
        closeStore();
    }

    public static void readOptions() {
        try {
            // With an empty store the fields keep their current values, and any byte other than 1
            // reads as false.
            if(optionsRS.getNumRecords()>0)
            {
                byte[] b = optionsRS.getRecord(1);
                optSounds = b[0]==1;
                optPreview = b[1]==1;
                optDefaultKeys = b[2]==1;
                optProgressive = b[3]==1;
                optFullDrop = b[4]==1;
                optRepeatKeys = b[5]==1;
                startLevel = b[6];
                garbageLevel = b[7];
            }
        } catch(Exception e) { e.printStackTrace(); };
    }

    /**
     * Returns true only when record 2 was found and read. The store is closed on both paths.
     */
    public static boolean readKeys() {
        openStore();
        try {
            if(optionsRS.getNumRecords()>1)
            {
                byte[] b = optionsRS.getRecord(2);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                keyLeft = dis.readInt();
                keyRight = dis.readInt();
                keyRotate = dis.readInt();
                keyDrop = dis.readInt();
                closeStore();
                return true;
            }
        } catch(Exception e) { e.printStackTrace(); };
        closeStore();
        return false;
    }

    /**
     * Builds one line per action, key name first, and the prefix adds a heading line; needs
     * GameMIDlet.gameScreen to be set.
     */
    static String currentKeys(boolean prefix) {

        String left,right,rotate,drop;
        if(optDefaultKeys) {
            // default keys follow the rotated playfield
            left = GameMIDlet.gameScreen.getKeyName(GameMIDlet.gameScreen.getKeyCode(Canvas.UP));
            right = GameMIDlet.gameScreen.getKeyName(GameMIDlet.gameScreen.getKeyCode(Canvas.DOWN));
            // In default mode, rotate is always the 5 key, while the other three come from the
            // screen's game actions.
            rotate = GameMIDlet.gameScreen.getKeyName(Canvas.KEY_NUM5);
            drop = GameMIDlet.gameScreen.getKeyName(GameMIDlet.gameScreen.getKeyCode(Canvas.LEFT));
        } else {
            left = GameMIDlet.gameScreen.getKeyName(Options.keyLeft);
            right = GameMIDlet.gameScreen.getKeyName(Options.keyRight);
            rotate = GameMIDlet.gameScreen.getKeyName(Options.keyRotate);
            drop = GameMIDlet.gameScreen.getKeyName(Options.keyDrop);
        }

        return (prefix?"Current keys:\n":"")+
                           left+" - left\n"+
                           right+" - right\n"+
                           rotate+" - rotate\n"+
                           drop+" - drop";
    }

}
