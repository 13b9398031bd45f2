/*
 * Holds a 10 by 20 well of settled cells and one falling piece, applies key moves and timed falls,
 * and paints the board with the score. move() and tick() change the state inside a synchronized
 * block and only then call fire(), which notifies each listener. settle() lays the piece into the
 * well, removes full rows, scores them and calls newPiece(), whose spawn test decides bAlive.
 * reset() must run first: until then bAlive is false and cells is null, so move() and tick()
 * return at once.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The well and the rules of the game. tick() runs on the canvas's thread and move() on the key
 * thread; the listeners repaint and wait for draw(), so events fire outside the lock.
 */
class Matrix {

    static final int WIDTH = 10;
    static final int HEIGHT = 20;
    /**
     * Side of one cell in pixels; drawBlock fills BLOCK - 1, so a one-pixel gap of the well's
     * background separates neighbouring cells.
     */
    private static final int BLOCK = 10;
    private static final int LEFT = 4;
    private static final int TOP = 4;
    /**
     * Indexed by the number of rows one settle() removes and multiplied by nLevel + 1, taken
     * before the level update; four rows at level 1 give 1200 * 2 = 2400.
     */
    private static final int[] LINE_POINTS = {0, 40, 100, 300, 1200};
    /**
     * Indexed by piece number; the well stores piece + 1, so draw() passes the stored value minus
     * one.
     */
    private static final int[] COLORS = {0xFFFF00, 0x00FFFF, 0xA000F0, 0x00F000, 0xF00000, 0x0000F0, 0xF0A000};
    // the seven pieces as {x, y} cells around the pivot; the first, the square, does not rotate
    private static final int[][][] PIECES = {
        {{0, 0}, {1, 0}, {0, 1}, {1, 1}},
        {{-1, 0}, {0, 0}, {1, 0}, {2, 0}},
        {{-1, 0}, {0, 0}, {1, 0}, {0, 1}},
        {{0, 0}, {1, 0}, {-1, 1}, {0, 1}},
        {{-1, 0}, {0, 0}, {0, 1}, {1, 1}},
        {{-1, 0}, {0, 0}, {1, 0}, {1, 1}},
        {{-1, 0}, {0, 0}, {1, 0}, {-1, 1}},
    };

    /**
     * nLevel is derived in settle() as nLines / 10 and sets the fall period in tick().
     */
    int nPoints, nLevel, nLines;
    /**
     * Stays false until reset(); while false, move() and tick() do nothing and draw() omits the
     * falling piece and shows the game-over box.
     */
    boolean bAlive = false;

    // 0 is empty, otherwise the piece number + 1
    int[][] well = new int[HEIGHT][WIDTH];
    int piece;
    /**
     * Offsets of the falling piece around its pivot: a row of PIECES or a new array from rotate(),
     * so turning never changes PIECES.
     */
    int[][] cells;
    /**
     * Well column and row of the pivot; row 0 is the top and y grows downward.
     */
    int pieceX, pieceY;
    /**
     * Ticks since the last fall, set back to 0 by each fall or settle and by reset().
     */
    private int ticks;
    private final Random random = new Random();
    private final Vector listeners = new Vector();

    void addTetronEventListener(TetronEventListener listener) {
        listeners.addElement(listener);
    }

    void reset() {
        synchronized (this) {
            well = new int[HEIGHT][WIDTH];
            nPoints = 0;
            nLines = 0;
            nLevel = 0;
            ticks = 0;
            bAlive = true;
            newPiece();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((TetronEventListener) listeners.elementAt(i)).teStart();
        }
    }

    /** 1 down, 2 left, 4 right, 8 drop, 16 rotate clockwise, 32 rotate counter-clockwise. */
    void move(int code) {
        // -1 marks that nothing settled, so fire() reports neither lines nor game over.
        int lines = -1;
        synchronized (this) {
            if (!bAlive) return;
            if (code == 8) {
                while (fits(cells, pieceX, pieceY + 1)) pieceY++;
                lines = settle();
            } else if (code == 16 || code == 32) {
                // Piece 0, the square, keeps its cells; any other piece turns about the pivot with
                // no shift to make room, so a turn that hits a wall or a cell is refused.
                int[][] turned = piece == 0 ? cells : rotate(cells, code == 16);
                if (!fits(turned, pieceX, pieceY)) return;
                cells = turned;
            } else {
                // Codes 1, 2 and 4 give a one-cell step; any other code gives dx and dy of 0,
                // which still fires teMove with that code.
                int dx = code == 2 ? -1 : code == 4 ? 1 : 0;
                int dy = code == 1 ? 1 : 0;
                // A blocked step, a blocked step down included, returns without settling or
                // firing; only drop and tick() lay a piece.
                if (!fits(cells, pieceX + dx, pieceY + dy)) return;
                pieceX += dx;
                pieceY += dy;
            }
        }
        fire(code, lines);
    }

    /** Called every tick; the piece falls one row every so many ticks. Returns whether it moved. */
    boolean tick() {
        int lines;
        synchronized (this) {
            // The fall period is max(1, 20 - 2 * nLevel) ticks: level 0 falls on every 20th call,
            // level 9 on every 2nd, level 10 and above on every call.
            if (!bAlive || ++ticks < Math.max(1, 20 - 2 * nLevel)) return false;
            ticks = 0;
            if (fits(cells, pieceX, pieceY + 1)) {
                pieceY++;
                lines = -1;
            } else {
                // A piece that cannot fall further settles on this tick, which may also end the
                // game.
                lines = settle();
            }
        }
        // A timed fall is reported as code 1, the same as the down key.
        fire(1, lines);
        return true;
    }

