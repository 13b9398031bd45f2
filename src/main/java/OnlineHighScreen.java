/*
 * Canvas that fetches the online ranking over HTTP and shows it eight rows at a time. The Refresh
 * command starts a thread running refresh. That method reads the whole response and shows an alert
 * on failure. Otherwise it parses entries separated by '#', each holding comma-separated name,
 * points and lines, into midlet.onlineScore in order, then repaints. UP and DOWN scroll the window
 * start nStartList between 0 and 12, and paint draws ranked rows from nStartList onward.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class OnlineHighScreen extends Canvas implements CommandListener {
  private final TetronMidlet midlet;
  protected int nStartList=0;
  /**
   * Rows visible at once; against the 20 rows assumed in keyPressed, the window start can reach
   * 12.
   */
  protected final int nViewList=8;

  public OnlineHighScreen(TetronMidlet midlet) {
    this.midlet = midlet;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  protected void refresh() {
     String sUrl,sReply=null;
     HttpConnection c = null;
     DataInputStream is = null;
     
     sUrl="http://www.highscores.example/tt_smobilerankslist.php";
     try {
 				c = (HttpConnection)Connector.open(sUrl,Connector.READ_WRITE);
 				
 				// A status other than 200 leaves sReply null, which becomes the "Connection
 				// failed." alert below.
 				if (c.getResponseCode() == HttpConnection.HTTP_OK) {
 					is = c.openDataInputStream();
 					// Get the Response if available
 					byte[] data = new byte[512];
 					ByteArrayOutputStream reply = new ByteArrayOutputStream();
 					// Reads in 512-byte chunks until end of stream, so a reply of any length is
 					// collected.
 					for (int len; (len = is.read(data,0,data.length)) != -1; ) reply.write(data,0,len);
 					is.close();
 					sReply=new String(reply.toByteArray());
 				}
 				
 	  } catch (IOException ioe) {
 	  	// The '!' prefix sends exceptions down the same alert path as error replies from the
 	  	// server.
 	  	sReply="!"+ioe.toString();
 		} finally {
 			try {
 				if (is != null) is.close();
 				if (c != null) c.close();
 			} catch (IOException ioe) {
 			}
 		}
 		
  if (null == sReply)
      sReply="!"+"Connection failed.";

  // a leading '!' marks an error reply
  if (sReply.startsWith("!")) {
    Alert info = new Alert("Online Request",sReply,null,AlertType.INFO);
    info.setTimeout(Alert.FOREVER);
    // Once the alert is dismissed, the display returns to this canvas with the previous list
    // unchanged.
    Display.getDisplay(midlet).setCurrent(info, this);
    return;
  }
  
  int n=0;
  HighEntry [] highEntries = midlet.onlineScore;
  
  String sEntry;
  CTokenizer tk=new CTokenizer(sReply);
  
  // entries are separated by '#', fields by ','
  sEntry=tk.getToken('#');
  while (null != sEntry) {
   CTokenizer analyzer=new CTokenizer(sEntry);
   if (analyzer.getTokenCount(',')>=3) {
     highEntries[n].name = analyzer.getToken(',');
     highEntries[n].points = Integer.parseInt(analyzer.getToken(','));
     highEntries[n].lines = Integer.parseInt(analyzer.getToken(','));
   }

   sEntry=tk.getToken('#');
   n++;
  }
  
  
  repaint(0, 0, 176, 208);

  
}
  
  private void jbInit() throws Exception {
    this.setCommandListener(this);
    this.addCommand(new Command("Back",Command.BACK,1));
    
    this.addCommand(new Command("Refresh",Command.SCREEN,1));
  }

  public void commandAction(Command c,Displayable s) {
    if(c.getCommandType()==Command.BACK) {
      midlet.onlineHighBack();
      return;
    }
    
    // refresh list, off the event thread
    new Thread() {
      public void run() {
        refresh();
      }
    }.start();
  }
  
  public void keyPressed(int keyCode) {
    if (keyCode == getKeyCode(UP)) {
      nStartList--;
      if (nStartList < 0) nStartList = 0;
    }
    if (keyCode == getKeyCode(DOWN)) {
      nStartList++;
      
      if (nStartList > 20-nViewList) nStartList = 20-nViewList;
    }
    
    repaint(0, 0, 176, 208);
  }  
  
  protected void paint(Graphics g) {
    g.setColor(0xCDC894);
    g.fillRect(0, 0, 176, 208);
    g.setColor(0);
    
    HighEntry[] Entry = midlet.onlineScore;
    // Rows are placed by i minus nStartList, so with nStartList 3 the entry ranked 4 is drawn at
    // y=3.
    for (int i = nStartList; i < nStartList+nViewList; i++) {
      g.drawString("" + (i+1)+"."+Entry[i].name, 3, (i-nStartList) * 16 + 3, Graphics.LEFT | Graphics.TOP);
      g.drawString("" + Entry[i].points, 176 / 2, (i-nStartList) * 16 + 3, Graphics.LEFT | Graphics.TOP);
    }
  }
}
