/*
 * Runs the midlet inside MicroEmulator's headless launcher and plays it by calling the screens'
 * keyPressed and commandAction directly, polling the current Displayable to know when a screen has
 * changed. The record store is kept in files, so a highscore saved before notifyDestroyed() is
 * read again by the next startPhone(). startPhone, waitFor, select and pause are static and serve
 * OnlineHighscoreTest too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The jobs on the phone, through the midlet as MicroEmulator starts it (headless, file RMS under target/). */
public class TetronMidletTest {

    private TetronMidlet midlet;

    /** Starts the phone and leaves it on the main menu, the painted splash dismissed by a key. */
    static TetronMidlet startPhone() {
        // The system class loader loads the midlet, so the casts to TetronMidlet and its screens
        // work on the same classes the tests use.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "TetronMidlet"});
        TetronMidlet midlet = (TetronMidlet) MIDletBridge.getCurrentMIDlet();
        SplashScreen splash = (SplashScreen) waitFor(midlet, SplashScreen.class);
        // highscoreScreen is set inside splashScreenPainted(); the key may arrive before that
        // method ends, but splashScreenDone() shares its lock and so shows the menu only after all
        // screens exist.
        while (midlet.highscoreScreen == null) {
            pause();
        }
        splash.keyPressed(Canvas.KEY_NUM0);
        waitFor(midlet, List.class);
        return midlet;
    }

    static Displayable waitFor(TetronMidlet midlet, Class<?> screen) {
        // Polls every 25 ms for about five seconds; the failure names the screen actually shown.
        for (int i = 0; i < 200; i++) {
            Displayable current = Display.getDisplay(midlet).getCurrent();
            if (screen.isInstance(current)) {
                return current;
            }
            pause();
        }
        throw new AssertionError("no " + screen.getName() + " but " + Display.getDisplay(midlet).getCurrent());
    }

    static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Displayable select(TetronMidlet midlet, int entry, Class<?> screen) {
        List menu = (List) waitFor(midlet, List.class);
        menu.setSelectedIndex(entry, true);
        // Calls commandAction directly with SELECT_COMMAND, which TetronMidlet routes by the index
        // just selected.
        midlet.commandAction(List.SELECT_COMMAND, menu);
        return waitFor(midlet, screen);
    }

    private TetronCanvas newGame() {
        TetronCanvas canvas = (TetronCanvas) select(midlet, 0, TetronCanvas.class);
        // Stops the canvas so its ticks do not move the piece; the test's own keys are then the
        // only moves.
        canvas.stop();
        return canvas;
    }

