/*
 * Tests reach the game through the static screens and options held by GameMIDlet, Options and
 * HighScores, and poll the display because screen changes land on the phone's event thread. setUp
 * launches the emulator only once per JVM, then puts the game options back to known values and
 * returns to the main menu before each test. Menu entries are chosen by index through select, and
 * place and fill write a piece or a row straight into GameScreen's fields before a key or run() is
 * sent. Record stores are not reset, so a stored game or table written by one test can be seen by
 * another.
 */
package CalraLin;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game on MicroEmulator's headless phone and drives its screens through GameMIDlet's
 * statics. Game steps are taken while holding the GameScreen's lock, so that the fall timer's
 * run() waits until the test has looked.
 */
public class GameTest {

    /**
     * Indexes into GameScreen.pieces: piece 3 is the 2x2 square in every turn, and piece 0 in turn
     * 0 lies flat in the second row of its box, upright in column 2 of the box in turn 1.
     */
    static final int O = 3, I = 0;

    static void start() throws Exception {
        // Polls for up to 100 x 50 ms, about five seconds, and returns quietly if the midlet or a
        // first screen never appears.
        Headless.main(new String[] {"--usesystemclassloader", "CalraLin.GameMIDlet"});
        for (int i = 0; i < 100 && (GameMIDlet.instance == null || current() == null); i++) Thread.sleep(50);
    }

    static Displayable current() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /**
     * setCurrent is handled on the phone's event thread: wait until d is shown, given as the
     * screen, its class or its title.
     */
    static Displayable await(Object d) throws Exception {
        for (int i = 0; i < 100 && !shows(d, current()); i++) Thread.sleep(50);
        return current();
    }

    static boolean shows(Object d, Displayable c) {
        // A class matches any instance and a string matches the title, with a null screen matching
        // no title; anything else must be the same object.
        if (d instanceof Class) return ((Class<?>) d).isInstance(c);
        return d instanceof String ? c != null && d.equals(c.getTitle()) : c == d;
    }

    static void select(int index) {
        MainMenu m = GameMIDlet.mainMenu;
        // Selecting and then firing SELECT_COMMAND acts as a tap on the entry; the tests use 0 for
        // a new game, 1 high scores, 2 options, 4 help, 5 about and 6 continue.
        m.setSelectedIndex(index, true);
        m.commandAction(List.SELECT_COMMAND, m);
    }

    static String text(Form f) {
        String s = "";
        // Each item is cast to StringItem, so a form holding any other kind of item throws
        // ClassCastException.
        for (int i = 0; i < f.size(); i++) s += ((StringItem) f.get(i)).getText();
        return s;
    }

    static void place(GameScreen g, int piece, int rot, int row, int col) {
        g.piece = piece;
        g.rot = rot;
        g.pieceRow = row;
        g.pieceCol = col;
    }

    static void fill(GameScreen g, int row, int gapCol) {
        // A gapCol outside 0 to 9 leaves the row with no gap.
        for (int x = 0; x < 10; x++) g.field[row][x] = (byte) (x == gapCol ? 0 : 1);
    }

    /** Drops an O piece into the floor row, full but for the piece's two cells. */
    static void clearOneRow(GameScreen g) {
        fill(g, 19, 3);
        g.field[19][4] = 0;
        // The square at column 3 covers columns 3 and 4; with full drop it rests at pieceRow 18,
        // fills row 19, and that row is removed, the square's upper half sliding down into row 19.
        place(g, O, 0, 0, 3);
        g.keyPressed(key(Canvas.LEFT));
    }

    static int key(int action) {
        // In default-key mode the field is turned, so UP moves left, DOWN moves right and LEFT
        // drops.
        return GameMIDlet.gameScreen.getKeyCode(action);
    }

    @Before
    public void setUp() throws Exception {
        if (GameMIDlet.instance == null) start();
        // Every test starts with default keys, preview, progressive levels and full drop on, no
        // key repeat, start level 0 and no garbage.
        Options.optPreview = Options.optDefaultKeys = Options.optProgressive = Options.optFullDrop = true;
        Options.optRepeatKeys = false;
        Options.startLevel = Options.garbageLevel = 0;
        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        await(GameMIDlet.mainMenu);
    }

