// Stand-in for ip-api.com's line API: GET /line/<ip>?fields=a,b,c on loopback, one value per line in the order asked.
// Facts for public addresses come from a tab-separated file, one address a line:
// ip, continent, country, regionName, city, zip, mobile, proxy, hosting ('#' starts a comment).
package ipapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class IpApiStandIn {
    private static final String[] FACTS = {"continent", "country", "regionName", "city", "zip", "mobile", "proxy", "hosting"};

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer start(int port, Path data) throws IOException {
        Map<String, String[]> facts = new HashMap<>();
        for (String line : Files.readAllLines(data)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            facts.put(f[0].trim(), f);
        }
        // Nothing limits requests here, unlike ip-api's free endpoint, which answers 429 past its
        // per-minute limit.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/line/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // This default set is not ip-api's own, which leaves out mobile, proxy and hosting.
            String fields = query != null && query.startsWith("fields=") ? query.substring(7) : "status,message," + String.join(",", FACTS) + ",query";
            // A bare /line/ fails here as an empty address; ip-api answers it for the caller.
            byte[] body = answer(exchange.getRequestURI().getPath().substring(6), fields.split(","), facts).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String answer(String ip, String[] fields, Map<String, String[]> facts) {
        Map<String, String> values = new HashMap<>();
        values.put("query", ip);
        String failure = failure(ip);
        String[] known = facts.get(ip);
        // Public addresses missing from the file fail too, while ip-api answers any public
        // address.
        if (failure == null && known == null) failure = "invalid query";
        if (failure != null) {
            values.put("status", "fail");
            values.put("message", failure);
        } else {
            values.put("status", "success");
            for (int i = 0; i < FACTS.length; i++) values.put(FACTS[i], i + 1 < known.length ? known[i + 1].trim() : "");
        }
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            if (values.containsKey(field)) sb.append(values.get(field)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Why ip-api gives no facts for this address, or null for a public one.
     */
    private static String failure(String ip) {
        String octet = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
        // Only literals go on to InetAddress, so no name is ever looked up.
        if (!ip.matches("(" + octet + "\\.){3}" + octet) && !(ip.contains(":") && ip.matches("[0-9a-fA-F:.]+"))) return "invalid query";
        InetAddress address;
        try {
            address = InetAddress.getByName(ip);
        } catch (IOException e) {
            return "invalid query";
        }
        byte[] b = address.getAddress();
        if (address.isSiteLocalAddress() || (b.length == 16 && (b[0] & 0xfe) == 0xfc)) return "private range";
        if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress() || address.isMulticastAddress()
                || (b.length == 4 && (b[0] == 0 || (b[0] & 0xff) >= 240))) return "reserved range";
        return null;
    }
}
