/*
 * Runs the game screen: a background thread ticks the Matrix about every MILLIS_PER_TICK ms, and
 * paint draws the Matrix into a 176x208 off-screen image before copying it to the display. Key
 * presses go through the midlet's Controls table and become Matrix.move codes, and the tick loop
 * repeats a held key using lastKeyDown and lastKeyDownTime. The canvas registers itself as the
 * Matrix's listener, so game events trigger repaints and sound clips. start() begins the loop and
 * stop() ends it; a key that is neither mapped nor a digit or direction key stops play and hands
 * over to the midlet.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class TetronCanvas extends FullCanvas implements Runnable, TetronEventListener {

    /**
     * Target frame length in milliseconds; run() waits out what is left of each frame, e.g. a 20
     * ms tick then waits 30 ms.
     */
    protected static int MILLIS_PER_TICK = 50;
    private static final int MAXSOUND = 5;
    /**
     * Key held for auto-repeat, 0 meaning none; keymove clears it for Controls[2], [3] and [4], so
     * those actions never repeat.
     */
    protected int lastKeyDown = 0;
    protected long lastKeyDownTime = 0;
    /**
     * True until the first repeat fires, so the first repeat waits nKeyDelay and later ones
     * nKeyRate.
     */
    protected boolean bLastKeyDelay = true;
    // off-screen buffer used for drawing
    private Image buffer;
    private Graphics graphics;
    Matrix mat = new Matrix();
    private final TetronMidlet midlet;
    private final Random random = new Random();
    /**
     * Clips 0 to 3 play for 1 to 4 completed lines and clip 4 on game over; an entry stays null if
     * loading failed.
     */
    private Player[] sndPlayer = new Player[MAXSOUND];
    /**
     * Volatile so run() sees stop() clearing it; the loop ends once this no longer refers to the
     * running thread.
     */
    private volatile Thread animationThread = null;

    TetronCanvas(TetronMidlet midlet) {
        this.midlet = midlet;
        this.mat.addTetronEventListener(this);
        // The buffer size matches the region that updateGraphics repaints.
        buffer = Image.createImage(176, 208);
        graphics = buffer.getGraphics();
        // MIDP defines a null font as the default font; MicroEmulator needs it named.
        graphics.setFont(Font.getDefaultFont());
        sndPlayer[0] = createSoundPlayer("/1.wav", "audio/x-wav");
        sndPlayer[1] = createSoundPlayer("/2.wav", "audio/x-wav");
        sndPlayer[2] = createSoundPlayer("/3.wav", "audio/x-wav");
        sndPlayer[3] = createSoundPlayer("/4.wav", "audio/x-wav");
        sndPlayer[4] = createSoundPlayer("/dead.wav", "audio/x-wav");

    }

    /**
     * Returns whether the key is mapped, and also serves tickKeyRepeat when a held key repeats.
     */
    protected boolean keymove(int keyCode) {

        if (keyCode == this.midlet.Controls[0]) {
            mat.move(2);
            return true;
        } else if (keyCode == this.midlet.Controls[1]) {
            mat.move(4);
            return true;
        } else if (keyCode == this.midlet.Controls[4]) {
            lastKeyDown = 0;
            mat.move(8);
            return true;
        } else if (keyCode == this.midlet.Controls[2]) {
            lastKeyDown = 0;
            mat.move(32);
            return true;
        } else if (keyCode == this.midlet.Controls[5]) {
            mat.move(1);
            return true;
        } else if (keyCode == this.midlet.Controls[3]) {
            lastKeyDown = 0;
            mat.move(16);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Digit and game-action keys are swallowed even when unmapped, so pressing them does not leave
     * the game.
     */
    protected boolean isRegularKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM0) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM1) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM2) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM3) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM4) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM5) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM6) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM7) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM8) {
            return true;
        } else if (keyCode == Canvas.KEY_NUM9) {
            return true;
        } else if (keyCode == getKeyCode(Canvas.LEFT)) {
            return true;
        } else if (keyCode == getKeyCode(Canvas.UP)) {
            return true;
        } else if (keyCode == getKeyCode(Canvas.RIGHT)) {
            return true;
        } else if (keyCode == getKeyCode(Canvas.DOWN)) {
            return true;
        } else if (keyCode == getKeyCode(Canvas.FIRE)) {
            return true;
        } else {
            return false;
        }
    }

    protected void keyReleased(int keyCode) {
        lastKeyDown = 0;
        lastKeyDownTime = 0;
    }

    /**
     * The key and time are recorded before dispatch so tickKeyRepeat can repeat it, and the
     * initial delay applies again to each new press.
     */
    protected void keyPressed(int keyCode) {


        lastKeyDown = keyCode;
        lastKeyDownTime = System.currentTimeMillis();
        bLastKeyDelay = true;

        // mapped keys (redefinable)
        if (keymove(keyCode)) {
            return;
        } else if (isRegularKey(keyCode)) {
            return;
        } else { // other key - stop game, display menu
            // Ending the animation thread before switching screens stops ticks on a game that is
            // no longer shown.
            stop();
            // Score entry is offered only once the game is over and the points qualify; otherwise
            // a paused game goes to the menu.
            if (this.midlet.isInHighscore(mat.nPoints) && !mat.bAlive) {
                this.midlet.tetronCanvasEnterScore(mat.nPoints, (byte) mat.nLevel, mat.nLines);
            } else {
                this.midlet.tetronCanvasMenu();
            }
        }
    }

    void init() {
        adjustVolumes();
        mat.reset();
    }

    private void startSound(int index) {
        if (!this.midlet.bSoundOn) {
            return;
        }
        if (sndPlayer[index] == null) {
            return;
        }
        try {
            // Stopping and rewinding to 0 restarts a clip that is still playing; a media error
            // just skips the sound.
            sndPlayer[index].stop();
            sndPlayer[index].setMediaTime(0);
            sndPlayer[index].start();
        } catch (MediaException e) {
            // do nothing
        }
    }

    private int random(int size) {
        // Masking the sign bit keeps the result in 0 to size-1; size must be positive.
        return (random.nextInt() & Integer.MAX_VALUE) % size;
    }

    public synchronized void start() {
        // Each call makes a new thread, and replacing the field makes any earlier thread's loop
        // exit.
        animationThread = new Thread(this);
        animationThread.start();
    }

    /**
     * Tells the animation thread to stop.
     */
    public synchronized void stop() {
        animationThread = null;
    }

    /**
     * Contains animation loop. Calls tick() method to update animation state.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == animationThread) {
                long startTime = System.currentTimeMillis();
                // The game state only advances while the canvas is visible, so play pauses when
                // another screen is shown.
                if (isShown()) {
                    tick(startTime);
                }
                long timeTaken = System.currentTimeMillis() - startTime;
                if (timeTaken < MILLIS_PER_TICK) {
                    synchronized (this) {
                        wait(MILLIS_PER_TICK - timeTaken);
                    }
                } else {
                    // A tick that used the whole frame budget only yields, so slow frames run back
                    // to back.
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    protected void updateGraphics() {
        // serviceRepaints makes paint finish before returning, so listener callbacks redraw
        // synchronously.
        this.repaint(0, 0, 176, 208);
        this.serviceRepaints();
    }

    /**
     * With nKeyDelay 300 and nKeyRate 100, a key pressed at t=0 repeats at the first tick at or
     * after 300 ms and then once more than 100 ms have passed since the last repeat.
     */
    public void tickKeyRepeat(long systime) {
        if (!this.midlet.bKeyRepeat) {
            return;
        }
        if (lastKeyDown == 0) {
            return;
        }
        if (bLastKeyDelay) {
            if (systime - lastKeyDownTime < this.midlet.nKeyDelay) {
                return;
            }
            keymove(lastKeyDown);
            lastKeyDownTime = systime;
            bLastKeyDelay = false;
            return;
        }

        if (systime - lastKeyDownTime <= this.midlet.nKeyRate) {
            return;
        }
        keymove(lastKeyDown);
        lastKeyDownTime = systime;
    }

    /**
     * This method should update logical state of the animation needed for
     * single animation frame. It is called before paint()
     */
    protected boolean tick(long systime) {
        tickKeyRepeat(systime);
        return mat.tick();
    }

    public void paint(Graphics g) {

        // The Matrix draws into the off-screen graphics, and the whole buffer is then copied in
        // one call.
        mat.draw(graphics);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private Player createSoundPlayer(String filename, String format) {
        Player player = null;
        try {
            InputStream stream = getClass().getResourceAsStream(filename);
            // Returns null when the stream cannot be read or decoded, and startSound and
            // adjustVolumes then skip that slot.
            player = Manager.createPlayer(stream, format);
            player.prefetch();
        } catch (IOException e) {
        } catch (MediaException e) {
        }
        return player;
    }

    // --- implementation of EventListeners below ---
    public void teStart() {
        updateGraphics();
    }

    public void teGameOver() {
        startSound(4);
        updateGraphics();
    }

    public void teMove(int direction) {
        updateGraphics();
    }

    /**
     * Zero lines returns without sound or repaint; e.g. 4 lines plays clip 3.
     */
    public void teCompletedLines(int lines) {
        if (lines <= 0) {
            return;
        }
        startSound(lines - 1);
        updateGraphics();
    }

    public void adjustVolumes() {
        for (int i = 0; i < MAXSOUND; i++) {
            if (sndPlayer[i] != null) {
                VolumeControl vc = (VolumeControl) sndPlayer[i].getControl("VolumeControl");
                // The setting is scaled by 10 to a VolumeControl level, e.g. 7 gives 70 on its 0
                // to 100 scale.
                vc.setLevel(this.midlet.nSoundVol * 10);
            }
        }
    }
}