    // lines is -1 while the piece still falls, else the rows that its settling completed
    private void fire(int code, int lines) {
        for (int i = 0; i < listeners.size(); i++) {
            TetronEventListener listener = (TetronEventListener) listeners.elementAt(i);
            // Per listener the order is teMove, then teCompletedLines when rows went, then
            // teGameOver when the settle left the game over.
            listener.teMove(code);
            if (lines > 0) listener.teCompletedLines(lines);
            if (lines >= 0 && !bAlive) listener.teGameOver();
        }
    }

    /** Lays the piece into the well, removes full rows, scores them and brings the next piece. */
    private int settle() {
        for (int i = 0; i < 4; i++) {
            // Stores piece + 1 so that 0 keeps meaning empty.
            well[pieceY + cells[i][1]][pieceX + cells[i][0]] = piece + 1;
        }
        int lines = 0;
        // Scans from the bottom; a full row is removed by shifting the row references 0..y-1 down
        // one and putting a new empty row on top, and y++ makes the loop test the same index
        // again, which now holds the row that was above. With rows 18 and 19 full, row 19 goes,
        // old row 18 moves to 19 and is tested and removed too.
        for (int y = HEIGHT - 1; y >= 0; y--) {
            boolean full = true;
            for (int x = 0; x < WIDTH; x++) full &= well[y][x] != 0;
            if (full) {
                System.arraycopy(well, 0, well, 1, y);
                well[0] = new int[WIDTH];
                lines++;
                y++;
            }
        }
        // Scored at the level before this settle: at 9 lines and level 0, one row gives 40 points,
        // then nLines is 10 and nLevel 1.
        nPoints += LINE_POINTS[lines] * (nLevel + 1);
        nLines += lines;
        nLevel = nLines / 10;
        newPiece();
        return lines;
    }

    private void newPiece() {
        // Masking the sign bit keeps the remainder in 0..6.
        piece = (random.nextInt() & Integer.MAX_VALUE) % PIECES.length;
        cells = PIECES[piece];
        // Every piece has a cell at offset {0, 0}, so the spawn fails whenever column 4 of row 0
        // is taken.
        pieceX = WIDTH / 2 - 1;
        pieceY = 0;
        // A spawn that does not fit ends the game; the piece keeps its new values but draw() no
        // longer shows it.
        bAlive = fits(cells, pieceX, pieceY);
    }

    private boolean fits(int[][] c, int px, int py) {
        for (int i = 0; i < 4; i++) {
            int x = px + c[i][0];
            int y = py + c[i][1];
            // Cells above row 0 also fail, so a turn that would lift a cell above the top is
            // refused.
            if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT || well[y][x] != 0) return false;
        }
        return true;
    }

    private static int[][] rotate(int[][] c, boolean clockwise) {
        int[][] turned = new int[4][];
        for (int i = 0; i < 4; i++) {
            // Clockwise maps (x, y) to (-y, x) in screen coordinates where y points down: the cell
            // right of the pivot, {1, 0}, goes below it, {0, 1}. Counter-clockwise is the inverse,
            // so one turn of each restores the cells.
            turned[i] = clockwise ? new int[] {-c[i][1], c[i][0]} : new int[] {c[i][1], -c[i][0]};
        }
        return turned;
    }

    /**
     * Synchronized so a paint never sees a half-finished move, tick or settle.
     */
    synchronized void draw(Graphics g) {
        g.setColor(0xCDC894);
        // Clears a 176 by 208 area, then draws the well as a black rectangle at LEFT, TOP.
        g.fillRect(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(LEFT, TOP, WIDTH * BLOCK, HEIGHT * BLOCK);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (well[y][x] != 0) drawBlock(g, x, y, well[y][x] - 1);
            }
        }
        if (bAlive) {
            for (int i = 0; i < 4; i++) drawBlock(g, pieceX + cells[i][0], pieceY + cells[i][1], piece);
        }
        g.setColor(0);
        // The text column starts 8 pixels right of the well's right edge.
        int x = LEFT + WIDTH * BLOCK + 8;
        g.drawString("Points", x, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("" + nPoints, x, 26, Graphics.LEFT | Graphics.TOP);
        g.drawString("Lines", x, 56, Graphics.LEFT | Graphics.TOP);
        g.drawString("" + nLines, x, 72, Graphics.LEFT | Graphics.TOP);
        g.drawString("Level", x, 102, Graphics.LEFT | Graphics.TOP);
        g.drawString("" + nLevel, x, 118, Graphics.LEFT | Graphics.TOP);
        if (!bAlive) {
            g.setColor(0xFFFFFF);
            // The game-over box spans the well less 10 pixels on each side.
            g.fillRect(LEFT + 10, 90, WIDTH * BLOCK - 20, 24);
            g.setColor(0xF00000);
            g.drawString("GAME OVER", LEFT + WIDTH * BLOCK / 2, 95, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawBlock(Graphics g, int x, int y, int color) {
        g.setColor(COLORS[color]);
        g.fillRect(LEFT + x * BLOCK, TOP + y * BLOCK, BLOCK - 1, BLOCK - 1);
    }
}
