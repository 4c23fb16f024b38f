// Stand-in for the rail data services that the app asks, erail.in (trains between two stations,
// over HTTP) and railenquiry.in (a train's route, over HTTPS), which can't be reached here. It
// computes every answer from timetable.txt beside it and listens on 127.0.0.1 ports 80 and 443;
// surefire's argLine maps both host names to 127.0.0.1 (hosts) and trusts its self-signed
// certificate (rail.p12), so the app's code runs unchanged.
package rail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RailServer {
    private static final String DIR = "stubs/server/rail/";
    private static final char[] PASSWORD = "railpass".toCharArray();
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};
    private static HttpServer http;
    private static HttpsServer https;

    /** A train line of the timetable, {number, name, type, days}, with its stops, {code, name, arrival, departure, day, distance}. */
    private static final class Train {
        String[] info;
        final List<String[]> stops = new ArrayList<>();

        int stop(String code) {
            for (int i = 0; i < stops.size(); i++)
                if (stops.get(i)[0].equalsIgnoreCase(code))
                    return i;
            return -1;
        }
    }

    /** Starts both servers unless they run here; where another copy holds the ports, that copy serves. */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        List<Train> trains = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DIR + "timetable.txt"))) {
            if (line.startsWith("#"))
                continue;
            String[] fields = line.split(";");
            if (Character.isDigit(line.charAt(0))) {
                trains.add(new Train());
                trains.get(trains.size() - 1).info = fields;
            } else
                trains.get(trains.size() - 1).stops.add(fields);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "rail.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException held) {
            stop();
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/rail/getTrains.aspx", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, trainsBetween(trains, query.get("Station_From"), query.get("Station_To")));
        });
        https.createContext("/enquiry/route.php", exchange -> reply(exchange, route(trains, query(exchange).get("trainno"))));
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        http = null;
        https = null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static int minutes(String time, String day) {
        return (Integer.parseInt(day) - 1) * 1440 + Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    /** Each train that stops at from and later at to, as "~^"-led blocks separated by "~~~~~~~~". */
    static String trainsBetween(List<Train> trains, String from, String to) {
        List<String> found = new ArrayList<>();
        boolean fromKnown = false, toKnown = false;
        for (Train train : trains) {
            int f = train.stop(from), t = train.stop(to);
            fromKnown |= f >= 0;
            toKnown |= t >= 0;
            if (f < 0 || t <= f)
                continue;
            String[] first = train.stops.get(0), last = train.stops.get(train.stops.size() - 1);
            String[] board = train.stops.get(f), leave = train.stops.get(t);
            int travel = minutes(leave[2], leave[4]) - minutes(board[3], board[4]);
            // The running days are those at the boarding station, a day later for each day on the way.
            int shift = (Integer.parseInt(board[4]) - 1) % 7;
            String days = train.info[3].substring(7 - shift) + train.info[3].substring(0, 7 - shift);
            found.add("~^" + String.join("~", train.info[0], train.info[1], first[1], first[0], last[1], last[0],
                    board[1], board[0], leave[1], leave[0], board[3], leave[2],
                    String.format("%02d:%02d", travel / 60, travel % 60), String.join("~", days.split(""))));
        }
        if (!fromKnown)
            return "~~~~~From station not found";
        if (!toKnown)
            return "~~~~~To station not found";
        return found.isEmpty() ? "~~~~~No direct trains found" : String.join("~~~~~~~~", found);
    }

    /** The route JSON of one train, or a JSON error object for an unknown number. */
    static String route(List<Train> trains, String number) {
        for (Train train : trains) {
            if (!train.info[0].equals(number))
                continue;
            String[] first = train.stops.get(0), last = train.stops.get(train.stops.size() - 1);
            JSONObject info = new JSONObject();
            JSONArray stations = new JSONArray();
            try {
                info.put("traintype", train.info[2]);
                for (int d = 0; d < 7; d++)
                    info.put(DAY_KEYS[d], String.valueOf(train.info[3].charAt(d)));
                for (String[] stop : train.stops)
                    stations.put(new JSONObject().put("stcode", stop[0]).put("stname", stop[1]).put("arrival", stop[2])
                            .put("departure", stop[3]).put("dayno", stop[4]).put("distance", stop[5]));
                return new JSONObject().put("trainno", train.info[0]).put("trainname", train.info[1])
                        .put("fromname", first[1]).put("fromcode", first[0]).put("toname", last[1]).put("tocode", last[0])
                        .put("traininfo", info).put("stations", stations).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "{\"error\":\"Train not found\"}";
    }
}
