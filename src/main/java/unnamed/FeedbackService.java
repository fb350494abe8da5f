/*
 * The type list is fetched without a token, while sending feedback goes through buildUrlWithToken.
 * Both calls request through config and parse with jsonHelper.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetFeedbackType;

/**
 * Feedback endpoints; both calls return null when the request or the parse fails.
 */
public class FeedbackService extends BaseApi {

    /**
     * 反馈类型列表
     */
    public NetFeedbackType fetchFeedbackTypes() {
        String url = baseUrl + "/phone/feedback/types.json";
        NetFeedbackType result = null;
        try {
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, NetFeedbackType.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 提交反馈
     *
     * @param typeId  反馈类型
     * @param content 反馈内容
     * @param contact 联系方式
     */
    public BaseBean sendFeedback(int typeId, String content, String contact) {
        // The numeric typeId goes in as is (3 gives typeId=3), while content and contact are
        // encoded.
        String url = buildUrlWithToken("/phone/feedback/save.save?typeId=" + typeId
                + "&content=" + AppUtils.urlEncode(content) + "&contact=" + AppUtils.urlEncode(contact));
        BaseBean result = null;
        try {
            String json = config.request(url);
            if (json != null) {
                result = jsonHelper.fromJson(json, BaseBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
