/*
 * Lets the player redefine the six game keys one at a time. Each key press stores its code in the
 * midlet's Controls array at slot whichKey and moves to the next slot. After the sixth press,
 * control goes back to the midlet through controlsBack. startKeyDefine resets the slot to zero
 * before the screen is reused, and paint shows the action name for the current slot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ControlsScreen extends Canvas implements CommandListener  {
  private final TetronMidlet midlet;
  private int whichKey;
  
  /**
   * Prompt texts indexed by whichKey; the empty seventh entry is never drawn, because paint
   * returns once whichKey reaches 6.
   */
  private static final String[] sDefine={"Move Left","Move Right","Rotate CCW","Rotate CW","Drop","Move Down",""};  
  
  public ControlsScreen(TetronMidlet midlet) {
    this.whichKey = 0;
    this.midlet = midlet;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  
  private void jbInit() throws Exception { 
    this.setCommandListener(this);
    this.addCommand(new Command("Back",Command.BACK,1));
  }
  
  public void commandAction(Command c,Displayable s) {
    midlet.controlsBack();
  }
  
  public void keyPressed(int keyCode) {
    midlet.Controls[whichKey] = keyCode;
    whichKey++;
    
    // six keys are defined in turn
    if (whichKey >= 6) {
       midlet.controlsBack();
       return;
    }
    
    repaint(0, 0, getWidth(), getHeight());
  }  
  
  public void startKeyDefine() {
    whichKey = 0;
    repaint(0, 0, getWidth(), getHeight());
  }
  
  protected void paint(Graphics g) {
    if (whichKey >= 6) return;
    
    int w = getWidth();
    int h = getHeight();
    
    g.setColor(0xCDC894);
    g.fillRect(0, 0, 176, 208);
    g.setColor(0);
    g.drawString("Press KEY for", w/2, 10, Graphics.HCENTER|Graphics.TOP);
    
    g.drawString(sDefine[whichKey], w/2, h/2, Graphics.HCENTER|Graphics.TOP);
  }
  
}
