/*
 * Form for the sound and key-repeat settings that copies values between its controls and fields of
 * the midlet. updateOptions loads the midlet's current settings into the checkboxes, the rate
 * choice and the volume gauge, so it should be called before the form is shown. Any command writes
 * the controls back to the midlet and returns through optionsBack.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public class OptionsScreen extends Form implements CommandListener {
  private final TetronMidlet midlet;
  ChoiceGroup choiceOptions;
  ChoiceGroup choiceKeyRate;
  StringItem stringExplain;
  Gauge soundGauge;
  
  public OptionsScreen(TetronMidlet midlet) {
     super("Tetron Options");
     this.midlet = midlet;
     try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    choiceOptions = new ChoiceGroup("", Choice.MULTIPLE );
    choiceKeyRate = new ChoiceGroup("", Choice.EXCLUSIVE );
    stringExplain = new StringItem("", "");
    soundGauge = new Gauge("", true, 10, 0);
    
    soundGauge.setLabel("Sound Volume");
    soundGauge.setMaxValue(10);
    soundGauge.setValue(5);
    
    choiceOptions.setLabel("Options");
    choiceOptions.append("Sound on", null);
    choiceOptions.append("Key repeat on", null);
    choiceKeyRate.setLabel("Key repeat rate");
    choiceKeyRate.append("Slow", null);
    choiceKeyRate.append("Fast", null);
    
    this.setCommandListener(this);
    this.addCommand(new Command("Back",Command.BACK,1));
    this.append(choiceOptions);
    this.append(choiceKeyRate);
    this.append(soundGauge);
  }
  
  public void updateOptions() {
    choiceOptions.setSelectedIndex(0,midlet.bSoundOn);
    choiceOptions.setSelectedIndex(1,midlet.bKeyRepeat);
    // A rate of 100 or more selects Slow at index 0, and anything lower selects Fast; for example,
    // 50 maps to Fast.
    choiceKeyRate.setSelectedIndex((midlet.nKeyRate>=100)?0:1,true);
    soundGauge.setValue(midlet.nSoundVol);
  }
  
  public void commandAction(Command c,Displayable s) {
    midlet.bSoundOn=choiceOptions.isSelected(0);
    midlet.bKeyRepeat=choiceOptions.isSelected(1);
    midlet.nSoundVol=(byte)soundGauge.getValue();
    // Slow is stored as 100 and Fast as 50, so a rate loaded as 80 shows as Fast and is saved back
    // as 50.
    midlet.nKeyRate=(choiceKeyRate.isSelected(0))?100:50;
    midlet.optionsBack();
  }
  
}
