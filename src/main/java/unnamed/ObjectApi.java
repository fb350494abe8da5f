/*
 * Builds a URL through config and has jsonHelper parse the response as a BaseBean.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;

public class ObjectApi extends BaseApi {

    public BaseBean fetchObject(String partialUrl) {
        String url = config.buildUrl("");
        return jsonHelper.requestObject(url, BaseBean.class);
    }
}
