// Stand-in for the ad service's servers: the mediation settings service and the OpenRTB bidders
// (AdColony, myTarget). The app points at it through the system property "ads.service.url".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /settings/&lt;managerId&gt; answers the file &lt;settingsDir&gt;/&lt;managerId&gt;.json (404 when absent);
 * a POST to any other path takes an OpenRTB bid request and bids its first imp at the imp's floor
 * (204 no-bid when the request is malformed); any other GET (win, loss, billing notices) gets an
 * empty 200.
 */
public final class AdServiceStandIn {
    private final HttpServer server;
    private final File settingsDir;

    private AdServiceStandIn(HttpServer server, File settingsDir) {
        this.server = server;
        this.settingsDir = settingsDir;
    }

    public static AdServiceStandIn start(int port, File settingsDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AdServiceStandIn service = new AdServiceStandIn(server, settingsDir);
        server.createContext("/", service::handle);
        server.start();
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String bid = bidResponse(readBody(exchange.getRequestBody()));
                if (bid == null) send(exchange, 204, null, null);
                else send(exchange, 200, "application/json", bid);
            } else if (path.startsWith("/settings/")) {
                String managerId = path.substring("/settings/".length());
                File file = new File(settingsDir, managerId + ".json");
                if (managerId.isEmpty() || managerId.contains("/") || managerId.contains("..") || !file.isFile())
                    send(exchange, 404, null, null);
                else send(exchange, 200, "application/json",
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else {
                // Win, loss and billing notices are answered but not recorded.
                send(exchange, 200, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    /** The OpenRTB response bidding the first imp at its floor, or null for a malformed request. */
    private String bidResponse(String body) {
        try {
            JSONObject request = new JSONObject(body);
            // Only the first imp gets a bid, and any further imps go unanswered.
            JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
            String requestId = request.getString("id");
            String impId = imp.getString("id");
            if (requestId.isEmpty() || impId.isEmpty()) return null;
            String bidId = UUID.randomUUID().toString();
            // The price is always the imp's bidfloor, or 0.0 when it is absent, and adm is a
            // placeholder page, where a real bidder sets its own price and ad or sends no bid.
            JSONObject bid = new JSONObject()
                    .put("id", bidId)
                    .put("impid", impId)
                    .put("price", imp.optDouble("bidfloor", 0.0))
                    .put("adm", "<html><body>Stand-in ad " + bidId + "</body></html>")
                    .put("nurl", url() + "/win/" + bidId + "?price=${AUCTION_PRICE}")
                    .put("lurl", url() + "/loss/" + bidId + "?reason=${AUCTION_LOSS}&price=${AUCTION_PRICE}")
                    .put("burl", url() + "/bill/" + bidId + "?price=${AUCTION_PRICE}");
            return new JSONObject()
                    .put("id", requestId)
                    .put("bidid", bidId)
                    .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))))
                    .put("cur", "USD")
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
