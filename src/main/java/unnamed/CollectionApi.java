/*
 * Builds query URLs for the video collection endpoints, passes each through buildUrlWithToken, and
 * sends it with one HttpRequester, returning the parsed NetCollection or NetSimpleObject.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetSimpleObject;

public class CollectionApi extends BaseApi {

    /**
     * Initialised after the BaseApi constructor has run, so it receives whatever config BaseApi
     * has set by then.
     */
    private HttpRequester requester = new HttpRequester(config);

    private String buildCollectListUrl(int pageIndex, int pageSize) {
        // pageIndex is sent as start and pageSize as length unchanged, e.g. (2, 20) gives
        // start=2&length=20.
        String query = "/phone/video/collectList.json?start=" + pageIndex + "&length=" + pageSize;
        return buildUrlWithToken(query);
    }

    private String buildDeleteUrl(String params) {
        // params is appended verbatim after courseId=.
        String query = "/phone/video/deleteCollects.json?" + "courseId=" + params;
        return buildUrlWithToken(query);
    }

    private String buildClearCollectUrl(String params) {
        String query = "/phone/video/deleteCollects.json?" + "courseId=" + params;
        return buildUrlWithToken(query);
    }

    private String buildCollectUrl(String courseId) {
        String query = "/phone/video/collect.json?courseId=" + courseId;
        return buildUrlWithToken(query);
    }

    public NetCollection getCollectList(int pageIndex, int pageSize) {
        String query = buildCollectListUrl(pageIndex, pageSize);
        return requester.requestCollection(query);
    }

    public NetSimpleObject deleteCollect(String params) {
        String query = buildDeleteUrl(params);
        return requester.requestSimpleObject(query);
    }

    public NetSimpleObject deleteAllCollects() {
        // Passes an empty string, so the request ends in courseId= with no value.
        String query = buildClearCollectUrl("");
        return requester.requestSimpleObject(query);
    }

    public NetSimpleObject collect(String params) {
        String query = buildCollectUrl(params);
        return requester.requestSimpleObject(query);
    }

}
