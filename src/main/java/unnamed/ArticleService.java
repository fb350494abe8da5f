/*
 * Two article queries build their URL from baseUrl and share fetch, which requests it through
 * config and parses the JSON into ArticleData.
 */
package unnamed;

import com.dalritro.ierp.bean.article.ArticleData;

/**
 * Article lists by category or keyword, paged by row offset; null when the request or the parse
 * fails.
 */
public class ArticleService extends BaseApi {

    public ArticleData fetchByCategory(String category, int start, int length) {
        // The category goes in as given. start is a row offset, so start=20 with length=10 asks
        // for rows 20 to 29.
        String url = baseUrl + "/phone/article/list.json?category=" + category + "&start=" + start + "&length=" + length;
        return fetch(url);
    }

    public ArticleData searchByKeyword(String keyword, int start, int length) {
        String url = baseUrl + "/phone/article/search.json?keyword=" + AppUtils.urlEncode(keyword)
                + "&start=" + start + "&length=" + length;
        return fetch(url);
    }

    /**
     * Returns null when config.request gives null or when the request or the parse throws; the
     * exception is printed.
     */
    private ArticleData fetch(String url) {
        ArticleData data = null;
        try {
            String json = config.request(url);
            if (json != null) {
                data = jsonHelper.fromJson(json, ArticleData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
