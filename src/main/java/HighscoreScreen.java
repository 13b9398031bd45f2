/*
 * Canvas listing the eight local highscore entries from midlet.highScore, one per 16-pixel row,
 * with a frame drawn around the row at marker. UP and DOWN move marker within 0 to 7. FIRE, or the
 * Submit command, opens a SubmissionScreen for the marked entry. That form is created on first use
 * and reused afterwards. Back returns through highscoreBack.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class HighscoreScreen extends Canvas implements CommandListener {
  private final TetronMidlet midlet;
  
  protected int marker = 0;
  /**
   * Created lazily by showSubmissionScreen and kept, so later submissions reuse the same form.
   */
  private SubmissionScreen submissionScreen = null;

  public HighscoreScreen(TetronMidlet midlet) {
    this.midlet = midlet;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public void keyPressed(int keyCode) {
    if (keyCode == getKeyCode(UP)) {
      marker--;
      if (marker < 0) marker = 0;
    }
    if (keyCode == getKeyCode(DOWN)) {
      marker++;
      if (marker >= 8) marker = 8-1;
    }
    
    if (keyCode == getKeyCode(FIRE)) {
      showSubmissionScreen(midlet.highScore[marker]);
      return;
    }
    // Reached only for keys other than FIRE; keys other than UP and DOWN leave marker unchanged
    // but still repaint.
    repaint(0, 0, 176, 208);
  }
  
  protected void showSubmissionScreen(HighEntry highEntry) {
    if (submissionScreen == null)
        submissionScreen = new SubmissionScreen(midlet);
    submissionScreen.setEntry(highEntry);
    Display.getDisplay(midlet).setCurrent(submissionScreen);
  }
  
  private void jbInit() throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command("Back",Command.BACK,1));    
    this.addCommand(new Command("Submit",Command.SCREEN,1));
  }
  
  public void commandAction(Command c,Displayable s) {
    if(c.getCommandType()==Command.BACK) {
      midlet.highscoreBack();
      return;
    }

    // Commands that are not BACK are matched by label, so only Submit opens the submission form.
    if(c.getLabel().compareTo("Submit")==0) {
      showSubmissionScreen(midlet.highScore[marker]);
    }
  }
  
  protected void paint(Graphics g) {
    g.setColor(0xCDC894);
    g.fillRect(0, 0, 176, 208);
    g.setColor(0);
    HighEntry[] Entry = midlet.highScore;
    for (int i = 0; i < 8; i++) {
      if (marker == i) g.drawRect(1, i * 16, 176 - 2, 15);
      g.drawString(Entry[i].name, 3, i * 16 + 3, Graphics.LEFT | Graphics.TOP);
      g.drawString("" + Entry[i].points, 176 / 2, i * 16 + 3, Graphics.LEFT | Graphics.TOP);
    }
    
  }
}
