/*
 * Drives online highscores end to end: each test starts a HighscoreServer on a free local port,
 * points the http.proxyHost and http.proxyPort system properties at it, starts the midlet through
 * TetronMidletTest.startPhone(), then works the submission form and the online list by calling
 * their command and key handlers. Replies appear in Alerts, and the ranking fills
 * midlet.onlineScore from a background request, so the tests poll for the screen or the data they
 * expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Online highscores through the midlet's screens, against the stand-in server reached as the game's proxy. */
public class OnlineHighscoreTest {

    private static final Command REFRESH = new Command("Refresh", Command.SCREEN, 1);
    private static final Command SUBMIT = new Command("Submit", Command.BACK, 1);

    private HighscoreServer server;
    private TetronMidlet midlet;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort().
        server = new HighscoreServer(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getPort());
        // The phone starts only after the proxy properties are set.
        midlet = TetronMidletTest.startPhone();
    }

    @After
    public void stopServer() {
        // Stops the game canvas before the server goes away.
        midlet.pauseApp();
        server.stop();
    }

    /** Submits the entry from the highscore table's submission form and returns the reply shown. */
    private String submit(HighEntry entry, String password) {
        midlet.highscoreScreen.showSubmissionScreen(entry);
        return send(password);
    }

    /** Sends the submission form on screen with the password and returns the reply shown. */
    private String send(String password) {
        SubmissionScreen form = (SubmissionScreen) TetronMidletTest.waitFor(midlet, SubmissionScreen.class);
        form.textPwd.setString(password);
        form.commandAction(SUBMIT, form);
        return ((Alert) TetronMidletTest.waitFor(midlet, Alert.class)).getString();
    }

    private OnlineHighScreen refresh() {
        OnlineHighScreen list = (OnlineHighScreen) TetronMidletTest.select(midlet, 3, OnlineHighScreen.class);
        list.commandAction(REFRESH, list);
        return list;
    }

    /** Waits for the request that a command started in the background. */
    private static void until(BooleanSupplier done) {
        // Up to 200 pauses of 25 ms, about five seconds; on timeout it returns quietly and the
        // assertions that follow fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            TetronMidletTest.pause();
        }
    }

    @Test
    public void submitShowsTheServerReply() {
        // After the reset the inserted entry heads the table; the table's Submit opens the form,
        // and the server's reply is expected word for word in the Alert.
        midlet.resetHighFile();
        midlet.insertHighscore("Ann Lee", 1234, (byte) 2, 25);
        HighscoreScreen table = (HighscoreScreen) TetronMidletTest.select(midlet, 2, HighscoreScreen.class);
        table.commandAction(new Command("Submit", Command.SCREEN, 1), table);
        assertEquals("Score taken: Ann Lee with 1234 points.", send("secret"));
    }

    @Test
    public void refreshListsTheBestTwentyInOrder() {
        for (int i = 1; i <= 21; i++) {
            submit(new HighEntry("Player with a long name " + i, i * 10, i, (byte) 0), "pw");
        }
        // Back leaves the table for the menu, which refresh() selects from.
        midlet.highscoreScreen.commandAction(new Command("Back", Command.BACK, 1), midlet.highscoreScreen);
        OnlineHighScreen list = refresh();
        until(() -> midlet.onlineScore[19].lines == 2);
        for (int i = 0; i < 20; i++) {
            assertEquals("Player with a long name " + (21 - i), midlet.onlineScore[i].name);
            assertEquals((21 - i) * 10, midlet.onlineScore[i].points);
            assertEquals(21 - i, midlet.onlineScore[i].lines);
        }
        for (int i = 0; i < 15; i++) {
            // Fifteen presses of down leave the first shown row at 12, not 15.
            list.keyPressed(list.getKeyCode(Canvas.DOWN));
        }
        assertEquals(12, list.nStartList);
    }

    @Test
    public void emptyRankingAndWrongPasswordAreShown() {
        OnlineHighScreen list = refresh();
        // The server's empty-ranking reply is shown with its leading "!".
        assertEquals("!No scores yet.", ((Alert) TetronMidletTest.waitFor(midlet, Alert.class)).getString());
        HighEntry entry = new HighEntry("Bo", 500, 5, (byte) 0);
        submit(entry, "first");
        entry.points = 900;
        // The name keeps its first password; a second submit with another password is refused, and
        // the ranking still shows 500.
        assertEquals("Not taken: wrong password for Bo.", submit(entry, "other"));
        list.commandAction(REFRESH, list);
        until(() -> midlet.onlineScore[0].points != 0);
        assertEquals(500, midlet.onlineScore[0].points);
    }

    @Test(timeout = 5000)
    public void screensAnswerWhileTheServerIsSilent() throws Exception {
        // The socket accepts connections into its backlog but never answers, so the request hangs
        // until close() makes it fail; the 5000 ms timeout catches a screen that blocks meanwhile.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        refresh();
        silent.close();
        // A failed refresh shows an Alert whose text starts with "!".
        assertTrue(((Alert) TetronMidletTest.waitFor(midlet, Alert.class)).getString().startsWith("!"));
        silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        midlet.highscoreScreen.showSubmissionScreen(new HighEntry("Cy", 80, 2, (byte) 0));
        SubmissionScreen form = (SubmissionScreen) TetronMidletTest.waitFor(midlet, SubmissionScreen.class);
        form.commandAction(SUBMIT, form);
        // While the submit is pending, the form's nick label shows the waiting text.
        assertEquals("Connecting...please wait..", form.stringNick.getLabel());
        silent.close();
        TetronMidletTest.waitFor(midlet, Alert.class);
    }
}
