package CalraLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game: a field of 20 rows by 10 columns, drawn turned a quarter. Row 19 is the floor, at the
 * screen's left edge; column 0 is the player's left, at the screen's top.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener {

    /**
     * The seven pieces, four turns each, as 4x4 masks: bit 0x8000>>(row*4+col) is a cell.
     */
    static int pieces[][] = {
            {0x0F00,0x2222,0x00F0,0x4444}, {0x44C0,0x8E00,0x6440,0x0E20},
            {0x4460,0x0E80,0xC440,0x2E00}, {0xCC00,0xCC00,0xCC00,0xCC00},
            {0x06C0,0x8C40,0x6C00,0x4620}, {0x0E40,0x4C40,0x4E00,0x4640},
            {0x0C60,0x4C80,0xC600,0x2640}};
    /**
     * Indexed by piece; a field cell holding v is drawn in colors[v-1].
     */
    static int colors[] = {0x00c0c0,0x0000ff,0xff8000,0xc0c000,0x00c000,0x800080,0xff0000};
    /**
     * Points for 0-4 rows removed at once; multiplied by level+1.
     */
    static int rowScores[] = {0,40,100,300,1200};

    /**
     * Indexed [row][col]; 0 is empty, 1 to 7 is a piece index plus one.
     */
    byte field[][] = new byte[20][10];
    /**
     * pieceRow and pieceCol place the top left corner of the piece's 4x4 mask.
     */
    int piece, rot, pieceRow, pieceCol, next;
    int gameScore, level, rows;

    Random rnd = new Random();
    Timer timer;
    GameTimerTask fallTask;
    KeyRepeatTask repeatTask;

    public GameScreen() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Menu",Command.BACK,1));
        timer = new Timer();
    }

    private int random(int n) {
        // The shift clears the sign bit, so the remainder is always 0 to n-1.
        return (rnd.nextInt()>>>1)%n;
    }

    void startGame() {
        field = new byte[20][10];
        // Garbage rows at the floor: random cells, then one gap made sure of.
        for(int y=20-2*Options.garbageLevel;y<20;y++) {
            // garbageLevel g fills the lowest 2g rows, so 4 gives rows 12 to 19. Values 0 to 7
            // leave about one cell in eight empty, and the rest are drawn as colors 0 to 6.
            for(int x=0;x<10;x++) field[y][x] = (byte)random(8);
            field[y][random(10)] = 0;
        }
        gameScore = 0;
        rows = 0;
        level = Options.startLevel;
        next = random(7);
        newPiece();
        resumeGame();
    }

    /**
     * (Re)starts the fall, with a shorter period at a higher level.
     */
    void resumeGame() {
        // The old task is cancelled first, so a level rise doesn't leave two tasks making the
        // piece fall.
        if(fallTask!=null) fallTask.cancel();
        fallTask = new GameTimerTask(this);
        // Level 0 falls every 1000 ms and level 5 every 500 ms; from level 9 on, the 100 ms floor
        // holds.
        int period = Math.max(100,1000-100*level);
        timer.schedule(fallTask,period,period);
        repaint();
    }

    private void stopGame() {
        // A null fallTask marks the game as not running, and run, keyPressed and commandAction all
        // test it. Callers must make sure it is set.
        fallTask.cancel();
        fallTask = null;
        // Cancels any key repeat; the key code is not looked at.
        keyReleased(0);
    }

    static boolean existsSavedGame() {
        try {
            // Any failure, such as no store yet, counts as no saved game.
            RecordStore rs = RecordStore.openRecordStore("game",false);
            boolean b = rs.getNumRecords()>0;
            rs.closeRecordStore();
            return b;
        } catch(Exception e) { return false; }
    }

    boolean loadGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("game",false);
            // Record 1 holds the whole game in the order commandAction writes it: 20 rows of 10
            // bytes, then eight ints.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            // Rows are read into the present arrays, so a failure part way leaves them partly
            // overwritten.
            for(int y=0;y<20;y++) dis.readFully(field[y]);
            piece = dis.readInt();
            rot = dis.readInt();
            pieceRow = dis.readInt();
            pieceCol = dis.readInt();
            next = dis.readInt();
            gameScore = dis.readInt();
            level = dis.readInt();
            rows = dis.readInt();
            return true;
        } catch(Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * "Menu": the game is stopped and stored, to be taken up again with "Continue".
     */
    public synchronized void commandAction(Command c, Displayable d) {
        // This acts only while the game runs; a second Menu during the pause does nothing.
        if(fallTask==null) return;
        stopGame();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for(int y=0;y<20;y++) dos.write(field[y]);
            dos.writeInt(piece);
            dos.writeInt(rot);
            dos.writeInt(pieceRow);
            dos.writeInt(pieceCol);
            dos.writeInt(next);
            dos.writeInt(gameScore);
            dos.writeInt(level);
            dos.writeInt(rows);
            byte[] b = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("game",true);
            // Record 1 is rewritten if present; in a new store, the first record added gets id 1.
            if(rs.getNumRecords()>0)
                rs.setRecord(1,b,0,b.length);
            else
                rs.addRecord(b,0,b.length);
            rs.closeRecordStore();
        } catch(Exception e) { e.printStackTrace(); }
        GameMIDlet.mainMenu.addContinue();
        Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
    }

    private boolean fits(int r,int row,int col) {
        for(int i=0;i<16;i++)
            if((pieces[piece][r] & (0x8000>>i)) != 0) {
                int y=row+i/4, x=col+i%4;
                // Walls and the floor are tested before field is indexed.
                if(x<0 || x>9 || y>19 || field[y][x]!=0) return false;
            }
        return true;
    }

    private void move(int r,int row,int col) {
        // A refused move or turn leaves the piece as it was; a turn doesn't try shifted places.
        if(fits(r,row,col)) {
            rot = r;
            pieceRow = row;
            pieceCol = col;
        }
    }

    /**
     * A new piece that can't come in ends the game.
     */
    private void newPiece() {
        piece = next;
        next = random(7);
        rot = 0;
        pieceRow = 0;
        pieceCol = 3;
        // The game ends only when the spawn place at row 0, column 3 is blocked.
        if(fits(rot,pieceRow,pieceCol)) return;
        stopGame();
        // The stored game is removed, so Continue can't bring back a lost game.
        try { RecordStore.deleteRecordStore("game"); } catch(Exception e) {}
        if(GameMIDlet.highScores.checkScore(gameScore))
            GameMIDlet.highScores.getName();
        else
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
    }

    /**
     * Moves the piece one row down; one that can't fall settles, full rows are removed and the
     * next piece comes in, and false is returned.
     */
    private boolean down() {
        if(fits(rot,pieceRow+1,pieceCol)) {
            pieceRow++;
            return true;
        }
        // The piece is written as piece+1, so 0 stays empty.
        for(int i=0;i<16;i++)
            if((pieces[piece][rot] & (0x8000>>i)) != 0)
                field[pieceRow+i/4][pieceCol+i%4] = (byte)(piece+1);
        int n=0;
        // The scan goes downwards. After row y is removed, the rows above, already seen, move down
        // one, and row y+1 is still unseen.
        for(int y=0;y<20;y++) {
            int x=0;
            while(x<10 && field[y][x]!=0) x++;
            if(x==10) {
                // Row arrays are moved by reference, and a new empty row goes on top.
                for(int k=y;k>0;k--) field[k] = field[k-1];
                field[0] = new byte[10];
                n++;
            }
        }
        // rowScores has entries for 0 to 4 rows. Four rows at level 2 give 1200*3 = 3600.
        gameScore += rowScores[n]*(level+1);
        rows += n;
        // The level rises when rows passes a multiple of ten, as from 9 to 10 or from 8 to 12.
        if(Options.optProgressive && rows/10 > (rows-n)/10) {
            level++;
            resumeGame();
        }
        // newPiece may end the game; returning false still ends a full drop.
        newPiece();
        return false;
    }

    /**
     * One step of the fall, run serially by the display from GameTimerTask.
     */
    public synchronized void run() {
        // The fall task may be waiting on this lock while the game is stopped, so the running
        // state is tested again.
        if(fallTask==null) return;
        down();
        repaint();
    }

    protected synchronized void keyPressed(int keyCode) {
        if(fallTask==null) return;
        // A held key repeats until keyReleased; the repeated press starts no second task.
        if(Options.optRepeatKeys && (repeatTask==null || repeatTask.kc!=keyCode)) {
            // This cancels the repeat of another key, since keyReleased ignores the code.
            keyReleased(keyCode);
            repeatTask = new KeyRepeatTask(this,keyCode);
            // The first repeat comes after 300 ms, then one every 100 ms.
            timer.schedule(repeatTask,300,100);
        }
        boolean def = Options.optDefaultKeys;
        // With the field turned a quarter, the default UP moves to the player's left, DOWN moves
        // right, LEFT drops towards the floor, and 5 turns.
        if(keyCode==(def ? getKeyCode(UP) : Options.keyLeft))
            move(rot,pieceRow,pieceCol-1);
        else if(keyCode==(def ? getKeyCode(DOWN) : Options.keyRight))
            move(rot,pieceRow,pieceCol+1);
        else if(keyCode==(def ? KEY_NUM5 : Options.keyRotate))
            move((rot+1)%4,pieceRow,pieceCol);
        else if(keyCode==(def ? getKeyCode(LEFT) : Options.keyDrop)) {
            // A full drop falls until down() settles the piece.
            if(Options.optFullDrop)
                while(down());
            else
                down();
        }
        repaint();
    }

    protected void keyReleased(int keyCode) {
        if(repeatTask!=null) repeatTask.cancel();
        repeatTask = null;
    }

    private void drawCell(Graphics g,int c,int row,int col,int color) {
        g.setColor(color);
        // Row 19 is at x 0 and row 0 at 19c, and columns go down the screen. A one pixel gap is
        // kept: with c=10, row 19, col 0 fills 9x9 at (1,1).
        g.fillRect((19-row)*c+1,col*c+1,c-1,c-1);
    }

    private void drawPiece(Graphics g,int c,int p,int r,int row,int col) {
        for(int i=0;i<16;i++)
            if((pieces[p][r] & (0x8000>>i)) != 0) drawCell(g,c,row+i/4,col+i%4,colors[p]);
    }

    /**
     * The field takes 20 cells across and 10 down; the next piece, score and level stand below
     * it, that is at the right of the phone held sideways.
     */
    protected void paint(Graphics g) {
        // The width fits the 20 rows, and the height keeps 18 cells for 10 columns plus the
        // preview and numbers below. A 176x208 screen gives min(8,11) = 8.
        int c = Math.min(getWidth()/20,getHeight()/18);
        g.setColor(0xffffff);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0x000000);
        g.drawRect(0,0,20*c,10*c);
        for(int y=0;y<20;y++)
            for(int x=0;x<10;x++)
                if(field[y][x]!=0) drawCell(g,c,y,x,colors[field[y][x]-1]);
        drawPiece(g,c,piece,rot,pieceRow,pieceCol);
        // The next piece is shown in its first turn at columns 11 to 14, below the frame, which
        // ends at 10c.
        if(Options.optPreview) drawPiece(g,c,next,0,0,11);
        g.setColor(0x000000);
        // Score and level both stand 11c down, at 12c and 8c across.
        Digit.drawVNumber(g,12*c,11*c,gameScore,c);
        Digit.drawVNumber(g,8*c,11*c,level,c);
    }
}
