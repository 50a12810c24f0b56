/*
 * Stand-in for the web servers a page reaches through AuthProxy (its native HTTP requests and its
 * local request proxy): plain HTTP, or HTTPS with a certificate for 127.0.0.1 signed by a CA made at
 * start, optionally asking for a client certificate signed by that CA (clientPkcs12 issues one).
 * Runs on 127.0.0.1 with a free port. Every request, as received, is added to requests.
 *
 *   ANY  /echo            200 text/plain; charset=UTF-8: "METHOD X-Test-header body"
 *   GET  /text?ct=..&body=..  200 with that Content-Type, the body encoded in its charset (UTF-8 default)
 *   GET  /bin             200 application/octet-stream, the bytes 0..255
 *   ANY  /basic           needs HTTP Basic of a user added with addUser, else 401 WWW-Authenticate Basic
 *   GET  /slow            answers after 3 s
 *   GET  /redirect?to=..  302 Location: to
 *   GET  /saml            without the cookie SAMLSESSION=ok: 200 with header Saml-challenge: login; with it:
 *                         200 "protected"
 *   GET  /finish          the SAML finish endpoint: sets SAMLSESSION=ok, 302 to /done?finished=true
 *   GET  /cert            200 the subject of the client certificate, or "none"
 */
package tr.valrizo.fiori.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public final class WebServer implements AutoCloseable {
    public static final class Request {
        public final String method, path;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue().get(0);
            }
            return null;
        }
    }

    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private KeyPair caKeys;
    private X509Certificate caCert;

    /** Plain HTTP. */
    public WebServer() throws IOException {
        this(null);
        server.start();
    }

    private WebServer(SSLContext tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** HTTPS with a certificate for 127.0.0.1 from a new CA; needClientAuth asks for a client certificate. */
    public static WebServer https(boolean needClientAuth) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair caKeys = generator.generateKeyPair();
        X509Certificate ca = sign(caKeys, new X500Name("CN=Test CA"), new X500Name("CN=Test CA"), caKeys, true, false);
        KeyPair serverKeys = generator.generateKeyPair();
        X509Certificate serverCert = sign(caKeys, new X500Name("CN=Test CA"), new X500Name("CN=127.0.0.1"), serverKeys, false, true);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", serverKeys.getPrivate(), PASSWORD, new Certificate[] { serverCert, ca });
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        WebServer web = new WebServer(tls);
        web.caKeys = caKeys;
        web.caCert = ca;
        ((HttpsServer) web.server).setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(needClientAuth);
                params.setSSLParameters(ssl);
            }
        });
        web.server.start();
        return web;
    }

    private static X509Certificate sign(KeyPair issuerKeys, X500Name issuer, X500Name subject, KeyPair subjectKeys, boolean ca,
            boolean localhost) throws Exception {
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(SERIAL.incrementAndGet()),
                new Date(now.getTime() - 3600_000L), new Date(now.getTime() + 86_400_000L), subject, subjectKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (localhost) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }

    /** Writes a PKCS#12 file with a new client key and a certificate for cn signed by the CA, under the alias. */
    public void clientPkcs12(File file, String password, String alias, String cn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        X509Certificate cert = sign(caKeys, new X500Name("CN=Test CA"), new X500Name("CN=" + cn), keys, false, false);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry(alias, keys.getPrivate(), password.toCharArray(), new Certificate[] { cert, caCert });
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
    }

    /** Writes a PKCS#12 trust store holding the CA (for javax.net.ssl.trustStore, password "changeit"). */
    public void trustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("ca", caCert);
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(String name, String password) {
        users.put(name, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] in = readAll(exchange.getRequestBody());
            requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), new String(in, StandardCharsets.UTF_8)));
            String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
            if (path.equals("/echo")) {
                send(exchange, 200, "text/plain; charset=UTF-8", (exchange.getRequestMethod() + " "
                        + exchange.getRequestHeaders().getFirst("X-Test") + " " + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/text")) {
                String type = query.getOrDefault("ct", "text/plain");
                Matcher charset = Pattern.compile("charset=([^;\\s]+)").matcher(type);
                send(exchange, 200, type, query.getOrDefault("body", "").getBytes(charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
            } else if (path.equals("/bin")) {
                byte[] bytes = new byte[256];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
                send(exchange, 200, "application/octet-stream", bytes);
            } else if (path.equals("/basic")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String[] pair = auth == null || !auth.startsWith("Basic ") ? new String[0]
                        : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                if (pair.length == 2 && pair[1].equals(users.get(pair[0]))) {
                    send(exchange, 200, "text/plain", ("hello " + pair[0]).getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                    send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/slow")) {
                Thread.sleep(3000);
                send(exchange, 200, "text/plain", "slow".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/redirect")) {
                exchange.getResponseHeaders().add("Location", query.get("to"));
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.equals("/saml")) {
                if (cookies.contains("SAMLSESSION=ok")) {
                    send(exchange, 200, "text/plain", "protected".getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().add("Saml-challenge", "login");
                    send(exchange, 200, "text/html", "<html>login</html>".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/finish")) {
                exchange.getResponseHeaders().add("Set-Cookie", "SAMLSESSION=ok; Path=/");
                exchange.getResponseHeaders().add("Location", "/done?finished=true");
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.equals("/cert")) {
                String subject = "none";
                if (exchange instanceof HttpsExchange) {
                    try {
                        subject = ((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
                    } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
                        subject = "none";
                    }
                }
                send(exchange, 200, "text/plain", subject.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new ConcurrentHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
