/*
 * Each public call builds an endpoint path, makes it a token-bearing url with buildUrlWithToken,
 * and passes it to the private request helper. That helper fetches the body through the inherited
 * config and parses it with jsonHelper into the given bean class. The list calls page with start
 * and length, and sendMail encodes its free text.
 */
package unnamed;

import com.dalritro.ierp.bean.message.NetMailData;
import com.dalritro.ierp.bean.message.NetMailSend;
import com.dalritro.ierp.bean.message.NetMessageCount;
import com.dalritro.ierp.bean.message.NetMessageMeData;
import com.dalritro.ierp.bean.message.NetMessageSystemData;

/**
 * Message endpoints of the logged-in user: about me, system messages, mail and the unread count.
 * Every call returns null when the request or the parse fails.
 */
public class MessageService extends BaseApi {

    /**
     * 与我相关的消息
     */
    public NetMessageMeData fetchMessages(int start, int length) {
        // start and length go into the query as plain numbers, e.g. start 20 and length 10 give
        // "...me.json?start=20&length=10".
        String url = buildUrlWithToken("/phone/message/me.json?start=" + start + "&length=" + length);
        return request(url, NetMessageMeData.class);
    }

    /**
     * 系统消息
     */
    public NetMessageSystemData fetchSystemMessages(int start, int length) {
        String url = buildUrlWithToken("/phone/message/system.json?start=" + start + "&length=" + length);
        return request(url, NetMessageSystemData.class);
    }

    /**
     * 站内信列表
     */
    public NetMailData fetchMails(int start, int length) {
        String url = buildUrlWithToken("/phone/message/mail/list.json?start=" + start + "&length=" + length);
        return request(url, NetMailData.class);
    }

    /**
     * 发送站内信，收件人为对方昵称
     */
    public NetMailSend sendMail(String recipient, String content) {
        // Encoding keeps an '&' or '=' typed in the recipient or content from splitting the query
        // into extra parameters.
        String url = buildUrlWithToken("/phone/message/mail/send.save?recipient=" + AppUtils.urlEncode(recipient)
                + "&content=" + AppUtils.urlEncode(content));
        return request(url, NetMailSend.class);
    }

    /**
     * 未读消息条数
     */
    public NetMessageCount getMessageCount() {
        String url = buildUrlWithToken("/phone/message/count.json");
        return request(url, NetMessageCount.class);
    }

    private <T> T request(String url, Class<T> type) {
        T result = null;
        // Any Exception is caught, not only parse errors, so a runtime failure inside config or
        // the parser also ends as null.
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
