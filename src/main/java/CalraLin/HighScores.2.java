package CalraLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores extends Form implements CommandListener {

    static String names[] = {"","","","","","","","","",""};
    static int scores[] = {0,0,0,0,0,0,0,0,0,0};
    static TextField readName;
    static RecordStore scoresRS;

    public HighScores() {
        super("High Scores");

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openStore() {
        try { scoresRS = RecordStore.openRecordStore("scores",true); } catch(Exception e) {e.printStackTrace();};
    }
    protected void closeStore() {
        try { scoresRS.closeRecordStore(); } catch(Exception e) {e.printStackTrace();};
    }

    /**
     * Rebuilds the form; listing stops at the first zero score, so empty slots never show.
     */
    public void updateScores() {

        while(size()>0)
            delete(0);

        for(int i=0;i<scores.length;i++) {
            if(scores[i]<=0) break;
            // Ranks below 10 get a leading space to line up with "10.".
            append(((i==0)?"":"\n")+(i<9?" ":"")+(i+1)+". "+names[i]+" ["+scores[i]+"]");
        }
    }

    private void jbInit() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Back",Command.EXIT,1));

        openStore();
        readHighScores();
        closeStore();

        updateScores();
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command.getCommandType()==Command.EXIT)
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        if(command.getCommandType()==Command.SCREEN) {
            // Only the name form's OK command is SCREEN; it stores the score of the game just
            // ended.
            addScore(GameMIDlet.gameScreen.gameScore,readName.getString());
            Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        }
    }

    /**
     * scores stays sorted high to low, so a score gets on the table only by beating the tenth
     * entry.
     */
    public boolean checkScore(int score) {
        return (score>scores[9]);
    }

    public void getName() {
        Form f = new Form("");
        readName = new TextField("Enter your name","",16,0);
        f.append(readName);
        f.setCommandListener(this);
        f.addCommand(new Command("OK",Command.SCREEN,1));
        Display.getDisplay(GameMIDlet.instance).setCurrent(f);
    }

    public void addScore(int score,String name) {

        int i=0;

        // Find position for player to insert
        while(i<10 && scores[i]>=score) i++;
        if(i<10) {
            // Shifts lower entries down one slot, dropping the tenth.
            for(int j=scores.length-1; j>i; j--) {
                scores[j] = scores[j-1];
                names[j] = names[j-1];
            }
            scores[i] = score;
            names[i] = name;
        }

        // The whole table is saved even when the score did not make it.
        openStore();
        saveHighScores();
        closeStore();

    }

    /**
     * Record 1 holds, per slot, the score, the name length and its chars. A zero score ends the
     * read, since saveHighScores writes empty slots as score 0 with a zero-length name. Returns
     * false if there is no record or the read fails.
     */
    public static boolean readHighScores() {
        try {
            if(scoresRS.getNumRecords()>0)
            {
                byte[] b = scoresRS.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                for(int i=0; i<scores.length; i++) {
                    scores[i] = dis.readInt();
                    if(scores[i]==0) break;
                    int j=dis.readInt();
                    char s[] = new char[j];
                    for(int k=0; k<j; k++)
                        s[k] = dis.readChar();
                    names[i] = new String(s);
                }
                try {
                    dis.close(); bais.close();
                } catch(Exception e) { e.printStackTrace(); };
                return true;
            }
        } catch(Exception e) { e.printStackTrace(); };
        return false;
    }

    public static void saveHighScores() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // Writes all ten slots, empty ones included.
            for(int i=0;i<scores.length; i++) {
                dos.writeInt(scores[i]);
                dos.writeInt(names[i].length());
                dos.writeChars(names[i]);
            }
            byte[] b = baos.toByteArray();
            // Record 1 is replaced once it exists; otherwise the first addRecord creates it.
            if(scoresRS.getNumRecords()>0)
                scoresRS.setRecord(1,b,0,b.length);
            else
                scoresRS.addRecord(b,0,b.length);
        } catch(Exception e) { e.printStackTrace(); } finally {
            try { dos.close(); baos.close(); } catch (Exception e) { e.printStackTrace(); };
        }
    }

}
