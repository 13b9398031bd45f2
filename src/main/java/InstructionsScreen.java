/*
 * Read-only form showing fixed help text with the default key layout and a note on online
 * accounts. Any command, including its single Back command, returns to the midlet through
 * instructionsBack.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class InstructionsScreen extends Form implements CommandListener {
  private final TetronMidlet parent;

  private final Command backCommand;

  private static final String instructions =
    "Tetron J2ME Edition v1.0.0\n" +
    "\n" +
    "Default Controls Settigngs:\n"+
    "Use 5 to rotate ccw.\n" +
    "LEFT,RIGHT to move left/right\n" +
    "Use 7 to drop\n" +
    "Use your online account id\n" +
    "for Highscores.\n" +
    "Get an account at http://www.highscores.example\n" +
    "(c)2003 by Pat Miller";

  /**
   * Package-private constructor, so only classes in the same package can create this screen; the
   * listener is attached after the Back command is added.
   */
  InstructionsScreen(TetronMidlet parent) {
    super("Instructions");
    this.parent = parent;
    append(new StringItem(null, instructions));
    backCommand = new Command("Back", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    parent.instructionsBack();
  }

}
