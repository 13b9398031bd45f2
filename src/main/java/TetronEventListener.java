/**
 * Callbacks the game Matrix fires on start, moves, line clears, game over.
 */
public interface TetronEventListener {

    public void teCompletedLines(int lines);

    public void teStart();

    public void teGameOver();

    public void teMove(int direction);
}
