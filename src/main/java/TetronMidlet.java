/*
 * Runs the game as a MIDlet: it builds every screen, switches the display between them and keeps
 * the local highscore table, eight entries sorted by points, in a record store. startApp() loads
 * the table and shows the splash; the splash calls splashScreenPainted() to build the screens and
 * default keys, then splashScreenDone() to show the menu. commandAction() turns menu choices into
 * screens, and the screens return through the methods ending in Back. insertHighscore() and
 * resetHighFile() save the table at once, and loadHighFile() reads it back on the next start in
 * the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TetronMidlet extends MIDlet implements CommandListener {
  private static final String HIGH_FILE = "TetronHigh";
  /**
   * Positions must match the cases of commandAction(), which picks by selected index; Exit is the
   * default case.
   */
  private static final String[] MENU = {"New Game", "Continue", "Highscore", "Online Highscore",
    "Options", "Controls", "Instructions", "Reset Highscore", "Exit"};

  // key codes in ControlsScreen's order: left, right, rotate ccw, rotate cw, drop, down
  public int[] Controls = new int[6];
  public boolean bSoundOn = true;
  public boolean bKeyRepeat = true;
  public int nKeyRate = 100;
  public int nKeyDelay = 300;
  public byte nSoundVol = 5;
  public static String lastUsedName = "";

  /**
   * Both tables are filled with default entries in the constructor, so no slot is null.
   */
  public HighEntry[] highScore = new HighEntry[8];
  public HighEntry[] onlineScore = new HighEntry[20];
  public HighscoreScreen highscoreScreen;

  /**
   * The platform calls startApp() again when resuming after pauseApp(); this flag keeps the table
   * and splash from being loaded again on resume.
   */
  private boolean started = false;
  private List menuList;
  private TetronCanvas tetronCanvas;
  private OptionsScreen optionsScreen;
  private ControlsScreen controlsScreen;
  private InstructionsScreen instructionsScreen;
  private OnlineHighScreen onlineHighScreen;
  private EnterScoreScreen enterScoreScreen;
  private ResetHighScreen resetHighScreen;

  public TetronMidlet() {
    for (int i = 0; i < highScore.length; i++) highScore[i] = new HighEntry();
    for (int i = 0; i < onlineScore.length; i++) onlineScore[i] = new HighEntry();
  }

  protected void startApp() {
    if (started) return;
    started = true;
    loadHighFile();
    show(new SplashScreen(this));
  }

  protected void pauseApp() {
    // Null until the splash has built the screens.
    if (tetronCanvas != null) tetronCanvas.stop();
  }

  protected void destroyApp(boolean unconditional) {
    pauseApp();
  }

  public Image createImage(String name) {
    try {
      return Image.createImage(name);
    } catch (IOException e) {
      // Gives null when the resource cannot be read, so callers must cope with a missing image.
      return null;
    }
  }

  // the splash calls these from its paint and its timer or key: the menu waits for the screens
  public synchronized void splashScreenPainted() {
    tetronCanvas = new TetronCanvas(this);
    highscoreScreen = new HighscoreScreen(this);
    optionsScreen = new OptionsScreen(this);
    controlsScreen = new ControlsScreen(this);
    instructionsScreen = new InstructionsScreen(this);
    onlineHighScreen = new OnlineHighScreen(this);
    enterScoreScreen = new EnterScoreScreen(this);
    resetHighScreen = new ResetHighScreen(this);
    menuList = new List("Tetron", List.IMPLICIT, MENU, null);
    menuList.setCommandListener(this);

    // Defaults: the device's keys for the LEFT, RIGHT, UP and DOWN game actions, with number keys
    // 5 and 7 for the counter-clockwise turn and the drop.
    Controls[0] = tetronCanvas.getKeyCode(Canvas.LEFT);
    Controls[1] = tetronCanvas.getKeyCode(Canvas.RIGHT);
    Controls[2] = Canvas.KEY_NUM5;
    Controls[3] = tetronCanvas.getKeyCode(Canvas.UP);
    Controls[4] = Canvas.KEY_NUM7;
    Controls[5] = tetronCanvas.getKeyCode(Canvas.DOWN);
  }

  public synchronized void splashScreenDone() {
    show(menuList);
  }

  public void commandAction(Command c, Displayable d) {
    // The command and displayable are ignored; only the list's selected index decides, so any
    // command on the menu acts on the highlighted entry.
    switch (menuList.getSelectedIndex()) {
      case 0:
        // init() runs only for New Game, so Continue shows the canvas with its game as it was
        // left.
        tetronCanvas.init();
        // fall through: a new game then continues
      case 1:
        show(tetronCanvas);
        // pauseApp() is the matching stop for this start().
        tetronCanvas.start();
        break;
      case 2:
        menuListHighscore();
        break;
      case 3:
        show(onlineHighScreen);
        break;
      case 4:
        // The options and controls screens are prepared from the current fields before they are
        // shown.
        optionsScreen.updateOptions();
        show(optionsScreen);
        break;
      case 5:
        controlsScreen.startKeyDefine();
        show(controlsScreen);
        break;
      case 6:
        show(instructionsScreen);
        break;
      case 7:
        show(resetHighScreen);
        break;
      default:
        destroyApp(true);
        notifyDestroyed();
    }
  }

  private void show(Displayable d) {
    Display.getDisplay(this).setCurrent(d);
  }

  public void menuListHighscore() {
    show(highscoreScreen);
  }

  public void controlsBack() {
    show(menuList);
  }

  public void optionsBack() {
    // Applies the options just edited to the game's sound before the menu returns.
    tetronCanvas.adjustVolumes();
    show(menuList);
  }

  public void instructionsBack() {
    show(menuList);
  }

  public void onlineHighBack() {
    show(menuList);
  }

  public void highscoreBack() {
    show(menuList);
  }

  public void resethighBack() {
    show(menuList);
  }

  public void tetronCanvasMenu() {
    show(menuList);
  }

  public void enterscoreBack() {
    // After a name is entered, the highscore table is shown rather than the menu.
    menuListHighscore();
  }

  public void tetronCanvasEnterScore(int points, byte level, int lines) {
    enterScoreScreen.setData(points, level, lines);
    show(enterScoreScreen);
  }

  public boolean isInHighscore(int points) {
    // Strictly greater than the last entry: with 30 points in last place, 30 does not qualify and
    // 31 does.
    return points > highScore[highScore.length - 1].points;
  }

  public void insertHighscore(String name, int points, byte level, int lines) {
    int place = 0;
    while (place < highScore.length && highScore[place].points >= points) place++;
    // No place left: the table is unchanged and not saved.
    if (place == highScore.length) return;
    // Shifts the entries from place down one, dropping the last.
    for (int i = highScore.length - 1; i > place; i--) highScore[i] = highScore[i - 1];
    // HighEntry takes lines before level, the reverse of this method's parameters.
    highScore[place] = new HighEntry(name, points, lines, level);
    saveHighFile();
  }

  public void resetHighFile() {
    for (int i = 0; i < highScore.length; i++) highScore[i] = new HighEntry();
    saveHighFile();
  }

  private void loadHighFile() {
    try {
      RecordStore rs = RecordStore.openRecordStore(HIGH_FILE, true);
      // An empty store leaves the default entries.
      if (rs.getNumRecords() > 0) {
        // Record 1 holds all eight entries in saveHighFile()'s layout: name as UTF, points, lines,
        // level byte. Java evaluates constructor arguments left to right, so the reads follow that
        // layout.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        for (int i = 0; i < highScore.length; i++) {
          highScore[i] = new HighEntry(in.readUTF(), in.readInt(), in.readInt(), in.readByte());
        }
      }
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
      // A read that fails part way keeps the entries already replaced and the defaults after them.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void saveHighFile() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < highScore.length; i++) {
        out.writeUTF(highScore[i].name);
        out.writeInt(highScore[i].points);
        out.writeInt(highScore[i].lines);
        out.writeByte(highScore[i].level);
      }
      byte[] data = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(HIGH_FILE, true);
      // The first save adds the record, which as the first record of the store gets ID 1; later
      // saves overwrite record 1.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(1, data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // CLDC has no URLEncoder: ASCII letters and digits stay, every other byte becomes %XX
  public String getUrlString(String s) {
    byte[] bytes;
    try {
      bytes = s.getBytes("UTF-8");
    } catch (IOException e) {
      // getBytes with a charset name throws UnsupportedEncodingException, an IOException, when
      // UTF-8 is not supported; the platform's default encoding is used then.
      bytes = s.getBytes();
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Masking turns the signed byte into 0..255, so ch >> 4 and ch & 15 each index one hex
      // digit.
      char ch = (char) (bytes[i] & 0xFF);
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
        sb.append(ch);
      } else {
        // A space, byte 0x20, becomes %20; a character taking two UTF-8 bytes becomes two %XX
        // groups.
        sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 15));
      }
    }
    return sb.toString();
  }
}
