/*
 * Form shown after a game to record a local highscore. setData stores the points, level and line
 * count and prefills the name field with the name remembered from the previous entry. Any command
 * then saves the typed name back to TetronMidlet.lastUsedName, passes it with the stored values to
 * insertHighscore and returns through enterscoreBack. setData must therefore run before the form
 * is shown, or stale values are saved.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class EnterScoreScreen extends Form implements CommandListener {
  StringItem stringNick;
  StringItem stringExplain;
  StringItem labelPoints;
  TextField textName;
  StringItem points;
  
  private int nPoints=0;
  private byte nLevel=0;
  private int nLines=0;
  
  private final TetronMidlet midlet;
  
  public EnterScoreScreen(TetronMidlet midlet) {
     super("Enter Highscore");
     this.midlet = midlet;
     try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  
  private void jbInit() throws Exception {
    stringNick = new StringItem("", "");
    stringExplain = new StringItem("", "");
    labelPoints = new StringItem("", "");
    textName = new TextField("", "", 15, TextField.ANY);
    points = new StringItem("", "");
    
    textName.setMaxSize(20);
    // Placeholder label, replaced by the point total in setData.
    points.setLabel("xxxxxx");
    labelPoints.setLabel("Your Points");
    stringNick.setLabel("Nick (online account id)");
    stringExplain.setLabel("Use your online account id for later highscore submission.See Instruction for further information");
    this.setCommandListener(this);
    
    this.addCommand(new Command("OK",Command.BACK,1));
    this.append(labelPoints);
    this.append(points);
    this.append(stringNick);
    this.append(textName);
    this.append(stringExplain);
  }
  
  public void setData(int Points,byte level,int lines) {
    nPoints=Points;
    nLines=lines;
    nLevel=level;
    // The points are shown as the item's label, not as its text.
    points.setLabel(""+nPoints);
    
    textName.setString(TetronMidlet.lastUsedName);
  }
  
  public void commandAction(Command c,Displayable s) {
        
    // save last used name
    TetronMidlet.lastUsedName=textName.getString();
    midlet.insertHighscore(TetronMidlet.lastUsedName,nPoints,nLevel,nLines);
    midlet.enterscoreBack();
  }
  
}
