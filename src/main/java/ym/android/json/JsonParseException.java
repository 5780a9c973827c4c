package ym.android.json;

/** A text that is not the JSON expected. */
public class JsonParseException extends RuntimeException {
    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
