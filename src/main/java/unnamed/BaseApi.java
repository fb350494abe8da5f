package unnamed;

import com.dalritro.ierp.bean.UserBean;

public class BaseApi {
    private final String defaultUrl = "http://www.service-portal.example";
    protected String baseUrl = defaultUrl;
    protected RequestConfig config = new RequestConfig();
    public static final String TAG = BaseApi.class.getSimpleName();

    protected JsonHelper http = new JsonHelper();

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
