/*
 * Tests the game rules on Matrix directly. Each test starts from reset() with a listener that logs
 * every event as text, then sets well cells and the falling piece through the package-visible
 * fields, so no random piece is involved, and checks positions, score and the event log.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of the game on a well laid out by each test. */
public class MatrixTest {

    /**
     * A vertical bar: cells from one row above the pivot to two rows below.
     */
    private static final int[][] VERTICAL_I = {{0, -1}, {0, 0}, {0, 1}, {0, 2}};

    private final Matrix mat = new Matrix();
    private final StringBuilder events = new StringBuilder();

    @Before
    public void emptyWell() {
        mat.addTetronEventListener(new TetronEventListener() {
            public void teCompletedLines(int lines) {
                events.append("lines" + lines + " ");
            }

            public void teStart() {
                events.append("start ");
            }

            public void teGameOver() {
                events.append("over ");
            }

            public void teMove(int direction) {
                events.append("move" + direction + " ");
            }
        });
        mat.reset();
        // Clears the start event that reset() logged.
        events.setLength(0);
    }

    private void place(int piece, int[][] cells, int x, int y) {
        mat.piece = piece;
        mat.cells = cells;
        mat.pieceX = x;
        mat.pieceY = y;
    }

    @Test
    public void fullRowsGoAndScoreByLevel() {
        // Rows 16 to 19 are full except column 0, so the bar dropped at column 0 rests with its
        // pivot on row 17, fills rows 16 to 19 and clears all four at level 1: 1200 * 2. The cell
        // on row 15 then moves down four rows to row 19.
        for (int y = 16; y < 20; y++) {
            for (int x = 1; x < 10; x++) {
                mat.well[y][x] = 1;
            }
        }
        mat.well[15][5] = 3;
        mat.nLines = 8;
        mat.nLevel = 1;
        place(1, VERTICAL_I, 0, 1);
        mat.move(8);
        assertEquals("move8 lines4 ", events.toString());
        assertEquals(1200 * 2, mat.nPoints);
        assertEquals(12, mat.nLines);
        assertEquals(1, mat.nLevel);
        assertEquals(3, mat.well[19][5]);
        assertEquals(0, mat.well[18][5]);

        // One more row at 9 lines and level 0 scores 40 * 1 and raises nLines to 10, so nLevel
        // becomes 1.
        mat.nLines = 9;
        mat.nLevel = 0;
        for (int x = 1; x < 10; x++) {
            mat.well[19][x] = 1;
        }
        place(1, VERTICAL_I, 0, 1);
        mat.move(8);
        assertEquals(2400 + 40, mat.nPoints);
        assertEquals(1, mat.nLevel);
    }

    @Test
    public void blockedMovesAndRotationsDoNotHappen() {
        // Left is blocked by the wall at column 0; the cell at column 1, row 4 sits where either
        // turn puts a cell {0, -1}, so both turns are refused and nothing is logged.
        place(2, new int[][] {{-1, 0}, {0, 0}, {1, 0}, {0, 1}}, 1, 5);
        mat.move(2);
        assertEquals(1, mat.pieceX);
        mat.well[4][1] = 1;
        mat.move(32);
        mat.move(16);
        assertEquals("", events.toString());

        mat.well[4][1] = 0;
        int[][] start = mat.cells;
        mat.move(16);
        // The clockwise turn of the T's cells; the counter-clockwise turn after it gives back the
        // starting values.
        assertArrayEquals(new int[][] {{0, -1}, {0, 0}, {0, 1}, {-1, 0}}, mat.cells);
        mat.move(32);
        assertArrayEquals(start, mat.cells);
        mat.move(4);
        mat.move(1);
        assertEquals(2, mat.pieceX);
        assertEquals(6, mat.pieceY);
        assertEquals("move16 move32 move4 move1 ", events.toString());

        int[][] square = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        // The square in columns 8 and 9 keeps its cells on a turn and cannot move right past the
        // wall.
        place(0, square, 8, 5);
        mat.move(16);
        assertArrayEquals(square, mat.cells);
        mat.move(4);
        assertEquals(8, mat.pieceX);
    }

    @Test
    public void pieceFallsFasterAsTheLevelRises() {
        int y = mat.pieceY;
        for (int i = 1; i < 20; i++) {
            // At level 0 the first 19 ticks leave the piece and the 20th moves it; at level 9
            // every second tick does.
            assertFalse(mat.tick());
        }
        assertTrue(mat.tick());
        assertEquals(y + 1, mat.pieceY);
        mat.nLevel = 9;
        assertFalse(mat.tick());
        assertTrue(mat.tick());
        assertEquals(y + 2, mat.pieceY);
        assertEquals("move1 move1 ", events.toString());
    }

    @Test
    public void pieceThatCannotEnterEndsTheGame() {
        // Each of rows 2 to 19 has one gap, at column y % 10, so no row is full and column 4 of
        // row 2, under the T's lower cell, is taken; the down key is refused and the 20th tick
        // settles the piece with no lines.
        for (int y = 2; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                mat.well[y][x] = x == y % 10 ? 0 : 1;
            }
        }
        place(2, new int[][] {{-1, 0}, {0, 0}, {1, 0}, {0, 1}}, 4, 0);
        mat.move(1);
        assertEquals("", events.toString());
        for (int i = 0; i < 20; i++) {
            mat.tick();
        }
        assertFalse(mat.bAlive);
        assertEquals(0, mat.nLines);
        // The next spawn overlaps the settled piece at column 4, row 0, so the game ends; later
        // moves and ticks add nothing.
        assertEquals("move1 over ", events.toString());
        mat.move(2);
        assertFalse(mat.tick());
        assertEquals("move1 over ", events.toString());
    }
}
