package unnamed;

import com.dalritro.ierp.bean.NetRelateCourse;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoUp;

/**
 * Builds the endpoint urls and hands them to VideoRemoteClient; ids are inserted unencoded.
 */
public class VideoService3 extends BaseApi {
    private VideoRemoteClient videoRequester = new VideoRemoteClient(config);

    private String buildDetailUrl(String id) {
        StringBuilder url = new StringBuilder(baseUrl);
        // Without a logged-in user the token is empty, but the parameter is still sent.
        String token = AppSession.getInstance().getUser()!=null?AppSession.getInstance().getUser().getToken():"";

        url.append("/phone/video/play/"+id+".view")
                .append("?&userToken=" + token);
        return url.toString();
    }

    private String buildCommentsUrl(String id,Integer start,Integer length) {
        // A null start or length is appended as the text "null".
        return new StringBuilder(baseUrl)
                .append("/phone/videoComment/list.json?courseId="+id+"&start="+start+"&length="+length)
                .toString();
    }

    private String buildSubmitUrl(String id, String comment) {
        return buildUrlWithToken("/phone/videoComment/insert.save?courseId="+ id +"&comment=" + comment);
    }

    private String buildPraiseUrl(String id) {
        return new StringBuilder(baseUrl)
                .append("/phone/video/praise.json?"+"courseId=" + id)
                .toString();
    }

    private String buildDeleteUrl(String id) {
        return new StringBuilder(baseUrl)
                .append("/phone/videoComment/delete.save?commentId=" + id)
                .toString();
    }

    private String buildUpdatePraiseUrl(String id) {
        return new StringBuilder(baseUrl)
                .append("/phone/videoComment/updatePraise.save?commentId=" + id)
                .toString();
    }

    private String buildRelateCoursesUrl(String id){
        return baseUrl+"/phone/video/showTreeVideo.json?courseId="+id;
    }

    public NetVideoDetail getVideoDetail(String id) {
        String url = buildDetailUrl(id);
        return videoRequester.fetchVideoDetail(url);
    }

    public NetVideoComments getVideoComments(String id,Integer start,Integer length) {
        String url = buildCommentsUrl(id,start,length);
        return videoRequester.fetchVideoComments(url);
    }

    public NetVideoCommentsSubmit submitComment(String id, String comment) {
        // The comment is encoded first because it goes into the query string; the id is not
        // encoded.
        String url = buildSubmitUrl(id, EncodeUtils.encode(comment));
        return videoRequester.submitComment(url);
    }

    public NetVideoUp praiseVideo(String id) {
        String url = buildPraiseUrl(id);
        return videoRequester.praiseVideo(url);
    }

    public NetSimpleObject deleteComment(String id) {
        String url = buildDeleteUrl(id);
        return videoRequester.deleteComment(url);
    }

    public NetReplyUp updateCommentPraise(String id) {
        String url = buildUpdatePraiseUrl(id);
        return videoRequester.updateCommentPraise(url);
    }

    public NetRelateCourse getRelateCourses(String courseId){
        String url = buildRelateCoursesUrl(courseId);
        // Unlike the other calls this one does not catch exceptions, and a null reply gives null.
        String json = config.get(url);
        return json!=null?jsonHelper.fromJson(json,NetRelateCourse.class):null;
    }
}