    /**
     * True once any cell of the bottom row is filled, which in a new game happens only after a
     * piece reaches the floor.
     */
    private static boolean settled(Matrix mat) {
        for (int x = 0; x < Matrix.WIDTH; x++) {
            if (mat.well[Matrix.HEIGHT - 1][x] != 0) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopGame() {
        if (midlet != null) {
            midlet.pauseApp();
        }
    }

    @Test
    public void newGamePlaysWithDefaultKeys() {
        midlet = startPhone();
        TetronCanvas canvas = newGame();
        assertTrue(canvas.mat.bAlive);
        int x = canvas.mat.pieceX;
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(x - 1, canvas.mat.pieceX);
        // Number key 7 is the default drop, Controls[4].
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertTrue(settled(canvas.mat));
    }

    @Test
    public void redefinedKeysPlay() {
        midlet = startPhone();
        ControlsScreen controls = (ControlsScreen) select(midlet, 5, ControlsScreen.class);
        // Keys 1 to 6 are taken in the order left, right, counter-clockwise, clockwise, drop,
        // down, so drop becomes 5 and 7 no longer drops.
        for (int key = Canvas.KEY_NUM1; key <= Canvas.KEY_NUM6; key++) {
            controls.keyPressed(key);
        }
        waitFor(midlet, List.class);
        TetronCanvas canvas = newGame();
        canvas.keyPressed(Canvas.KEY_NUM7);
        assertFalse(settled(canvas.mat));
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertTrue(settled(canvas.mat));
    }

    @Test
    public void controlsBackReturnsToMenu() {
        midlet = startPhone();
        ControlsScreen controls = (ControlsScreen) select(midlet, 5, ControlsScreen.class);
        controls.commandAction(new Command("Back", Command.BACK, 1), controls);
        waitFor(midlet, List.class);
    }

    @Test
    public void qualifyingScoreIsEnteredAndLastsAfterRestart() {
        midlet = startPhone();
        midlet.resetHighFile();
        TetronCanvas canvas = newGame();
        // Repeated drops stack pieces until a spawn is blocked; 100 presses is only a bound.
        for (int i = 0; i < 100 && canvas.mat.bAlive; i++) {
            canvas.keyPressed(Canvas.KEY_NUM7);
        }
        assertFalse(canvas.mat.bAlive);
        // After the reset every slot holds 0 points, so 1234 qualifies.
        canvas.mat.nPoints = 1234;
        // The star key after game over is expected to open name entry for a qualifying score.
        canvas.keyPressed(Canvas.KEY_STAR);
        EnterScoreScreen enter = (EnterScoreScreen) waitFor(midlet, EnterScoreScreen.class);
        enter.textName.setString("Ann");
        enter.commandAction(new Command("OK", Command.BACK, 1), enter);
        waitFor(midlet, HighscoreScreen.class);
        // Ends the midlet so the second startPhone() has to load the table from the record store.
        midlet.notifyDestroyed();

        midlet = startPhone();
        assertEquals("Ann", midlet.highScore[0].name);
        assertEquals(1234, midlet.highScore[0].points);
    }

    @Test
    public void continueKeepsTheGame() {
        midlet = startPhone();
        TetronCanvas canvas = newGame();
        canvas.keyPressed(Canvas.KEY_NUM7);
        // The pound key returns to the menu; Continue then shows the same canvas without init(),
        // so the settled piece is still there.
        canvas.keyPressed(Canvas.KEY_POUND);
        waitFor(midlet, List.class);
        select(midlet, 1, TetronCanvas.class);
        assertTrue(settled(canvas.mat));
    }

    @Test
    public void optionsInstructionsAndExit() {
        midlet = startPhone();
        OptionsScreen options = (OptionsScreen) select(midlet, 4, OptionsScreen.class);
        // Clearing the first option turns sound off, and the second key-rate choice is expected to
        // give 50.
        options.choiceOptions.setSelectedIndex(0, false);
        options.choiceKeyRate.setSelectedIndex(1, true);
        options.soundGauge.setValue(8);
        options.commandAction(new Command("Back", Command.BACK, 1), options);
        waitFor(midlet, List.class);
        assertFalse(midlet.bSoundOn);
        assertEquals(50, midlet.nKeyRate);
        assertEquals(8, midlet.nSoundVol);

        InstructionsScreen instructions = (InstructionsScreen) select(midlet, 6, InstructionsScreen.class);
        instructions.commandAction(new Command("Back", Command.BACK, 1), instructions);
        waitFor(midlet, List.class);

        List menu = (List) waitFor(midlet, List.class);
        menu.setSelectedIndex(8, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        // Exit calls notifyDestroyed(), after which MicroEmulator holds no context for the midlet.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void highscoreTableKeepsOrderAndResets() {
        midlet = startPhone();
        midlet.resetHighFile();
        // Nine scores into eight slots: p1 with 10 points falls out, and the later "tie" with 50
        // goes below p5's 50.
        for (int i = 1; i <= 9; i++) {
            midlet.insertHighscore("p" + i, i * 10, (byte) 0, i);
        }
        midlet.insertHighscore("tie", 50, (byte) 0, 0);
        String[] names = {"p9", "p8", "p7", "p6", "p5", "tie", "p4", "p3"};
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], midlet.highScore[i].name);
        }
        // The last slot holds p3's 30 points.
        assertFalse(midlet.isInHighscore(30));
        assertTrue(midlet.isInHighscore(31));

        ResetHighScreen reset = (ResetHighScreen) select(midlet, 7, ResetHighScreen.class);
        // "No" leaves the table; the second select shows the same ResetHighScreen object, built
        // once, so reset still refers to the screen on display.
        reset.commandAction(new Command("No", Command.CANCEL, 1), reset);
        waitFor(midlet, List.class);
        assertEquals("p9", midlet.highScore[0].name);
        select(midlet, 7, ResetHighScreen.class);
        reset.commandAction(new Command("Reset", Command.BACK, 1), reset);
        waitFor(midlet, List.class);
        midlet.notifyDestroyed();

        // The new start reads the record that the reset saved.
        midlet = startPhone();
        assertEquals(0, midlet.highScore[0].points);
        assertTrue(midlet.isInHighscore(1));
    }
}
