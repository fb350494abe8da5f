/*
 * Performs user-account requests against URLs that the caller supplies, sending them through the
 * config inherited from BaseRepository. Every method has the same shape: it sends one request and
 * parses the JSON into its bean with a new JsonHelper. On any exception it prints the stack trace
 * and returns null, so a null result means the request or the parsing failed.
 */
package unnamed;

import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;

public class UserApi extends BaseRepository {

    public UserApi(RequestConfig httpconf) {
        super(httpconf);
    }

    /**
     * The only method here that sends names and values along with the URL; both arrays are passed
     * to the request unchanged.
     */
    public NetUserLogin login(String url, String[] names, String[] values) {

        NetUserLogin result = null;
        try {
            String json = config.request(url, names, values);
            result = new JsonHelper().fromJson(json, NetUserLogin.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any phone number or other input must already be part of the url, because nothing else is
     * sent.
     */
    public NetRequestVCode requestVerifyCode(String url) {

        NetRequestVCode result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetRequestVCode.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public NetUserDetail getUserDetail(String url) {
        NetUserDetail result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetUserDetail.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Sends the same single-URL request as the getters, so any parameters must already be encoded
     * into the url.
     */
    public NetSimpleObject postSimpleResult(String url) {
        NetSimpleObject result = null;

        try {
            String json = config.request(url);
            result = new JsonHelper()
                    .fromJson(json, NetSimpleObject.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses into NetUserInfoUpdateDetail rather than NetSimpleObject, so the caller receives the
     * full reply bean.
     */
    public NetUserInfoUpdateDetail getUserInfoUpdateDetail(String url) {
        NetUserInfoUpdateDetail result = null;

        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json,
                    NetUserInfoUpdateDetail.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * getIntegral follows the same request-then-parse pattern, and a failure returns null rather
     * than an empty bean.
     */
    public NetIntegral getIntegral(String url) {
        NetIntegral result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json,
                    NetIntegral.class);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

}
