/*
 * Stand-in for the mobile platform server: application connection registration and settings
 * (OData v2 Atom entries), customization bundles, app updates and the old-style E2E trace (BTX) upload. Runs on
 * 127.0.0.1 with a free port; users, applications, connections, bundles and uploads are kept in
 * memory. Every path below asks for HTTP Basic authentication of a user added with addUser: a missing
 * or wrong one gets 401 with "WWW-Authenticate: Basic realm=...". An unknown application or
 * connection gets 404.
 *
 *   POST   /odata/applications/{ver}/{appId}/Connections[/][?query]
 *          Atom entry whose m:properties (e.g. d:DeviceType) the new connection keeps. 201 with the
 *          connection's entry: ApplicationConnectionId, ProxyApplicationEndpoint, ProxyPushEndpoint,
 *          the PasswordPolicy* properties of the application, and the posted properties.
 *   GET    /odata/applications/{ver}/{appId}/Connections('{id}')   200, the connection's entry.
 *   PUT    /odata/applications/{ver}/{appId}/Connections('{id}')   or POST with X-HTTP-METHOD: MERGE
 *          (or PUT): merges the posted m:properties into the connection (not its id); 204.
 *   DELETE /odata/applications/{ver}/{appId}/Connections('{id}')   removes it; 200, no body.
 *   GET    /bundles/{appId}/{resource}      200, the bytes put with putBundle.
 *   POST   /odata/lcm/v1/ListApps           app update list of the X-SMP-APPCID connection's application: 404 while
 *          offerUpdate offered none, else 200 {"d":{"results":[{Revision, UpdateType, Path, Size}]}} whatever
 *          the posted appRevision, Path the URL of the offered bundle.
 *   POST   /btx/{appId}/                    multipart/form-data; the "file" part is kept in btx; 201.
 *   POST   [/{relay path}]/clientlogs       client log upload: the body (log entries as text) is kept in
 *          clientLogs with the X-SMP-APPCID header; 201.
 *   POST   /clientusage                     usage reports (a JSON array) kept in usageReports; answers
 *          usageStatus (201 unless a test sets another).
 *   /mobilesecure/...                        the certificate delivery service (CertificateDeliveryService).
 *   GET    /odata/applications/{ver}/{appId}/$metadata   200, EDMX of the Connections entity set.
 *   GET    /sap/bc/ping                     the gateway's ping: 200 for a user added with addUser.
 *   GET    /bc/ping                         channel detection ping, anonymous: 200 with "Server: pingServer".
 *   GET    /mobileservices/management/versions   anonymous: {"services":{"onboarding":onboardingVersion}}
 *          (404 while onboardingVersion is null).
 * {ver} is v1..v4 or latest; a {ver} not in versions gets 404. Every request, as received, is added to requests.
 */
