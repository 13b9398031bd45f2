/*
 * Stand-in for the game's online ranking server, which can't be had: a plain HTTP server on
 * localhost (port from the command line), in memory only. It answers the two pages the game asks
 * for; the game reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class HighscoreServer {

    private static final class Account {
        String password;
        int points;
        int lines;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final HttpServer server;

    public HighscoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HighscoreServer server = new HighscoreServer(Integer.parseInt(args[0]));
        System.out.println("Highscore stand-in on localhost:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        if (path.endsWith("/tt_insmobile.php")) {
            reply = insert(query(exchange.getRequestURI().getRawQuery()));
        } else if (path.endsWith("/tt_smobilerankslist.php")) {
            reply = ranking();
        } else {
            reply = "!No such page: " + path;
        }
        System.out.println(path + " -> " + reply);
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private synchronized String insert(Map<String, String> params) {
        String name = params.get("name");
        String password = params.get("pwd");
        int points;
        int lines;
        try {
            points = Integer.parseInt(params.get("pts"));
            lines = Integer.parseInt(params.get("lines"));
            if (!"102".equals(params.get("ver"))) {
                return "Not taken: this game version is not supported.";
            }
            if (Integer.parseInt(params.get("key")) != (points - lines + 23) * 7) {
                return "Not taken: the request check does not fit.";
            }
        } catch (NumberFormatException e) {
            return "Not taken: the request is incomplete.";
        }
        if (name == null || name.length() == 0 || password == null) {
            return "Not taken: the request is incomplete.";
        }
        Account account = accounts.get(name);
        if (account == null) {
            account = new Account();
            account.password = password;
            accounts.put(name, account);
        } else if (!account.password.equals(password)) {
            return "Not taken: wrong password for " + name + ".";
        } else if (points <= account.points) {
            return "Not taken: " + name + " already holds " + account.points + " points.";
        }
        account.points = points;
        account.lines = lines;
        return "Score taken: " + name + " with " + points + " points.";
    }

    private synchronized String ranking() {
        List<Map.Entry<String, Account>> best = new ArrayList<Map.Entry<String, Account>>(accounts.entrySet());
        best.sort((a, b) -> b.getValue().points - a.getValue().points);
        if (best.isEmpty()) {
            return "!No scores yet.";
        }
        StringBuilder reply = new StringBuilder();
        for (Map.Entry<String, Account> entry : best.subList(0, Math.min(20, best.size()))) {
            if (reply.length() > 0) {
                reply.append('#');
            }
            reply.append(entry.getKey()).append(',').append(entry.getValue().points).append(',').append(entry.getValue().lines);
        }
        return reply.toString();
    }
}
