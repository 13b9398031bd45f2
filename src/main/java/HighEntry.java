/**
 * Plain record of one highscore row whose public fields the screens read and overwrite directly; a
 * fresh entry holds "---" and zeros.
 */
public class HighEntry {
  public String name = "---";

  public int lines = 0;
  public byte level = 0;
  public int points = 0;
  
  public HighEntry() {
  }
  
  public HighEntry(String sName,int nPoints,int nLines,byte nLevel) {
    set(sName, nPoints, nLines, nLevel);
  }
  
  public void set(String sName,int nPoints,int nLines,byte nLevel) {
    name = sName;
    points = nPoints;
    lines=nLines;
    level=nLevel;
  }
  
}
