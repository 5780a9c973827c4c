package ym.android.net.http;

/**
 * The outcome of one HttpRequest: HTTP status, expiry in milliseconds from the response's cache
 * headers (0 when none), an error code (negative on a transport or parse error) and the parser's data.
 */
public class HttpResult {
    public static final int ERROR_TRANSPORT = -1;
    public static final int ERROR_PARSE = -2;

    private final int statusCode;
    private final long expiresIn;
    private final int errorCode;
    private final Object data;

    public HttpResult(int statusCode, long expiresIn, int errorCode, Object data) {
        this.statusCode = statusCode;
        this.expiresIn = expiresIn;
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getData() {
        return data;
    }
}
