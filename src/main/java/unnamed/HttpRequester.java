/*
 * Receives its RequestConfig through the BaseRepository constructor. Each method requests through
 * config and parses the reply with a new JsonHelper into its own bean type.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetSimpleObject;

/**
 * Requests a collection URL and parses the reply; any failure is printed and gives null.
 */
public class HttpRequester extends BaseRepository {

    /**
     * The config passed up here is the one both request methods call.
     */
    public HttpRequester(RequestConfig httpconf) {
        super(httpconf);
    }

    /**
     * Any exception from the request or the parse is printed and leaves the result null.
     */
    public NetCollection requestCollection(String url) {
        NetCollection result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetCollection.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public NetSimpleObject requestSimpleObject(String url) {
        NetSimpleObject result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetSimpleObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
