/*
 * Builds main-page endpoint URLs from the inherited baseUrl and hands them to MainPageApi.
 * getActiveImage is the exception: it requests and parses on its own with the inherited
 * jsonHelper, so its failures reach the caller instead of becoming null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetActImageResult;
import com.dalritro.ierp.bean.NetClassTypeSimple;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetMainPageVideoRecommend;

public class MainPageRemote extends BaseApi {

    private MainPageApi api = new MainPageApi(config);

    /**
     * The category and banner URLs are plain baseUrl plus a path, with no token added, unlike the
     * recommendation URL.
     */
    private String buildCategoryUrl() {
        return new StringBuilder(baseUrl).append("/phone/category/list.json")
                .toString();
    }

    private String buildBannerUrl() {
        return new StringBuilder(baseUrl).append("/phone/banner/list.json")
                .toString();
    }



    public NetClassTypeSimple getClassTypes() {
        String url = buildCategoryUrl();
        return api.getClassTypes(url);
    }

    public NetMainPageVideoRecommend getVideoRecommend() {
        // The path ends in "?" with no parameters of its own before buildUrlWithToken handles it.
        String url = buildUrlWithToken("/phone/video/indexPage.json?");
        return api.getVideoRecommend(url);
    }

    public NetMainPageAdBean getAdBanners() {
        String url = buildBannerUrl();
        return api.getAdBanners(url);
    }

    public NetActImageResult getActiveImage() {
        String url = baseUrl + "/phone/banner/activeImg.json?";
        String json = config.request(url);
        return jsonHelper.fromJson(json, NetActImageResult.class);
    }

}
