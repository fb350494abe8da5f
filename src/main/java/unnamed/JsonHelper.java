package unnamed;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.TokenInvalid;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns JSON into beans and back (JSON keys are the field names). Bad JSON throws the unchecked
 * JsonParseException. A parsed BaseBean with code 3109 (unknown token) posts TokenInvalid on the
 * event bus.
 */
public class JsonHelper {

    private static final int CODE_TOKEN_INVALID = 3109;

    private Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            // Gson's exception is rethrown as unnamed.JsonParseException, with Gson's exception
            // kept as the cause.
            return checkToken(gson.fromJson(json, classOfT));
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            T result = gson.fromJson(json, typeOfT);
            return checkToken(result);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonParseException(e.getMessage(), e);
        }
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * Requests the url and parses the reply; null when nothing comes back.
     */
    public <T> T requestObject(String url, Class<T> classOfT) {
        String json = new RequestConfig().request(url);
        // A reply that is not valid JSON is not caught here and reaches the caller as
        // JsonParseException.
        return json != null ? fromJson(json, classOfT) : null;
    }

    private <T> T checkToken(T result) {
        // Only a top-level BaseBean is checked. A List parsed through a Type never posts
        // TokenInvalid, even if its elements are beans.
        if (result instanceof BaseBean && ((BaseBean) result).getCode() == CODE_TOKEN_INVALID) {
            EventHub.getInstance().post(new TokenInvalid());
        }
        return result;
    }
}
