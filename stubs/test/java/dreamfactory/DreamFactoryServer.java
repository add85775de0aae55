// Stand-in for a DreamFactory instance (not served): a small HTTP server on a loopback port that
// keeps tables in memory and answers /api/v2/mysql/_table/{table} (GET with filter, POST, PATCH).
// Used by the tests and the launcher only.
package dreamfactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike DreamFactory, it checks no API key or session token, serves only table paths of the mysql
 * service, and creates any table on first use instead of refusing an unknown one.
 */
public class DreamFactoryServer {

    private static final String PREFIX = "/api/v2/mysql/_table/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private HttpServer server;

    public static DreamFactoryServer start() throws IOException {
        DreamFactoryServer df = new DreamFactoryServer();
        df.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        df.server.createContext(PREFIX, df::handle);
        df.server.start();
        return df;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2";
    }

    /** Adds a row as a POST does: it gets the table's next id, which is returned. */
    public synchronized int insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> rows = table(table);
        int id = rows.isEmpty() ? 1 : (Integer) rows.get(rows.size() - 1).get("id") + 1;
        Map<String, Object> stored = new LinkedHashMap<>(row);
        stored.put("id", id);
        rows.add(stored);
        return id;
    }

    /** Copies of the stored rows of a table. */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            out.add(new LinkedHashMap<>(row));
        }
        return out;
    }

    private List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String table = ex.getRequestURI().getPath().substring(PREFIX.length());
        String method = ex.getRequestMethod();
        if (ex.getRequestHeaders().containsKey("X-HTTP-Method")) {
            method = ex.getRequestHeaders().getFirst("X-HTTP-Method");
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        int code = 200;
        try {
            if (method.equals("GET")) {
                String query = ex.getRequestURI().getRawQuery();
                // Only one field=value equality is understood, compared as strings, unlike
                // DreamFactory's filter expressions with operators.
                String[] filter = query == null ? null
                        : URLDecoder.decode(query.substring("filter=".length()), "UTF-8").split("=", 2);
                for (Map<String, Object> row : table(table)) {
                    if (filter == null || filter[1].equals(String.valueOf(row.get(filter[0])))) {
                        answer.add(row);
                    }
                }
            } else {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> resource = (List<Map<String, Object>>)
                        mapper.readValue(ex.getRequestBody(), Map.class).get("resource");
                for (Map<String, Object> row : resource) {
                    Object id = row.remove("id");
                    if (method.equals("POST")) {
                        id = insert(table, row);
                    } else {
                        Map<String, Object> stored = null;
                        for (Map<String, Object> candidate : table(table)) {
                            if (String.valueOf(candidate.get("id")).equals(String.valueOf(id))) {
                                stored = candidate;
                            }
                        }
                        if (stored == null) {
                            code = 404;
                            break;
                        }
                        stored.putAll(row);
                    }
                    answer.add(Collections.singletonMap("id", id));
                }
            }
        } catch (RuntimeException | IOException e) {
            code = 400;
        }
        byte[] body = mapper.writeValueAsBytes(Collections.singletonMap("resource", answer));
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
