/*
 * Collects a URL, an optional path, params, headers, a body encoder and a response parser through
 * chained setters. build then sends one request with Apache HttpClient and wraps the outcome in an
 * HttpResult. Without an encoder, the params go into a GET query string and any Content-Type
 * header is dropped; with one, they become the POST entity. Each build makes its own client and
 * connection manager, with https going through a platform TLS socket factory, and closes both
 * before returning. Errors never escape build: failures come back as a transport or parse error
 * code in the result.
 */
package ym.android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.HttpHost;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP request built step by step and sent by build(): a body encoder makes it a POST whose body
 * is the encoder's entity, otherwise a GET with the params as query string. The system property
 * server.url, when set, replaces the scheme and host of the URL (a URL with none gets it in front).
 */
public class HttpRequest {
    public static boolean debug;

    protected String url;
    protected String path;
    /**
     * Handed to the body encoder in build as this same object.
     */
    protected final RequestParams params = new RequestParams(null);
    /**
     * Keyed by exact header name, so adding a name a second time replaces its value but keeps its
     * first position; names differing only in case are kept as separate entries.
     */
    protected final HeaderMap<String, String> headers = new HeaderMap<String, String>();
    protected BodyEncoder bodyEncoder;
    protected EntityParser parser;

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest setBodyEncoder(BodyEncoder encoder) {
        this.bodyEncoder = encoder;
        return this;
    }

    public HttpRequest setParser(EntityParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest path(String path) {
        this.path = path;
        return this;
    }

    public HttpRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Values are joined into one header value; example: {"a", "b"} gives "a, b", and an empty
     * array stores an empty value.
     */
    public HttpRequest addHeader(String name, Object[] values) {
        StringBuilder value = new StringBuilder();
        for (Object v : values) {
            if (value.length() > 0) value.append(", ");
            value.append(v);
        }
        headers.put(name, value.toString());
        return this;
    }

    public HttpRequest setContentType(String contentType) {
        headers.put("Content-Type", contentType);
        return this;
    }

    public HttpRequest setAccept(String[] types) {
        return addHeader("Accept", types);
    }

    public HttpRequest setAcceptEncoding(String encoding) {
        headers.put("Accept-Encoding", encoding);
        return this;
    }

    /** The full URL: url and path joined, then pointed at server.url when that is set. */
    public String getUrl() {
        String full = url == null ? "" : url;
        if (path != null && path.length() > 0) {
            full = full.length() == 0 || full.endsWith("/") || path.startsWith("/") ? full + path : full + "/" + path;
        }
        String server = System.getProperty("server.url");
        if (server != null && server.length() > 0) {
            if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
            String rest = full.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", "");
            full = server + (rest.startsWith("/") ? rest : "/" + rest);
        }
        return full;
    }

    /** Sends the request and returns its result; never null. */
    public HttpResult build() {
        HttpRequestBase request;
        try {
            if (bodyEncoder != null) {
                HttpPost post = new HttpPost(getUrl());
                // The encoder sees the headers before they are copied onto the request below, so
                // headers it adds are sent too.
                post.setEntity(bodyEncoder.encode(params, headers));
                request = post;
            } else {
                String query = params.toFormString();
                String target = getUrl();
                // A URL that already has a query is extended with & instead of a second ?.
                request = new HttpGet(query.length() == 0 ? target : target + (target.contains("?") ? "&" : "?") + query);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Status and expiry are 0 because nothing was sent.
            return new HttpResult(0, 0, HttpResult.ERROR_TRANSPORT, null);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A GET carries no body, so Content-Type is left off it; the name match ignores case.
            if (request instanceof HttpEntityEnclosingRequestBase || !"Content-Type".equalsIgnoreCase(header.getKey())) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // Only http and https are registered; any other scheme fails in execute and comes back as
        // a transport error.
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory()).build();
        // disableContentCompression keeps the client from adding Accept-Encoding or decoding gzip
        // itself, which leaves that to the caller's headers and parser; try-with-resources closes
        // the response and the client on every path.
        try (CloseableHttpClient client = HttpClients.custom().disableContentCompression()
                .setConnectionManager(new BasicHttpClientConnectionManager(sockets)).build();
             CloseableHttpResponse response = client.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            long expiresIn = readExpiry(response);
            HttpEntity entity = response.getEntity();
            // A non-200 status, a response with no entity, or no parser skips parsing; the entity
            // is drained so the connection can be released, and the result has no data and no
            // error code, so the status alone tells the caller what happened.
            if (entity == null || status != 200 || parser == null) {
                EntityUtils.consumeQuietly(entity);
                return new HttpResult(status, expiresIn, 0, null);
            }
            Object data;
            try {
                data = parser.parse(entity);
            } catch (Exception e) {
                e.printStackTrace();
                return new HttpResult(status, expiresIn, HttpResult.ERROR_PARSE, null);
            }
            // A parser that returns null counts as a parse error, even on a 200.
            return new HttpResult(status, expiresIn, data == null ? HttpResult.ERROR_PARSE : 0, data);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers connection, TLS and I/O failures, reported the same way as a failure to build
            // the request.
            return new HttpResult(0, 0, HttpResult.ERROR_TRANSPORT, null);
        }
    }

    /** Milliseconds until the response goes stale: Cache-Control max-age, else Expires; 0 when none. */
    private static long readExpiry(HttpResponse response) {
        // Cache-Control wins over Expires, and the first max-age found ends the search; example:
        // max-age=60 gives 60000, while a malformed max-age gives 0 without falling back to
        // Expires.
        for (Header header : response.getHeaders("Cache-Control")) {
            for (String part : header.getValue().split(",")) {
                part = part.trim();
                if (part.startsWith("max-age=")) {
                    try {
                        return Long.parseLong(part.substring(8).trim()) * 1000L;
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        Header expires = response.getFirstHeader("Expires");
        if (expires != null) {
            // Expires is measured against the server's Date header when there is one, so the
            // device clock doesn't shift it; a past date or an unparseable Expires gives 0.
            Date at = DateUtils.parseDate(expires.getValue());
            Header dateHeader = response.getFirstHeader("Date");
            Date now = dateHeader == null ? null : DateUtils.parseDate(dateHeader.getValue());
            if (at != null) {
                return Math.max(0, at.getTime() - (now == null ? System.currentTimeMillis() : now.getTime()));
            }
        }
        return 0;
    }

    /**
     * TLS through the platform's socket factory with host name checks. httpclient's own
     * SSLConnectionSocketFactory can't load where Android's legacy org.apache.http classes come first.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            // An unconnected plain socket; connectSocket connects it and then layers TLS over it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) socket.bind(local);
            socket.connect(remote, timeout);
            // The host name, not the resolved address, goes to the TLS layer, so the certificate
            // is checked against the name that was asked for.
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket beneath
            // it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            // Turns on the platform's host name verification for the handshake; a plain SSLSocket
            // does not check the name by itself.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            // The handshake runs here, so certificate or name failures surface as IOException from
            // connectSocket, which build reports as a transport error.
            ssl.startHandshake();
            return ssl;
        }
    }
}
