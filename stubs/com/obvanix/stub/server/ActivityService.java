package com.obvanix.stub.server;

import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in server part: the activity server: the STS temporary access key of the aliyunsls plugin
 * and the network-diagnosis policy that Policy.syncPolicy pulls; the notice service's red-dot
 * node state (/notice-service/red/notice/singleNode.do).
 * Policy pulls only over https, so the policy is answered by a second, HTTPS listener
 * ({@link #startPolicyServer}) with a self-signed certificate for 127.0.0.1; a client trusts it
 * through {@link #sslContext()}.
 */
public class ActivityService {
    private static final char[] CERT_PASSWORD = "stubpass".toCharArray();
    /** PKCS12: EC key and self-signed certificate, CN and SAN 127.0.0.1, valid 2000 to 2109. */
    private static final String CERT_P12 =
            "MIID/AIBAzCCA6YGCSqGSIb3DQEHAaCCA5cEggOTMIIDjzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3"
            + "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRnKhSPHS8AhcVEn4D+a1fGA3H/TAICJxACASAw"
            + "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEObo75+rEIJWm2vT4FPYiQUEUNnZawYzVxiE4j1gg7TBNpHpnkyBJd8puDeb"
            + "AGgmeD/FnUF5FGyJzgAtlPn8quE7mPzZiSC2v1H+jRWTItCd6fYwaD6G1BiS5yT2E3UejSgAMTwwFwYJKoZIhvcNAQkUMQoe"
            + "CABzAHQAdQBiMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTcxMjc3MjA0MTMwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCC"
            + "AkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUPHNnySGYbU3u562SfIglMRdLMqMCAicQAgEg"
            + "MAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBBMentBbU3+ILg5/jI58XoRgIIB0NHTT6e9BvjmDIH9pJ0bSpAXfs6BZS4F"
            + "2nr019ZZmmCVDBYt24Bs4FSt4noja0Z4H82gZP3m85lHwW1+sTtBvlg+xg8tm+FNKD37OzCTsLMpXxHKSZKTelu5FSxVQsmO"
            + "v3c1qSQvUpxHOwy2XeYWrVgxEOVVcgVSedqlzxTbBBlZOWlk8W6RMTADBUzGFRqTh0WJiCglKqMeqhQztkHUmhMDasVaXTiS"
            + "xy4NXi6l1nSmVktSrBqfHpRt0WKRWhqF6+Z7FByPxkF8EG7xIGv81JG6twPtj6i1bM/sqKTrobbmI2bWqer2+YnEBJnYjlEo"
            + "V7WYSpPJXHiJSVYUII/ss5TrEG2APu+ReKZT13NDeUh4SXffLRzpnodMIbfxm/U5bFwhRZK1Rsu8ctXDLmAYZpNJvyu1Ic/Z"
            + "WhO6OWWoNGyB6y3qCzQFAmGrHEXhhR/+xOTrFOYK15+T5UQAM8bSJkSsPV0NyvPW+urlg6s9sDCr4kC2aBVRQoez3QL/O5kS"
            + "5ztke/7fhHHU4xHqc9Tn34piqpYDRl0gH3RXhA1R7nXKNFf8EObcouKl3KjhMfUHe3ndz8DFemIt1Aep/rAyuXp6ErwD8Ag7"
            + "uaVR4ZVwcaF5ME0wMTANBglghkgBZQMEAgEFAAQgLqYsCSGRwZuj2uyJ2vBh0cRMX0lWVvGcEI8FYTmbZM4EFMMeF+RuePTe"
            + "zNyHvEG3s/BQxFhtAgInEA==";

    /** The app this activity server serves (the shipped settings); a test may change them. */
    public volatile String appKey = "1000000001";
    public volatile String ecid = "";
    public volatile String channelId = "2010011001";
    /** The policy answered to a pull (a test sets it); null answers 404. */
    public volatile JSONObject policy;
    /** Notice nodes that have a red dot (a test sets them). */
    public final Set<String> noticeNodes = ConcurrentHashMap.newKeySet();
    /** The query string of the last policy pull. */
    public volatile Map<String, String> lastPolicyQuery;

    private final AtomicInteger mTokens = new AtomicInteger();
    private HttpsServer mPolicyServer;

    void register(StubServer server) {
        server.route("/activity/branch/sts/getTempToken.do", new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                token(request);
            }
        });
        server.route("/notice-service/red/notice/singleNode.do", new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                // body {node, userid, app_key} (platform wire format): state 1 when the node has a red dot
                String node = request.json(StubServer.PLATFORM_KEY).optString("node");
                request.platform(200, new JSONObject().put("code", "1").put("node", node).put("state", noticeNodes.contains(node) ? 1 : 0));
            }
        });
    }

    /**
     * Plain JSON body {t, appKey, ecid, channelId, source, sign}; the sign must be
     * md5hex(md5hex(appKey + ecid + channelId) + t) made from the served app's parameters.
     * Answers (platform wire format) StatusCode 200 with a new key each time, or HTTP 403.
     */
    private void token(StubServer.Request request) throws Exception {
        JSONObject body = request.json(StubServer.PLATFORM_KEY);
        String t = body.optString("t");
        String sign = PDEncryptionUtils.getMd5Digest(PDEncryptionUtils.getMd5Digest(appKey + ecid + channelId) + t);
        JSONObject answer = new JSONObject();
        if (t.isEmpty() || !sign.equals(body.optString("sign"))) {
            answer.put("StatusCode", "403");
            answer.put("ErrorMessage", "sign not match");
            request.platform(403, answer);
            return;
        }
        int n = mTokens.incrementAndGet();
        answer.put("StatusCode", "200");
        answer.put("AccessKeyId", "STS.stub" + n);
        answer.put("AccessKeySecret", PDEncryptionUtils.getMd5Digest("secret" + n + sign));
        answer.put("SecurityToken", PDEncryptionUtils.getMd5Digest("token" + n + sign));
        request.platform(200, answer);
    }

    /** Starts the HTTPS policy listener on 127.0.0.1:port; returns the domain to give Policy.setPoilicyDomain. */
    public synchronized String startPolicyServer(int port) throws Exception {
        stopPolicyServer();
        mPolicyServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mPolicyServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mPolicyServer.createContext("/policy", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.Request request = new StubServer.Request(exchange);
                lastPolicyQuery = request.query();
                JSONObject answer = policy;
                if (answer == null) {
                    request.text(404, "no policy");
                } else {
                    StubServer.reply(exchange, 200, "application/json", answer.toString());
                }
            }
        });
        mPolicyServer.start();
        return "127.0.0.1:" + port;
    }

    public synchronized void stopPolicyServer() {
        if (mPolicyServer != null) {
            mPolicyServer.stop(0);
            mPolicyServer = null;
        }
    }

    /** Holds the certificate's key (server side) and trusts the certificate (client side). */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(CERT_P12)), CERT_PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, CERT_PASSWORD);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