    @Test
    public void startShowsSplashThenMenuOnKey() throws Exception {
        GameMIDlet.instance.startApp();
        Splash splash = (Splash) await(Splash.class);
        splash.keyPressed(Canvas.KEY_NUM1);
        assertSame(GameMIDlet.mainMenu, await(GameMIDlet.mainMenu));
        assertEquals("New game", GameMIDlet.mainMenu.getString(0));
    }

    @Test
    public void newGameMovesRotatesDropsAndClearsRows() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            select(0);
            assertEquals(3, g.pieceCol);
            g.keyPressed(key(Canvas.UP));
            assertEquals(2, g.pieceCol);
            g.keyPressed(key(Canvas.DOWN));
            g.keyPressed(key(Canvas.DOWN));
            assertEquals(4, g.pieceCol);
            g.keyPressed(Canvas.KEY_NUM5);
            assertEquals(1, g.rot);
            g.run();
            assertEquals(1, g.pieceRow);

            int next = g.next;
            // One row at level 0 scores 40 x (0 + 1) = 40; row 18 then moves down, so the square's
            // other two cells end in row 19 at columns 3 and 4 while column 0 is empty.
            clearOneRow(g);
            assertEquals(40, g.gameScore);
            assertEquals(1, g.rows);
            assertEquals(O + 1, g.field[19][3]);
            assertEquals(O + 1, g.field[19][4]);
            assertEquals(0, g.field[19][0]);
            assertEquals(next, g.piece);
            assertEquals(0, g.pieceRow);
        }
        // Once the lock is freed, the game screen must still be current, showing the game did not
        // end.
        assertSame(g, await(g));
    }

    @Test
    public void movesAndTurnsIntoWallOrHeapAreRefused() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            select(0);
            place(g, O, 0, 5, 0);
            g.keyPressed(key(Canvas.UP));
            // The square at column 0 can't go to column -1; next, moving right to column 1 would
            // cover cell 5,2, which has just been filled.
            assertEquals(0, g.pieceCol);
            g.field[5][2] = 1;
            g.keyPressed(key(Canvas.DOWN));
            assertEquals(0, g.pieceCol);
            place(g, I, 0, 5, 8);
            // Turn 1 puts the bar in box column 2, that is column 10, outside the field.
            g.keyPressed(Canvas.KEY_NUM5);
            assertEquals(0, g.rot);
            place(g, I, 0, 5, 3);
            // Standing upright at column 3, the bar would reach down to cell 8,5.
            g.field[8][5] = 1;
            g.keyPressed(Canvas.KEY_NUM5);
            assertEquals(0, g.rot);
        }
    }

    @Test
    public void fourRowsAtOnceScoreMoreAndCloseUp() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        Options.startLevel = 2;
        synchronized (g) {
            select(0);
            for (int y = 16; y < 20; y++) fill(g, y, 5);
            g.field[15][0] = 1;
            // Upright in turn 1 the bar fills column 5 of rows 16 to 19, removing four rows at
            // once: 1200 x (2 + 1) = 3600, and the cell at 15,0 moves four rows down to the floor.
            place(g, I, 1, 0, 3);
            g.keyPressed(key(Canvas.LEFT));
            assertEquals(1200 * 3, g.gameScore);
            assertEquals(1, g.field[19][0]);
            assertEquals(0, g.field[18][0]);
        }
    }

    @Test
    public void levelRisesEveryTenRowsOnlyWhenProgressive() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        for (int progressive = 0; progressive < 2; progressive++) {
            Options.optProgressive = progressive == 1;
            synchronized (g) {
                select(0);
                // From 9 rows one more makes 10, and 10/10 > 9/10 raises the level only when
                // progressive levels are on.
                g.rows = 9;
                clearOneRow(g);
                assertEquals(10, g.rows);
                assertEquals(progressive, g.level);
            }
        }
    }

    @Test
    public void garbageRowsEachKeepAGap() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        Options.garbageLevel = 4;
        synchronized (g) {
            select(0);
            for (int y = 0; y < 20; y++) {
                int gaps = 0;
                for (int x = 0; x < 10; x++) if (g.field[y][x] == 0) gaps++;
                // Level 4 gives 2 x 4 = 8 garbage rows, 12 to 19; random values of 0 may add gaps
                // beyond the one made sure of.
                assertTrue(y < 12 ? gaps == 10 : gaps >= 1);
            }
        }
    }

    @Test
    public void fullDropRestsAtOnceOtherwiseOneRow() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            Options.optFullDrop = false;
            select(0);
            place(g, O, 0, 0, 3);
            g.keyPressed(key(Canvas.LEFT));
            // Without full drop the key moves one row and the same piece stays in play.
            assertEquals(1, g.pieceRow);
            assertEquals(O, g.piece);
            Options.optFullDrop = true;
            g.keyPressed(key(Canvas.LEFT));
            // With full drop the square falls to the floor and settles, and the next piece starts
            // at row 0.
            assertEquals(0, g.pieceRow);
            assertEquals(O + 1, g.field[19][3]);
        }
    }

    @Test
    public void heldKeyRepeatsUntilReleased() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        Options.optRepeatKeys = true;
        synchronized (g) {
            select(0);
            place(g, O, 0, 0, 6);
            // The lock is let go before sleeping, so the repeat task, scheduled after 300 ms and
            // then every 100 ms, and the fall can run meanwhile.
            g.keyPressed(key(Canvas.UP));
        }
        Thread.sleep(700);
        g.keyReleased(key(Canvas.UP));
        Thread.sleep(100);
        int col = g.pieceCol;
        // From column 6, at least four moves must have happened by repetition after the first
        // press.
        assertTrue(col <= 2);
        Thread.sleep(300);
        // After release the column must not change any more.
        assertEquals(col, g.pieceCol);
    }

    @Test
    public void optionsAreSavedByOkAndReadBack() throws Exception {
        select(2);
        Options o = (Options) await(GameMIDlet.options);
        Options.optionChoices.setSelectedFlags(new boolean[] {false, false, true, true});
        Options.startLevelGauge.setValue(3);
        Options.garbageLevelGauge.setValue(2);
        o.commandAction(new Command("OK", Command.BACK, 1), o);
        await(GameMIDlet.mainMenu);
        // The statics are cleared first, so the checked values can only come from the record
        // store.
        Options.optPreview = Options.optFullDrop = Options.optProgressive = Options.optRepeatKeys = false;
        Options.startLevel = Options.garbageLevel = 0;
        Options.openStore();
        Options.readOptions();
        Options.closeStore();
        assertFalse(Options.optPreview || Options.optProgressive);
        assertTrue(Options.optFullDrop && Options.optRepeatKeys);
        assertEquals(3, Options.startLevel);
        assertEquals(2, Options.garbageLevel);
    }

    @Test
    public void redefinedKeysAreSavedReadBackAndMoveThePiece() throws Exception {
        select(2);
        Options o = (Options) await(GameMIDlet.options);
        Options.defaultKeysChoice.setSelectedIndex(0, false);
        o.itemStateChanged(Options.defaultKeysChoice);
        Form keys = (Form) await("Current keys");
        o.commandAction(new Command("Redefine", Command.OK, 1), keys);
        GetKey getKey = (GetKey) await(GetKey.class);
        for (int k = Canvas.KEY_NUM1; k <= Canvas.KEY_NUM4; k++) {
            getKey.keyPressed(k);
            // The pause lets each key be taken before the next is pressed.
            Thread.sleep(50);
        }
        assertSame(o, await(o));
        Options.keyLeft = Options.keyRight = Options.keyRotate = Options.keyDrop = 0;
        // A new Options reads the stored keys back into the statics just cleared.
        GameMIDlet.options = new Options();
        assertEquals(Canvas.KEY_NUM1, Options.keyLeft);
        assertEquals(Canvas.KEY_NUM4, Options.keyDrop);
        assertFalse(Options.optDefaultKeys);

        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            select(0);
            g.keyPressed(Canvas.KEY_NUM1);
            assertEquals(2, g.pieceCol);
            // With redefined keys, UP no longer moves the piece.
            g.keyPressed(key(Canvas.UP));
            assertEquals(2, g.pieceCol);
        }
    }

    @Test
    public void helpListsCurrentKeysAndAboutNamesTheGame() throws Exception {
        select(4);
        Form help = (Form) await("Help");
        assertTrue(text(help).endsWith(Options.currentKeys(true)));
        GameMIDlet.mainMenu.commandAction(new Command("Back", Command.BACK, 1), help);
        await(GameMIDlet.mainMenu);
        select(5);
        Form about = (Form) await("About");
        assertTrue(text(about).startsWith("mobile Blocks"));
    }

    @Test
    public void menuThenContinueGoesOnAndAStoredGameIsLoaded() throws Exception {
        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            select(0);
            g.gameScore = 1234;
            g.field[19][7] = 5;
        }
        // The command itself is ignored: any command stops the game, stores it and returns to the
        // menu with Continue added.
        g.commandAction(null, g);
        await(GameMIDlet.mainMenu);
        assertEquals("Continue", GameMIDlet.mainMenu.getString(6));
        assertTrue(GameScreen.existsSavedGame());
        select(6);
        assertSame(g, await(g));
        assertEquals(1234, g.gameScore);

        g.commandAction(null, g);
        await(GameMIDlet.mainMenu);
        g.gameScore = 0;
        g.field[19][7] = 0;
        // A MainMenu built afresh must offer Continue on its own, since a stored game exists, and
        // continuing loads the stored score and cell over the cleared ones.
        MainMenu atStart = new MainMenu();
        GameMIDlet.mainMenu = atStart;
        assertEquals("Continue", atStart.getString(6));
        select(6);
        assertSame(g, await(g));
        assertEquals(1234, g.gameScore);
        assertEquals(5, g.field[19][7]);
    }

    @Test
    public void gameOverWithATopTenScoreAsksTheName() throws Exception {
        HighScores h = GameMIDlet.highScores;
        for (int i = 0; i < 10; i++) {
            HighScores.scores[i] = 0;
            HighScores.names[i] = "";
        }
        GameScreen g = GameMIDlet.gameScreen;
        synchronized (g) {
            select(0);
            g.commandAction(null, g);
            select(6);
            // The square settles on row 2 at rows 0 and 1, row 2 stays open at column 9, and the
            // next piece at row 0, column 3 overlaps it, ending the game.
            fill(g, 2, 9);
            place(g, O, 0, 0, 3);
            g.gameScore = 500;
            g.run();
        }
        assertFalse(GameScreen.existsSavedGame());
        // The name form has an empty title.
        Form name = (Form) await("");
        ((TextField) name.get(0)).setString("Ann");
        h.commandAction(new Command("OK", Command.SCREEN, 1), name);
        await(GameMIDlet.mainMenu);
        HighScores.scores[0] = 0;
        h.openStore();
        HighScores.readHighScores();
        h.closeStore();
        assertEquals(500, HighScores.scores[0]);
        assertEquals("Ann", HighScores.names[0]);
        select(1);
        assertTrue(text((Form) await(h)).contains("Ann [500]"));

        GameMIDlet.mainMenu.commandAction(new Command("Back", Command.BACK, 1), h);
        await(GameMIDlet.mainMenu);
        synchronized (g) {
            select(0);
            fill(g, 2, 9);
            place(g, O, 0, 0, 3);
            g.gameScore = 0;
            // Here the game ends with a score of 0, and the test expects that to go straight back
            // to the main menu.
            g.run();
        }
        Thread.sleep(300);
        assertSame(GameMIDlet.mainMenu, current());
    }

    @Test
    public void addScoreKeepsTheOrderAndDropsTheTenth() {
        for (int i = 0; i < 10; i++) {
            HighScores.scores[i] = 1000 - 100 * i;
            HighScores.names[i] = "p" + i;
        }
        // 550 goes in after 600 at place 5, lower scores shift down one, and p9 drops out.
        GameMIDlet.highScores.addScore(550, "new");
        assertEquals(600, HighScores.scores[4]);
        assertEquals("new", HighScores.names[5]);
        assertEquals(500, HighScores.scores[6]);
        assertEquals("p8", HighScores.names[9]);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameMIDlet midlet = GameMIDlet.instance;
        GameMIDlet.mainMenu.commandAction(new Command("Exit", Command.EXIT, 1), GameMIDlet.mainMenu);
        assertNull(GameMIDlet.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        // The emulator is started again so that tests run after this one still find a midlet.
        start();
    }
}
