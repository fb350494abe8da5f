/*
 * Each of the three queries builds its URL from baseUrl and passes it with the bean class to the
 * generic request method. That method fetches the URL through config and parses the JSON into that
 * type.
 */
package unnamed;

import com.dalritro.ierp.bean.box.EventADData;
import com.dalritro.ierp.bean.box.EventData;
import com.dalritro.ierp.bean.box.EventsTagData;

/**
 * Exam news: the tags, the banner of a tag and its news pages; null when the request or the parse
 * fails.
 */
public class EventsRepository extends BaseApi {

    public EventsTagData getTags() {
        return request(baseUrl + "/phone/examNews/tags.json", EventsTagData.class);
    }

    public EventADData getAds(String categoryId) {
        // The categoryId is appended as given, the same way getEvents does with its own query.
        return request(baseUrl + "/phone/examNews/banners.json?categoryId=" + categoryId, EventADData.class);
    }

    public EventData getEvents(String categoryId, int start, int length) {
        return request(baseUrl + "/phone/examNews/list.json?categoryId=" + categoryId
                + "&start=" + start + "&length=" + length, EventData.class);
    }

    /**
     * The class argument decides the bean type. The method returns null when config.request gives
     * null or when the request or the parse throws.
     */
    private <T> T request(String url, Class<T> type) {
        T result = null;
        try {
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
