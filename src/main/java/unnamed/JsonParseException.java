package unnamed;

/**
 * Thrown by JsonHelper when a string is not the JSON it was asked to parse.
 */
public class JsonParseException extends RuntimeException {

    /**
     * Keeps Gson's exception as the cause, so its stack trace still shows where parsing failed.
     */
    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
