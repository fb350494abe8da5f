package unnamed;

/**
 * Encodes a value for a URL query string (UTF-8).
 */
public class EncodeUtils {

    /**
     * Gives the same result as AppUtils.urlEncode, so either can be used for a query value.
     */
    public static String encode(String value) {
        return AppUtils.urlEncode(value);
    }
}
