import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable {
    
  private final TetronMidlet midlet;
  private Image splashImage;
  private volatile boolean dismissed = false;
  
  SplashScreen(TetronMidlet midlet) {
    this.midlet = midlet;
    
    splashImage = midlet.createImage("/j2me_splash.png");
    
    // background thread that dismisses the splash screen after a timeout
    Thread thread = new Thread(this);
    thread.start();
    
  }
  
  /*
   * wait 3 sec, then
   * dismiss the splash screen
   */
  public void run() {
    synchronized (this) {
      try {
        wait(3000);
      } catch (InterruptedException e) { }
    }
    dismiss();
  }
  
  // draw splash screen
  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    
    // use white as background color.
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, w, h);
    
    // draw border
    g.setColor(0xFF0000);
    g.drawRect(1, 1, w-2, h-2);
    
    if (splashImage != null) {
      // draw image in center of screen
      g.drawImage(splashImage, w/2, h/2,
          Graphics.VCENTER | Graphics.HCENTER);
      // draw "loading" near the bottom of the screen.
      g.drawString("loading...", 10, h-14, Graphics.LEFT | Graphics.TOP);
      splashImage = null;
      midlet.splashScreenPainted();
    }
    
  }
  
  /*
   * call back to dismiss the splash screen.
   */
  public void keyPressed(int keyCode) {
    dismiss();
  }
  
  /*
   * called by the timer thread or a key press, to dismiss.
   */
  private synchronized void dismiss() {
    if (!dismissed) {
      dismissed = true;
      midlet.splashScreenDone();
    }
  }
}
