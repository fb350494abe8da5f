/*
 * Builds the play-record endpoint URLs and passes each one to HistoryApi. HistoryApi sends the
 * request through the config inherited from BaseApi and returns a parsed bean, or null on failure.
 * Every URL here is built by buildUrlWithToken, which receives the endpoint path together with any
 * query string already appended.
 */
package unnamed;

import android.util.Log;

import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetSimpleObject;

public class HistoryRemote extends BaseApi {

    /**
     * This field initializer runs after the superclass constructor, so it sees whatever config
     * BaseApi has set up by then.
     */
    private HistoryApi historyApi = new HistoryApi(config);

    /**
     * 获取已播记录列表
     */
    private String buildPlayedRecordListUrl(int start, int length) {
        // Start 0 and length 20 give "/phone/video/playedRecordList.json?start=0&length=20" before
        // buildUrlWithToken adds the token.
        return buildUrlWithToken("/phone/video/playedRecordList.json?start="
                + start + "&length=" + length);
    }

    /**
     * 删除用户播放记录
     */
    private String buildDeleteRecordsUrl(String courseId) {
        // The course id is concatenated as given, with no encoding here.
        return buildUrlWithToken("/phone/video/deleteRecords.json?courseId="
                + courseId);
    }

    /**
     * 同步用户播放记录
     */
    private String buildSyncUrl() {
        return buildUrlWithToken("/phone/video/synchroRecords.json");
    }

    /**
     * 播放记录接口
     */
    private String buildVideoUrl(String courseIds) {
        return buildUrlWithToken("/phone/video/getVideo.json?courseIds="
                + courseIds);
    }

    public NetHistory getPlayedRecords(int start, int length) {
        String url = buildPlayedRecordListUrl(start, length);
        Log.i("url", "======" + url);
        return historyApi.getHistory(url);
    }

    public NetSimpleObject deleteRecords(String courseIds) {
        String url = buildDeleteRecordsUrl(courseIds);
        return historyApi.getSimpleObject(url);
    }

    public NetSimpleObject deleteAllRecords() {
        // Sends the same delete request with an empty courseId value.
        String url = buildDeleteRecordsUrl("");
        return historyApi.getSimpleObject(url);
    }

    /**
     * The records are appended to the URL as well as passed as parameters, which are form-encoded;
     * the URL is requested as given, with only the characters a URI may not hold escaped.
     */
    public NetSimpleObject syncRecords(String playRecords) {

        String url = buildSyncUrl();
        // playRecords is the raw JSON array text that HistoryManager.syncHistory loads from local
        // storage.
        return historyApi.getSimpleObjectWithParams(url + "&playRecords="
                        + playRecords, new String[]{"playRecords"},
                new String[]{playRecords});


    }

    public NetHistoryVideoDetailByLocal getVideo(String courseIds) {
        String url = buildVideoUrl(courseIds);
        return historyApi.getHistoryVideoDetailByLocal(url);
    }

}
