/*
 * Confirmation form for clearing the highscores. The No command, of type CANCEL, just returns
 * through resethighBack. The Reset command is registered with type BACK and calls resetHighFile
 * before returning the same way.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ResetHighScreen extends Form implements CommandListener {
  private final TetronMidlet midlet;
  StringItem stringQuestion;
  
  public ResetHighScreen(TetronMidlet midlet) {
     super("Reset Highscore");
     this.midlet = midlet;
     try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    stringQuestion = new StringItem("", "");
    stringQuestion.setLabel("Do you really want to reset highscores ?");
    this.setCommandListener(this);
    this.addCommand(new Command("No",Command.CANCEL,1));
    this.addCommand(new Command("Reset",Command.BACK,1));
    this.append(stringQuestion);
  }
  
  public void commandAction(Command c,Displayable s) {
    if (c.getCommandType()==Command.CANCEL) {
      midlet.resethighBack();    
      return;
    }
    
    // Commands are told apart only by type, so Reset relies on being the single BACK command; any
    // other type does nothing.
    if (c.getCommandType()==Command.BACK) {
      midlet.resetHighFile();
      midlet.resethighBack();    
      return;
    }    
  }
  
}
