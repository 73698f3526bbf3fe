/*
 * Keeps a top-ten table of scores and names in static arrays, highest first, and mirrors it in one
 * record of the "scores" record store. The constructor loads the saved table and lists it on this
 * form. After a game, getName shows a name form whose OK command calls addScore with the game's
 * score, then returns to the main menu. Every load or save opens the store before and closes it
 * after, because the static read and save methods use the shared scoresRS.
 */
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
	/**
	 * Parallel arrays in which entry i is names[i] with scores[i]; a zero score marks an empty
	 * slot.
	 */
	static String[] names = {"","","","","","","","","",""};
	static int[] scores = {0,0,0,0,0,0,0,0,0,0};
	static TextField readName;
	static RecordStore scoresRS;

    public HighScores() {
        super("High Scores");
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void openStore() {
		try {
			scoresRS = RecordStore.openRecordStore("scores",true);
		} catch (Exception e) { e.printStackTrace(); }
    }

    protected void closeStore() {
		try {
			scoresRS.closeRecordStore();
		} catch (Exception e) { e.printStackTrace(); }
    }

    public void updateScores() {
    	while (size()>0) {
    		delete(0);
    	}
    	// Stops at the first empty slot; ranks below 10 get a leading space so the numbers line
    	// up, e.g. " 1. name [50]" above "10. name [5]".
    	for (int i=0;i<10 && scores[i]>0;i++) {
    		append(""+
	    		(i==0?"":"\n")+
	    		(i<9?" ":"")+(i+1)+". "+
	    		names[i]+" ["+
	    		scores[i]+"]"
    		);
    	}
    }

    private void jbInit() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Back", Command.EXIT, 1));
        openStore();
        HighScores.readHighScores();
        closeStore();
    	updateScores();
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
        	Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        }
        // Only the OK command on the name form is a SCREEN command, so this stores the finished
        // game's score under the typed name.
        if (c.getCommandType() == Command.SCREEN) {
            addScore(GameMIDlet.gameScreen.gameScore, readName.getString());
        	Display.getDisplay(GameMIDlet.instance).setCurrent(GameMIDlet.mainMenu);
        }
    }

    public boolean checkScore(int theScore) {
    	// Qualifies only when strictly above the tenth score, so a tie with the lowest entry does
    	// not count.
    	return (theScore>scores[9]);
    }

    public void getName() {
    	Form nameForm = new Form("");
    	nameForm.append(readName = new TextField("Enter your name","",16,TextField.ANY));
        nameForm.setCommandListener(this);
    	nameForm.addCommand(new Command("OK", Command.SCREEN, 1));
        Display.getDisplay(GameMIDlet.instance).setCurrent(nameForm);
    }

	public void addScore(int inputScore,String inputName) {
		int i=0;
		while (i<10 && scores[i]>=inputScore) i++;
		if (i<10) {
			// Shifts lower entries down one place, which drops the old tenth entry.
			for (int j=9;j>i;j--) {
				scores[j] = scores[j-1];
				names[j] = names[j-1];
			}
			scores[i] = inputScore;
			names[i] = inputName;
		}
		openStore();
		HighScores.saveHighScores();
		closeStore();
	}

	public static boolean readHighScores() {
		try {
			// Record 1 holds the whole table, with each entry stored as an int score, an int name
			// length and that many chars; reading stops at the first zero score.
			if (scoresRS.getNumRecords()>0) {

				byte[] b = scoresRS.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);

				int j;
				for (int i=0;i<10;i++) {
					scores[i] = dis.readInt();
					if (scores[i]==0) break;
					j = dis.readInt();
					char[] s = new char[j];
					for (int k=0;k<j;k++) {s[k] = dis.readChar();}
					names[i] = new String(s);
				}

				try {
					dis.close();
					bais.close();
				} catch (Exception e) { e.printStackTrace(); }

				return true;
			}
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}

	public static void saveHighScores() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			for (int i=0;i<10;i++) {
				dos.writeInt(scores[i]);
				dos.writeInt(names[i].length());
				dos.writeChars(names[i]);
			}
			byte[] b = baos.toByteArray();
			if (scoresRS.getNumRecords()>0) {
				scoresRS.setRecord(1,b,0,b.length);
			} else {
				scoresRS.addRecord(b,0,b.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
				baos.close();
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
}
