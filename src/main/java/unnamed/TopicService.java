/*
 * Wraps the server's topic endpoints: listing topics and their categories, videos and comments,
 * and managing a user's favourites, comments and bought topics. Every method builds a GET URL,
 * fetches it through config.doGet, and parses the JSON body with jsonHelper into a bean, returning
 * null when no body comes back. URLs for per-user actions go through buildUrlWithToken, while the
 * others start from baseUrl. Some methods catch every exception and return null; the rest let
 * failures from the request or the parse reach the caller.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicClassify;
import com.dalritro.ierp.bean.topic.TopicCollectionData;
import com.dalritro.ierp.bean.topic.TopicCommentData;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicVideoData;

public class TopicService extends BaseApi {

	public TopicData getTopicData(String classifyId, String fieldOrder, int start, int length) {
		// classifyId and fieldOrder go into the query without encoding, so they must already be
		// URL-safe; start and length page the results.
		String url = buildUrlWithToken("/phone/video/getTopical.json?classifyId=" + classifyId + "&fieldOrder=" + fieldOrder + "&start=" + start + "&length=" + length);
		TopicData data = null;
		try {
			String json = config.doGet(url);
			if (json != null) {
				data = this.jsonHelper.fromJson(json, TopicData.class);
			}
		} catch (Exception e) {
			// ignore
		}
		return data;
	}

	public TopicClassify getTopicClassify() {
		String url = baseUrl + "/phone/video/getTopicalClassify.json?";
		TopicClassify classify = null;
		// There is no try block here, so an exception from the request or from the JSON parse
		// propagates to the caller.
		String json = config.doGet(url);
		if (json != null) {
			classify = this.jsonHelper.fromJson(json, TopicClassify.class);
		}
		return classify;
	}

	public TopicVideoData getTopicVideos(int topicId) {
		String url = baseUrl + "/phone/video/appVideoByTopical.json?topicalId=" + topicId;
		TopicVideoData data = null;
		try {
			String json = config.doGet(url);
			if (json != null) {
				data = this.jsonHelper.fromJson(json, TopicVideoData.class);
			}
		} catch (Exception e) {
			// ignore
		}
		return data;
	}

	public TopicCommentData getTopicComments(int topicId, int start, int length) {
		// It takes the same paging parameters as getTopicData, and exceptions propagate as in
		// getTopicClassify.
		String url = baseUrl + "/phone/video/topicalCommentPageByTopical.json?topicalId=" + topicId + "&start=" + start + "&length=" + length;
		TopicCommentData data = null;
		String json = config.doGet(url);
		if (json != null) {
			data = this.jsonHelper.fromJson(json, TopicCommentData.class);
		}
		return data;
	}

	public BaseBean collectTopic(int topicId) {
		String url = buildUrlWithToken("/phone/topical/collect/save.json?topicalId=" + topicId);
		BaseBean data = null;
		String json = config.doGet(url);
		if (json != null) {
			data = this.jsonHelper.fromJson(json, BaseBean.class);
		}
		return data;
	}
	
	public TopicCollectionData getCollectionList(int start, int length) {
		String url = buildUrlWithToken("/phone/topical/collect/list.json?&start=" + start + "&length=" + length);
		TopicCollectionData data = null;
		try {
			String json = config.doGet(url);
			if (json != null) {
				data = this.jsonHelper.fromJson(json, TopicCollectionData.class);
			}
		} catch (Exception e) {
			// ignore
		}
		return data;
	}
	
	public BaseBean deleteCollection(int topicId) {
		String url = buildUrlWithToken("/phone/topical/collect/delete.json?topicalId=" + topicId);
		BaseBean data = null;
		String json = config.doGet(url);
		if (json != null) {
			data = this.jsonHelper.fromJson(json, BaseBean.class);
		}
		return data;
	}
	
	public BaseBean insertComment(int topicId, String content, int score) {
		// Only the comment text is URL-encoded; the score is sent as topicalPraise, and exceptions
		// from the request propagate.
		String url = buildUrlWithToken("/phone/topical/comment/insert.save?topicalId=" + topicId + "&commentContent=" + AppUtils.urlEncode(content) + "&topicalPraise=" + score);
		BaseBean data = null;
		String json = config.doGet(url);
		if (json != null) {
			data = this.jsonHelper.fromJson(json, BaseBean.class);
		}
		return data;
	}
	
	public BaseBean deleteAllCollections() {
		// Calls the single-delete endpoint with an empty topicalId; only the JSON parse is
		// guarded, so a failed request still throws to the caller.
		String url = buildUrlWithToken("/phone/topical/collect/delete.json?topicalId=");
		BaseBean data = null;
		String json = config.doGet(url);
		if (json != null) {
			try {
				data = this.jsonHelper.fromJson(json, BaseBean.class);
			} catch (Exception e) {
				// ignore
			}
		}
		return data;
	}
	
	public TopicCollectionData getBoughtTopics(int start, int length) {
		// The bought list parses into the same TopicCollectionData type as the favourites list.
		String url = buildUrlWithToken("/phone/topical/buy/list.json?start=" + start + "&length=" + length);
		TopicCollectionData data = null;
		try {
			String json = config.doGet(url);
			if (json != null) {
				data = this.jsonHelper.fromJson(json, TopicCollectionData.class);
			}
		} catch (Exception e) {
			// ignore
		}
		return data;
	}
}
