/*
 * Stand-in for the mobile platform server's certificate delivery service (client certificate
 * enrolment through an OAuth-style code and token), served by MobilePlatformServer under /mobilesecure/.
 * At start it makes a CA (RSA key and self-signed certificate) that signs the requested certificates.
 *
 *   GET  /mobilesecure/oauth2/authorize?client_id=..&redirect_uri=..&response_type=code
 *        the user signs in with HTTP Basic (a user of the server); then 302 to redirect_uri?code=...
 *   POST /mobilesecure/oauth2/token          form grant_type=authorization_code&client_id&redirect_uri&code
 *        (a code is good once, for its client and redirect uri): 200 {"access_token":..,"token_type":"Bearer"}
 *   POST /mobilesecure/certificate/attributes   Authorization: Bearer; 200 {"requiredKeyType",
 *        "minimumKeyStrength" (a string), "Subject"} from keyType, keyStrength and the token's user
 *   POST /mobilesecure/certificate/request      Authorization: Bearer; JSON {"csr": PEM PKCS#10}; the CSR's
 *        signature and key strength are checked; 200 {"userCertificate": PEM X.509 signed by the CA}
 * A missing or unknown token gets 401; a bad request 400. Issued certificates are kept in issued.
 */
package tr.valrizo.fiori.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;
import org.spongycastle.util.io.pem.PemWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Answers the code, token and certificate steps from memory, with tokens that stay good for the
 * life of the instance; its token response carries no Cache-Control: no-store header, which RFC
 * 6749 requires of an authorization server.
 */
public final class CertificateDeliveryService {
    public static final String PATH = "/mobilesecure/";
    public static final String AUTHORIZE = PATH + "oauth2/authorize";
    public static final String TOKEN = PATH + "oauth2/token";
    public static final String ATTRIBUTES = PATH + "certificate/attributes";
    public static final String REQUEST = PATH + "certificate/request";

    /** What the attributes endpoint asks for. */
    public volatile String keyType = "RSA";
    public volatile String keyStrength = "2048";
    public final X509Certificate caCertificate;
    public final List<X509Certificate> issued = new CopyOnWriteArrayList<>();

    private final Function<String, String> basicUser;
    private final KeyPair caKeys;
    private final AtomicLong serial = new AtomicLong(1);
    /** code -> {client_id, redirect_uri, user}; token -> user. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** @param basicUser the user whose Basic credentials an Authorization header holds, else null. */
    CertificateDeliveryService(Function<String, String> basicUser) {
        this.basicUser = basicUser;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            caKeys = g.generateKeyPair();
            caCertificate = sign(new X500Name("CN=Test CA"), caKeys.getPublic(), true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (AUTHORIZE.equals(path) && "GET".equals(method)) {
                Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
                String user = basicUser.apply(exchange.getRequestHeaders().getFirst("Authorization"));
                if (user == null) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + MobilePlatformServer.REALM + "\"");
                    send(exchange, 401, "text/plain", "Unauthorized");
                } else if (!"code".equals(q.get("response_type")) || q.get("client_id") == null || q.get("redirect_uri") == null) {
                    send(exchange, 400, "text/plain", "Bad authorization request");
                } else {
                    String code = UUID.randomUUID().toString();
                    codes.put(code, new String[]{q.get("client_id"), q.get("redirect_uri"), user});
                    String redirect = q.get("redirect_uri");
                    exchange.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                    send(exchange, 302, null, "");
                }
                return;
            }
            if (!"POST".equals(method)) {
                send(exchange, 405, "text/plain", "Method not allowed");
                return;
            }
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (TOKEN.equals(path)) {
                Map<String, String> f = form(body);
                String[] c = f.get("code") == null ? null : codes.remove(f.get("code"));
                // Every rejection here, including a missing or unsupported grant_type, is answered
                // with invalid_grant, while RFC 6749 names invalid_request and
                // unsupported_grant_type for those cases.
                if (!"authorization_code".equals(f.get("grant_type")) || c == null
                        || !c[0].equals(f.get("client_id")) || !c[1].equals(f.get("redirect_uri"))) {
                    send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, c[2]);
                send(exchange, 200, "application/json",
                        new JSONObject().put("access_token", token).put("token_type", "Bearer").toString());
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // The Bearer scheme is matched case-sensitively and the 401 below carries no
            // WWW-Authenticate: Bearer header, unlike RFC 7235 (schemes are case-insensitive) and
            // RFC 6750 (the header is required).
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
            if (user == null) {
                send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            } else if (ATTRIBUTES.equals(path)) {
                send(exchange, 200, "application/json", new JSONObject().put("requiredKeyType", keyType)
                        .put("minimumKeyStrength", keyStrength).put("Subject", "CN=" + user + ",O=Test").toString());
            } else if (REQUEST.equals(path)) {
                PKCS10CertificationRequest csr = new PKCS10CertificationRequest(
                        new PemReader(new StringReader(new JSONObject(body).getString("csr"))).readPemObject().getContent());
                PublicKey key = new JcaPKCS10CertificationRequest(csr).getPublicKey();
                if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))
                        || (key instanceof RSAPublicKey
                            && ((RSAPublicKey) key).getModulus().bitLength() < Integer.parseInt(keyStrength))) {
                    send(exchange, 400, "text/plain", "Bad certificate signing request");
                    return;
                }
                X509Certificate cert = sign(csr.getSubject(), key, false);
                issued.add(cert);
                StringWriter pem = new StringWriter();
                try (PemWriter w = new PemWriter(pem)) {
                    w.writeObject(new PemObject("CERTIFICATE", cert.getEncoded()));
                }
                send(exchange, 200, "application/json", new JSONObject().put("userCertificate", pem.toString()).toString());
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private X509Certificate sign(X500Name subject, PublicKey key, boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca ? subject : new X500Name("CN=Test CA"),
                BigInteger.valueOf(serial.getAndIncrement()), new Date(now - 60000), new Date(now + 86400000L), subject, key);
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new ConcurrentHashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or with an empty name is dropped, where WHATWG form parsing keeps
            // it as a name with an empty value or as an empty name.
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
