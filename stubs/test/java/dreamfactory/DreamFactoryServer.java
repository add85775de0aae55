// Stand-in for a DreamFactory instance (not served): a small HTTP server on a loopback port that
// keeps tables in memory and answers /api/v2/mysql/_table/{table} (GET with filter, POST, PATCH).
// Used by the tests and the launcher only.
package dreamfactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DreamFactoryServer {

    private static final String PREFIX = "/api/v2/mysql/_table/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, List<Map<String, Object>>> tables =
            new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
    private HttpServer server;

    private DreamFactoryServer() {
    }

    public static DreamFactoryServer start() throws IOException {
        DreamFactoryServer df = new DreamFactoryServer();
        df.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        df.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                df.handle(exchange);
            }
        });
        df.server.start();
        return df;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2";
    }

    /** Adds a row as a POST would: it gets the next id of the table. Returns that id. */
    public synchronized int insert(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
        int id = nextId(table);
        copy.put("id", Integer.valueOf(id));
        table(table).add(copy);
        return id;
    }

    /** Copies of the stored rows of a table (empty when the table has none). */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            out.add(new LinkedHashMap<String, Object>(row));
        }
        return out;
    }

    private List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            tables.put(name, t);
        }
        return t;
    }

    private int nextId(String table) {
        Integer last = lastIds.get(table);
        int id = last == null ? 1 : last.intValue() + 1;
        lastIds.put(table, Integer.valueOf(id));
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PREFIX) || path.length() == PREFIX.length()
                    || path.indexOf('/', PREFIX.length()) >= 0) {
                send(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            String table = path.substring(PREFIX.length());
            String method = ex.getRequestMethod().toUpperCase();
            String tunnel = ex.getRequestHeaders().getFirst("X-HTTP-Method");
            if ("POST".equals(method) && tunnel != null) {
                method = tunnel.toUpperCase();
            }
            if ("GET".equals(method)) {
                handleGet(ex, table);
            } else if ("POST".equals(method)) {
                handlePost(ex, table);
            } else if ("PATCH".equals(method)) {
                handlePatch(ex, table);
            } else {
                send(ex, 405, "{\"error\":\"method not allowed\"}");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "{\"error\":" + mapper.writeValueAsString(String.valueOf(e)) + "}");
            } catch (Exception ignored) {
                // The answer may already have been started.
            }
        } finally {
            ex.close();
        }
    }

    private void handleGet(HttpExchange ex, String table) throws IOException {
        String filterCol = null;
        String filterValue = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (eq >= 0 && "filter".equals(key)) {
                    String filter = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    int feq = filter.indexOf('=');
                    if (feq < 0) {
                        send(ex, 400, "{\"error\":\"bad filter\"}");
                        return;
                    }
                    filterCol = filter.substring(0, feq).trim();
                    filterValue = filter.substring(feq + 1);
                }
            }
        }
        ArrayNode resource = mapper.createArrayNode();
        synchronized (this) {
            for (Map<String, Object> row : table(table)) {
                if (filterCol == null || (row.containsKey(filterCol)
                        && String.valueOf(row.get(filterCol)).equals(filterValue))) {
                    resource.add(mapper.valueToTree(row));
                }
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.set("resource", resource);
        send(ex, 200, mapper.writeValueAsString(answer));
    }

    private void handlePost(HttpExchange ex, String table) throws IOException {
        List<Map<String, Object>> incoming = readResource(ex);
        if (incoming == null) {
            return;
        }
        ArrayNode ids = mapper.createArrayNode();
        synchronized (this) {
            for (Map<String, Object> row : incoming) {
                row.remove("id");
                ids.addObject().put("id", insert(table, row));
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.set("resource", ids);
        send(ex, 200, mapper.writeValueAsString(answer));
    }

    private void handlePatch(HttpExchange ex, String table) throws IOException {
        List<Map<String, Object>> incoming = readResource(ex);
        if (incoming == null) {
            return;
        }
        ArrayNode ids = mapper.createArrayNode();
        synchronized (this) {
            // Find every target first, so an unknown id changes nothing.
            List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : incoming) {
                Map<String, Object> target = findById(table, row.get("id"));
                if (target == null) {
                    send(ex, 404, "{\"error\":\"record not found: id "
                            + mapper.writeValueAsString(String.valueOf(row.get("id"))) + "\"}");
                    return;
                }
                targets.add(target);
            }
            for (int i = 0; i < incoming.size(); i++) {
                Map<String, Object> target = targets.get(i);
                for (Map.Entry<String, Object> e : incoming.get(i).entrySet()) {
                    if (!"id".equals(e.getKey())) {
                        target.put(e.getKey(), e.getValue());
                    }
                }
                ids.addObject().put("id", ((Integer) target.get("id")).intValue());
            }
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.set("resource", ids);
        send(ex, 200, mapper.writeValueAsString(answer));
    }

    private Map<String, Object> findById(String table, Object id) {
        if (id == null) {
            return null;
        }
        String wanted = String.valueOf(id).trim();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get("id")).equals(wanted)) {
                return row;
            }
        }
        return null;
    }

    /** Reads {"resource":[row,...]}; answers 400 and returns null when the body is not that. */
    private List<Map<String, Object>> readResource(HttpExchange ex) throws IOException {
        JsonNode body;
        try {
            body = mapper.readTree(readAll(ex.getRequestBody()));
        } catch (IOException e) {
            send(ex, 400, "{\"error\":\"bad JSON\"}");
            return null;
        }
        JsonNode resource = body == null ? null : body.get("resource");
        if (resource == null || !resource.isArray()) {
            send(ex, 400, "{\"error\":\"expected {\\\"resource\\\":[...]}\"}");
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Iterator<JsonNode> it = resource.elements(); it.hasNext(); ) {
            JsonNode node = it.next();
            if (!node.isObject()) {
                send(ex, 400, "{\"error\":\"resource entries must be objects\"}");
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> row = mapper.convertValue(node, LinkedHashMap.class);
            rows.add(row);
        }
        return rows;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
