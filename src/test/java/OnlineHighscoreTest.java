import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Online highscores through the midlet's screens, against the stand-in server reached as the game's proxy. */
public class OnlineHighscoreTest {

    private static final Command REFRESH = new Command("Refresh", Command.SCREEN, 1);

    private HighscoreServer server;
    private TetronMidlet midlet;

    @Before
    public void startServer() throws Exception {
        server = new HighscoreServer(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getPort());
        midlet = TetronMidletTest.startPhone();
    }

    @After
    public void stopServer() {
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
        form.commandAction(new Command("Submit", Command.BACK, 1), form);
        return ((Alert) TetronMidletTest.waitFor(midlet, Alert.class)).getString();
    }

    private OnlineHighScreen refresh() {
        OnlineHighScreen list = (OnlineHighScreen) TetronMidletTest.select(midlet, 3, OnlineHighScreen.class);
        list.commandAction(REFRESH, list);
        return list;
    }

    @Test
    public void submitShowsTheServerReply() {
        midlet.resetHighFile();
        midlet.insertHighscore("Ann Lee", 1234, (byte) 2, 25);
        HighscoreScreen table = (HighscoreScreen) TetronMidletTest.select(midlet, 2, HighscoreScreen.class);
        table.commandAction(new Command("Submit", Command.SCREEN, 1), table);
        assertEquals("Score taken: Ann Lee with 1234 points.", send("secret"));
    }

    @Test
    public void refreshListsTheBestTwentyInOrder() {
        for (int i = 1; i <= 21; i++) {
            submit(new HighEntry("p" + i, i * 10, i, (byte) 0), "pw");
        }
        midlet.highscoreScreen.commandAction(new Command("Back", Command.BACK, 1), midlet.highscoreScreen);
        OnlineHighScreen list = refresh();
        for (int i = 0; i < 20; i++) {
            assertEquals("p" + (21 - i), midlet.onlineScore[i].name);
            assertEquals((21 - i) * 10, midlet.onlineScore[i].points);
            assertEquals(21 - i, midlet.onlineScore[i].lines);
        }
        for (int i = 0; i < 15; i++) {
            list.keyPressed(list.getKeyCode(Canvas.DOWN));
        }
        assertEquals(12, list.nStartList);
    }

    @Test
    public void emptyRankingAndWrongPasswordAreShown() {
        OnlineHighScreen list = refresh();
        assertEquals("!No scores yet.", ((Alert) TetronMidletTest.waitFor(midlet, Alert.class)).getString());
        HighEntry entry = new HighEntry("Bo", 500, 5, (byte) 0);
        submit(entry, "first");
        entry.points = 900;
        assertEquals("Not taken: wrong password for Bo.", submit(entry, "other"));
        list.commandAction(REFRESH, list);
        assertEquals(500, midlet.onlineScore[0].points);
    }
}
