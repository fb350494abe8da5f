/*
 * Builds request URLs for video categories and video searches. getClassType fetches the category
 * tree and parses it here. getVideoSearch hands its condition URL to a VideoSearchApi that shares
 * this service's request config.
 */
package unnamed;

import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetVideoSearch;

/**
 * 文件描述：负责视频栏目的获取服务
 */

public class VideoCategoryService extends BaseApi {
    private VideoSearchApi videoSearchApi = new VideoSearchApi(config);

    /**
     * 构建加载视频栏目树的URL
     */
    private String buildTreeUrl(String typeId) {
        return new StringBuilder(baseUrl).append("/phone/category/allTree.json?").toString();
    }

    /**
     * Only condition is URL-encoded; typeId, start and length are appended as text, so a null
     * start becomes the word null. With typeId 5, start 0 and length 10 the query is
     * typeId=5&start=0&length=10, followed by the encoded condition.
     */
    public String buildConditionUrl(String typeId, String condition, Integer start, Integer length) {
        return new StringBuilder(baseUrl)
                .append("/phone/video/condition.json?typeId=" + typeId + "&start=" + start + "&length=" + length)
                .append("&condition=" + AppUtils.urlEncode(condition)).toString();
    }

    /**
     * 获取所有的分类
     */
    public NetClassType getClassType(String typeId) {
        String url = buildTreeUrl(typeId);
        String json = config.request(url);
        return json != null ? jsonHelper.fromJson(json, NetClassType.class) : null;
    }

    /**
     * 根据条件搜索对应的视频
     *
     * @param typeId    栏目ID
     * @param condition 搜索条件
     * @param start     开始的索引
     * @param length    加载的长度
     */
    public NetVideoSearch getVideoSearch(String typeId, String condition, Integer start, Integer length) {
        String url = buildConditionUrl(typeId, condition, start, length);
        return videoSearchApi.parseVideoSearch(url);
    }
}
