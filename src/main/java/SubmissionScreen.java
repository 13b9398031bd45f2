/*
 * Form that submits one highscore entry to an online server. setEntry stores the entry, shows its
 * name and points and clears the password field. Cancel returns to the highscore list through
 * menuListHighscore. Submit replaces the labels with a waiting notice and starts a thread. That
 * thread passes the name and password through midlet.getUrlString and builds a query with lines,
 * points, a fixed version and a checksum. It then reads the full reply and shows it in an alert
 * that leads back to midlet.highscoreScreen.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SubmissionScreen extends Form implements CommandListener {
  TetronMidlet midlet;
  StringItem stringNick;
  StringItem stringPoints;
  StringItem stringPwd;
  TextField textPwd;
  /**
   * Set by setEntry and read by the submit thread, so setEntry must run before Submit is chosen.
   */
  HighEntry myEntry = null;
  
  public SubmissionScreen(TetronMidlet midlet) {
     super("Submit Online Highscore");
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
    stringPoints = new StringItem("", "");
    stringPwd = new StringItem("", "");
    textPwd = new TextField("", "", 15, TextField.PASSWORD);
    stringPwd.setLabel("Enter your online password");
    stringPoints.setLabel("points");
    stringNick.setLabel("Your online nick");
    this.setCommandListener(this);
    this.addCommand(new Command("Submit",Command.BACK,1));
    this.addCommand(new Command("Cancel",Command.CANCEL,1));
    this.append(stringNick);
    this.append(stringPoints);
    this.append(stringPwd);
    this.append(textPwd);
  }  
  
  public void setEntry(HighEntry highEntry) {
    myEntry = highEntry;
    stringNick.setLabel("Online Account: " + highEntry.name);
    stringPoints.setLabel("Points : " + highEntry.points);
    textPwd.setString("");
  }
  
  public void commandAction(Command c,Displayable s) {
    // Submit is registered as BACK, so any other command, here Cancel, leaves without contacting
    // the server.
    if(c.getCommandType()!=Command.BACK) {
        midlet.menuListHighscore();
        return;
    }
    
  stringNick.setLabel("Connecting...please wait..");
  stringPoints.setLabel("");
  stringPwd.setLabel("");
    
  // the request runs off the event thread, so the screen shows the notice meanwhile
  new Thread() {
    public void run() {
  String sUrlNick=midlet.getUrlString(myEntry.name);
  String sUrlPwd=midlet.getUrlString(textPwd.getString());
  
  // request checksum expected by the server
  int nReqKey= (myEntry.points - myEntry.lines + 23)  * 7;
  
  String sUrl="http://www.highscores.example/tt_insmobile.php?";
 	sUrl+="name="+sUrlNick;
 	sUrl+="&lines="+myEntry.lines;
 	sUrl+="&pts=" + myEntry.points;
 	sUrl+="&pwd=" + sUrlPwd;
 	sUrl+="&ver=102";
 	sUrl+="&key="+nReqKey;  
 	
 	
 	 HttpConnection conn = null;
 	 DataInputStream is = null;
 	 String sReply=null;

		 try {
				conn = (HttpConnection)Connector.open(sUrl,Connector.READ_WRITE);
				
      	if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
        	is = conn.openDataInputStream();
        	// Get the Response if available
        	byte[] data = new byte[512];
        	ByteArrayOutputStream reply = new ByteArrayOutputStream();
        	for (int len; (len = is.read(data,0,data.length)) != -1; ) reply.write(data,0,len);
        	is.close();
        	sReply=new String(reply.toByteArray());
      	}

   	  } catch (IOException ioe) {
   	  	// The exception text becomes the alert message as it is.
   	  	sReply=ioe.toString();
     } finally {
       try {
         if (is != null) is.close();
         if (conn != null) conn.close();
       } catch (IOException ioe) {
       }
     }
		 
		 
     // A status other than 200 leaves sReply null, which gives this fallback message.
     if (null == sReply)
         sReply="Connection failed.";
     
   	Alert info= new Alert("Online Submission",sReply,null,AlertType.INFO);
   	info.setTimeout(Alert.FOREVER); // keep the server reply on screen until dismissed
   	// Whatever the outcome, dismissing the alert leads to the highscore canvas rather than back to
   	// this form.
   	Display.getDisplay(midlet).setCurrent(info, midlet.highscoreScreen);
    }
  }.start();
  }
  
}
