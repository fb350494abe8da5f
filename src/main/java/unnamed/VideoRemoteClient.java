/*
 * Fetches video detail and comments, and sends comment, praise and delete requests. Each method
 * issues a GET through the inherited config to a URL the caller builds and parses the JSON body
 * into the matching response bean. Every method catches any failure of the request or the parsing,
 * prints the stack trace and returns null, so callers must check for null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoUp;

public class VideoRemoteClient extends BaseRepository {

    public VideoRemoteClient(RequestConfig requestConfig) {
        super(requestConfig);
    }

    public NetVideoDetail fetchVideoDetail(String url) {
        NetVideoDetail detail = null;

        try {
            String response = config.get(url);
            detail = new JsonHelper().fromJson(response,NetVideoDetail.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return detail;
    }

    public NetVideoComments fetchVideoComments(String url) {
        NetVideoComments result = null;

        try {
            String response = config.get(url);
            result = new JsonHelper().fromJson(response, NetVideoComments.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Submission is also a GET, so the comment data must already be encoded in the URL.
     */
    public NetVideoCommentsSubmit submitComment(String url) {
        NetVideoCommentsSubmit result = null;

        try {
            String response = config.get(url);
            result = new JsonHelper().fromJson(response,NetVideoCommentsSubmit.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public NetVideoUp praiseVideo(String url) {
        NetVideoUp result = null;

        try {
            String response = config.get(url);
            result = new JsonHelper().fromJson(response, NetVideoUp.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletion is likewise a GET whose URL must identify the comment; the reply is parsed into the
     * generic NetSimpleObject.
     */
    public NetSimpleObject deleteComment(String url) {

        NetSimpleObject result = null;

        try {
            String response = config.get(url);
            result = new JsonHelper().fromJson(response,NetSimpleObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The praise change for a single comment is sent the same way and returns null on any failure.
     */
    public NetReplyUp updateCommentPraise(String url) {
        NetReplyUp result = null;

        try {
            String response = config.get(url);
            result = new JsonHelper().fromJson(response, NetReplyUp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
