/*
 * Fetches main-page data (categories, recommended videos and ad banners) through the request
 * config inherited from BaseRepository. Each method parses the JSON reply with a new JsonHelper
 * into its own bean. When the request or the parsing throws, it prints the stack trace and returns
 * null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;

public class MainPageApi extends BaseRepository {

    public MainPageApi(RequestConfig httpconf) {
        super(httpconf);
    }

    /**
     * 获取视频分类
     */
    public NetClassTypeSimple getClassTypes(String url) {

        NetClassTypeSimple result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetClassTypeSimple.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public NetMainPageVideoRecommend getVideoRecommend(String url) {
        NetMainPageVideoRecommend result = null;

        try {
            String json = config.request(url);
            result = new JsonHelper()
                    .fromJson(json, NetMainPageVideoRecommend.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Like the other methods here, this wrapper swallows errors, whereas
     * MainPageRemote.getActiveImage calls the config directly and lets exceptions through.
     */
    public NetMainPageAdBean getAdBanners(String url) {
        NetMainPageAdBean result = null;
        try {
            String json = config.request(url);
            result = new JsonHelper().fromJson(json, NetMainPageAdBean.class);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

}
