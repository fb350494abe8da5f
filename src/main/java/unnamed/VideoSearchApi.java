/*
 * Requests the given URL through the shared config and parses the reply as a video-search result;
 * any failure is printed and yields null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetVideoSearch;

/**
 * 文件描述：视频筛选的应用程序接口
 */

public class VideoSearchApi extends BaseRepository {
    public VideoSearchApi(RequestConfig config) {
        super(config);
    }

    public NetVideoSearch parseVideoSearch(String url) {
        try {
            String json = config.request(url);
            return new JsonHelper().fromJson(json, NetVideoSearch.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
