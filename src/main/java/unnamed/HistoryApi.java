/*
 * Fetches play-history data through the request config inherited from BaseRepository and maps each
 * JSON reply onto a result bean. Each method makes one request to the URL it is given, and one of
 * them also sends name and value arrays. The reply is parsed with a new JsonHelper. Any exception
 * from the request or the parsing is printed and turned into a null result, so callers must check
 * for null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetSimpleObject;

public class HistoryApi extends BaseRepository {

    public HistoryApi(RequestConfig httpconf) {
        super(httpconf);
    }

    public NetHistory getHistory(String url) {

        NetHistory result = null;

        try {

            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetHistory.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 删除单个记录
     */
    public NetSimpleObject getSimpleObject(String url) {

        NetSimpleObject result = null;

        try {

            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetSimpleObject.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 同步播放记录
     */
    public NetSimpleObject getSimpleObjectWithParams(String url, String[] names, String[] values) {

        NetSimpleObject result = null;
        try {
            // The names and values arrays go to the request unchanged; HistoryRemote.syncRecords
            // passes one name with its one value.
            String json = config.request(url, names, values);
            result = new JsonHelper().fromJson(json, NetSimpleObject.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据课件id获取视频相关信息
     */
    public NetHistoryVideoDetailByLocal getHistoryVideoDetailByLocal(String url) {

        NetHistoryVideoDetailByLocal result = null;
        try {

            String json = config.request(url);
            result = new JsonHelper().fromJson(json,
                    NetHistoryVideoDetailByLocal.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
