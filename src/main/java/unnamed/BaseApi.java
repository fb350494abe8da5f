/*
 * Base for API clients: holds a base URL, a RequestConfig and a JsonHelper for subclasses, and
 * builds request URLs that carry the logged-in user's token. baseUrl is read from serverUrl once,
 * when each instance is created, so a changed setting affects only instances created afterwards.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dalritro.ierp.bean.UserBean;

public class BaseApi {
    private static final String defaultUrl = "http://www.service-portal.example";
    protected String baseUrl = serverUrl();
    protected RequestConfig config = new RequestConfig();
    public static final String TAG = BaseApi.class.getSimpleName();

    protected JsonHelper jsonHelper = new JsonHelper();

    /**
     * The app setting "server_url" (default SharedPreferences) points the app at another server;
     * without a context or the setting, the default server is used.
     */
    public static String serverUrl() {
        Context context = AppSession.getInstance().getContext();
        if (context != null) {
            String url = AppSession.getPreferences(context).getString("server_url", null);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return defaultUrl;
    }

    /**
     * Appends the suffix to baseUrl and, when a user is logged in, adds the token after "?" or "&"
     * depending on whether the suffix already has a query. For example, "/list?p=1" becomes
     * baseUrl + "/list?p=1&token=" + token.
     */
    public String buildUrlWithToken(String suffix){
        StringBuffer sb = new StringBuffer(baseUrl);
        sb.append(suffix);
        UserBean user = AppSession.getInstance().getUser();
        if (user != null) {
            if (suffix.contains("?")) {
                sb.append("&token=");
            } else {
                sb.append("?token=");
            }
            sb.append(user.getToken());

        }
        return sb.toString();
    }
}