package tr.valrizo.fiori.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class MobilePlatformServer implements AutoCloseable {
    public static final String DATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    public static final String META_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    public static final String REALM = "mobile platform";

    /** One request as received: method, path with query, headers, body; user is the authenticated one. */
    public static final class Request {
        public final String method, path, user;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body, String user) {
            this.method = method; this.path = path; this.headers = headers; this.body = body; this.user = user;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name)) return h.getValue().get(0);
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An application connection: its application, the user that registered it, properties by name (no prefix). */
    public static final class Connection {
        public final String appId, user;
        public final Map<String, String> properties = new LinkedHashMap<>();
        /** OData type of a property, e.g. Edm.Int32; untyped properties (strings) have none. */
        public final Map<String, String> types = new ConcurrentHashMap<>();

        Connection(String appId, String user) {
            this.appId = appId; this.user = user;
        }
    }

    private static final Pattern CONNECTIONS =
            Pattern.compile("/odata/applications/(v[1-4]|latest)/([^/]+)/Connections(?:/|\\('([^']*)'\\))?");
    private static final Pattern METADATA = Pattern.compile("/odata/applications/(v[1-4]|latest)/([^/]+)/\\$metadata");
    private static final Pattern BUNDLE = Pattern.compile("/bundles/([^/]+)/(.+)");
    private static final Pattern BTX = Pattern.compile("/btx/([^/]+)/?");
    private static final Pattern CLIENT_LOGS = Pattern.compile("(/[^/]+)*/clientlogs");
    private static final String LIST_APPS = "/odata/lcm/v1/ListApps";

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** Password policy of each application: property name to value, sent with every connection. */
    private final Map<String, Map<String, String>> applications = new ConcurrentHashMap<>();
    public final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bundles = new ConcurrentHashMap<>();
    /** The update ListApps offers to each application's connections (offerUpdate; remove to withdraw it). */
    public final Map<String, JSONObject> updates = new ConcurrentHashMap<>();
    /** Uploaded BTX documents (the "file" part of each upload), in arrival order. */
    public final List<String> btx = new CopyOnWriteArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Uploaded client logs: {X-SMP-APPCID, body}, in arrival order. */
    public final List<String[]> clientLogs = new CopyOnWriteArrayList<>();
    /** Uploaded usage reports (JSON array text), in arrival order, and the status the upload is answered with. */
    public final List<String> usageReports = new CopyOnWriteArrayList<>();
    public volatile int usageStatus = 201;
    /** Registration service versions served, and the one the versions query names (null: not answered). */
    public final java.util.Set<String> versions = ConcurrentHashMap.newKeySet();
    public volatile String onboardingVersion = "4";
    /** Server header of the channel detection ping (e.g. "SAP NetWeaver" for a gateway). */
    public volatile String pingServer = "Unwired";

    public MobilePlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        versions.addAll(java.util.Arrays.asList("v1", "v2", "v3", "v4", "latest"));
        server.createContext("/", this::handle);
        server.createContext(CertificateDeliveryService.PATH, e -> cds().handle(e));
        server.start();
    }

    private CertificateDeliveryService cds;

    /** The certificate delivery service under /mobilesecure/ (made, with its CA, on first use). */
    public synchronized CertificateDeliveryService cds() {
        if (cds == null) cds = new CertificateDeliveryService(this::user);
        return cds;
    }

    /** http://127.0.0.1:port, the server host the client's connection profile is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(String name, String password) {
        users.put(name, password);
    }

    /** Makes appId known, with the default password policy; returns the policy to change it. */
    public Map<String, String> addApplication(String appId) {
        Map<String, String> policy = new LinkedHashMap<>();
        policy.put("PasswordPolicyExpiresInNDays", "0");
        policy.put("PasswordPolicyLockTimeout", "0");
        policy.put("PasswordPolicyMinLength", "8");
        policy.put("PasswordPolicyMinUniqueChars", "0");
        policy.put("PasswordPolicyRetryLimit", "10");
        policy.put("PasswordPolicyDigitRequired", "false");
        policy.put("PasswordPolicyLowerRequired", "false");
        policy.put("PasswordPolicySpecialRequired", "false");
        policy.put("PasswordPolicyUpperRequired", "false");
        policy.put("PasswordPolicyDefaultPasswordAllowed", "false");
        applications.put(appId, policy);
        return policy;
    }

    public void putBundle(String appId, String resource, byte[] content) {
        bundles.put(appId + "/" + resource, content);
    }

    /** A connection of appId registered by user, as a POST to Connections makes it; returns its id. */
    public String addConnection(String appId, String user) {
        Connection c = new Connection(appId, user);
        String id = UUID.randomUUID().toString();
        c.properties.put("ApplicationConnectionId", id);
        connections.put(id, c);
        return id;
    }

    /** Offers the bundle put as appId/resource to the application as update revision (updateType complete or delta). */
    public void offerUpdate(String appId, int revision, String updateType, String resource) throws JSONException {
        updates.put(appId, new JSONObject().put("Revision", revision).put("UpdateType", updateType)
                .put("Path", url() + "/bundles/" + appId + "/" + resource).put("Size", bundles.get(appId + "/" + resource).length));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-METHOD");
            if ("POST".equals(method) && override != null) method = override.toUpperCase(Locale.ROOT);
            byte[] body = read(exchange.getRequestBody());
            String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
            requests.add(new Request(method, query == null ? path : path + "?" + query,
                    exchange.getRequestHeaders(), body, user));
            if ("/mobileservices/management/versions".equals(path)) {
                String v = onboardingVersion;
                if (v == null) send(exchange, 404, "text/plain", "Not found");
                else send(exchange, 200, "application/json", "{\"services\":{\"onboarding\":\"" + v + "\"}}");
                return;
            }
            if ("/bc/ping".equals(path)) {
                exchange.getResponseHeaders().add("Server", pingServer);
                send(exchange, 200, "text/plain", "");
                return;
            }
            if (user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            Matcher m;
            if (((m = CONNECTIONS.matcher(path)).matches() || (m = METADATA.matcher(path)).matches())
                    && !versions.contains(m.group(1))) {
                send(exchange, 404, "text/plain", "Version not served");
            } else if ((m = METADATA.matcher(path)).matches() && applications.containsKey(m.group(2))) {
                send(exchange, 200, "application/xml", metadata(m.group(2)));
            } else if ("/sap/bc/ping".equals(path)) {
                send(exchange, 200, "text/plain", "");
            } else if ((m = CONNECTIONS.matcher(path)).matches() && applications.containsKey(m.group(2))) {
                connections(exchange, method, m.group(2), m.group(3), body, user);
            } else if ((m = BUNDLE.matcher(path)).matches() && "GET".equals(method)
                    && bundles.containsKey(m.group(1) + "/" + m.group(2))) {
                send(exchange, 200, "application/octet-stream", bundles.get(m.group(1) + "/" + m.group(2)));
            } else if (LIST_APPS.equals(path) && "POST".equals(method)) {
                Connection c = connections.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-SMP-APPCID")));
                JSONObject offer = c == null ? null : updates.get(c.appId);
                if (offer == null) {
                    send(exchange, 404, "text/plain", "No update");
                } else {
                    send(exchange, 200, "application/json",
                            new JSONObject().put("d", new JSONObject().put("results", new JSONArray().put(offer))).toString());
                }
            } else if ((m = BTX.matcher(path)).matches() && "POST".equals(method) && applications.containsKey(m.group(1))) {
                String part = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (part == null) {
                    send(exchange, 400, "text/plain", "No file part");
                } else {
                    btx.add(part);
                    send(exchange, 201, "text/plain", "");
                }
            } else if (CLIENT_LOGS.matcher(path).matches() && "POST".equals(method)) {
                clientLogs.add(new String[]{exchange.getRequestHeaders().getFirst("X-SMP-APPCID"),
                        new String(body, StandardCharsets.UTF_8)});
                send(exchange, 201, "text/plain", "");
            } else if ("/clientusage".equals(path) && "POST".equals(method)) {
                int status = usageStatus;
                if (status / 100 == 2) usageReports.add(new String(body, StandardCharsets.UTF_8));
                send(exchange, status, "text/plain", status / 100 == 2 ? "" : "Rejected");
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void connections(HttpExchange exchange, String method, String appId, String id, byte[] body, String user)
            throws Exception {
        if (id == null) {
            if (!"POST".equals(method)) {
                send(exchange, 405, "text/plain", "Method not allowed");
                return;
            }
            Connection c = new Connection(appId, user);
            String newId = UUID.randomUUID().toString();
            c.properties.put("ApplicationConnectionId", newId);
            c.properties.put("ProxyApplicationEndpoint", url() + "/" + appId);
            c.properties.put("ProxyPushEndpoint", url() + "/Notification");
            for (Map.Entry<String, String> p : applications.get(appId).entrySet()) {
                c.properties.put(p.getKey(), p.getValue());
                c.types.put(p.getKey(), type(p.getValue()));
            }
            merge(c, body);
            connections.put(newId, c);
            exchange.getResponseHeaders().add("Location", url() + "/odata/applications/v1/" + appId + "/Connections('" + newId + "')");
            send(exchange, 201, "application/atom+xml;charset=utf-8", entry(c));
            return;
        }
        Connection c = connections.get(id);
        if (c == null || !c.appId.equals(appId)) {
            send(exchange, 404, "text/plain", "No connection " + id);
            return;
        }
        switch (method) {
            case "GET":
                c.properties.putAll(applications.get(appId)); // the application's current password policy
                send(exchange, 200, "application/atom+xml;charset=utf-8", entry(c));
                break;
            case "PUT":
            case "MERGE":
            case "PATCH":
                merge(c, body);
                send(exchange, 204, null, (byte[]) null);
                break;
            case "DELETE":
                connections.remove(id);
                send(exchange, 200, "text/plain", "");
                break;
            default:
                send(exchange, 405, "text/plain", "Method not allowed");
        }
    }

    /** The user whose Basic credentials match, else null. */
    private String user(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String token = authorization.substring(6).trim().replace('-', '+').replace('_', '/');
        String pair;
        try {
            pair = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        String name = pair.substring(0, colon);
        return pair.substring(colon + 1).equals(users.get(name)) ? name : null;
    }

    /** Copies the d:* children of the posted entry's m:properties into the connection, except its id. */
    private static void merge(Connection c, byte[] body) throws Exception {
        if (body.length == 0) return;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        NodeList props = f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagNameNS(META_NS, "properties");
        for (int i = 0; i < props.getLength(); i++) {
            for (Node n = props.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && DATA_NS.equals(n.getNamespaceURI())
                        && !"ApplicationConnectionId".equals(n.getLocalName())) {
                    Element e = (Element) n;
                    c.properties.put(e.getLocalName(), e.getTextContent());
                    String type = e.getAttributeNS(META_NS, "type");
                    if (!type.isEmpty()) c.types.put(e.getLocalName(), type);
                }
            }
        }
    }

    private String entry(Connection c) {
        String base = url() + "/odata/applications/v1/" + c.appId + "/";
        String id = c.properties.get("ApplicationConnectionId");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"").append(DATA_NS)
                .append("\" xmlns:m=\"").append(META_NS).append("\" xml:base=\"").append(base).append("\">\n")
                .append("<id>").append(base).append("Connections('").append(id).append("')</id>\n")
                .append("<title type=\"text\"/>\n<updated>").append(iso.format(new Date())).append("</updated>\n")
                .append("<author><name/></author>\n")
                .append("<link rel=\"edit\" title=\"Connection\" href=\"Connections('").append(id).append("')\"/>\n")
                .append("<category term=\"applications.Connection\" scheme=\"").append(DATA_NS).append("/scheme\"/>\n")
                .append("<content type=\"application/xml\">\n<m:properties>\n");
        for (Map.Entry<String, String> p : c.properties.entrySet()) {
            String type = c.types.get(p.getKey());
            s.append("<d:").append(p.getKey());
            if (type != null) s.append(" m:type=\"").append(type).append('"');
            s.append('>').append(escape(p.getValue())).append("</d:").append(p.getKey()).append(">\n");
        }
        return s.append("</m:properties>\n</content>\n</entry>\n").toString();
    }

    /** EDMX of the Connections entity set: the connection's own properties and the application's policy. */
    private String metadata(String appId) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\n")
                .append("<edmx:DataServices m:DataServiceVersion=\"2.0\" xmlns:m=\"").append(META_NS).append("\">\n")
                .append("<Schema Namespace=\"applications\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\">\n")
                .append("<EntityType Name=\"Connection\"><Key><PropertyRef Name=\"ApplicationConnectionId\"/></Key>\n")
                .append("<Property Name=\"ApplicationConnectionId\" Type=\"Edm.String\" Nullable=\"false\"/>\n");
        for (String name : new String[]{"ProxyApplicationEndpoint", "ProxyPushEndpoint", "DeviceType"}) {
            s.append("<Property Name=\"").append(name).append("\" Type=\"Edm.String\" Nullable=\"true\"/>\n");
        }
        for (Map.Entry<String, String> p : applications.get(appId).entrySet()) {
            s.append("<Property Name=\"").append(p.getKey()).append("\" Type=\"")
                    .append(type(p.getValue())).append("\" Nullable=\"true\"/>\n");
        }
        return s.append("</EntityType>\n<EntityContainer Name=\"applications\" m:IsDefaultEntityContainer=\"true\">\n")
                .append("<EntitySet Name=\"Connections\" EntityType=\"applications.Connection\"/>\n")
                .append("</EntityContainer>\n</Schema>\n</edmx:DataServices>\n</edmx:Edmx>\n").toString();
    }

    /** OData type of an application property by its value: Edm.Boolean, Edm.DateTime (yyyy-MM-ddTHH:mm:ss[.SSS]) or Edm.Int32. */
    private static String type(String value) {
        return value.matches("true|false") ? "Edm.Boolean" : value.matches("\\d{4}-\\d\\d-\\d\\dT.*") ? "Edm.DateTime" : "Edm.Int32";
    }

    /** Content of the multipart part named "file", or null. */
    private static String filePart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return null;
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).matches("(?s).*name=\"file\".*")) {
                String content = part.substring(headerEnd + 4);
                return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            }
        }
        return null;
    }

    private static String escape(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
