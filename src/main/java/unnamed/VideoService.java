/*
 * Builds video and comment endpoint urls on the inherited baseUrl and sends them down three paths.
 * Grade data and related courses are fetched through config and parsed with jsonHelper here. Order
 * fields, filter search and drop tabs go to courseApi, and the player calls go to videoRequester.
 * Both helpers are built over the same config. searchVideos adds its filters to the caller's list
 * and serializes them with appendParams.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetRelateCourse;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.NetVideoUp;
import com.dalritro.ierp.bean.courseselect.NetGradeData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文件描述：获取视频相关的服务
 * The video service handed out by ServiceFactory; its caller only keeps a reference.
 * The player calls build the endpoint urls and hand them to VideoRemoteClient; ids are inserted
 * unencoded.
 */
public class VideoService extends BaseApi {
    /**
     * Field initializers run after the BaseApi constructor, so both helpers receive whatever
     * config holds by then.
     */
    private CourseApi courseApi = new CourseApi(config);
    private VideoRemoteClient videoRequester = new VideoRemoteClient(config);

    private String buildMediumUrl() {
        return new StringBuilder(baseUrl).append("/phone/video/findAllMedium.json?").toString();
    }

    private String buildFieldsUrl() {
        return new StringBuilder(baseUrl).append("/phone/video/fields.json").toString();
    }

    /**
     * 获取所有的年级和对应的科目列表
     */
    public NetGradeData getGradeData() {
        String url = buildMediumUrl();
        // A null body gives null without parsing; unlike MessageService.request, nothing here
        // catches an exception thrown by the parse.
        String json = config.request(url);
        return json != null ? jsonHelper.fromJson(json, NetGradeData.class) : null;
    }

    public String buildOrderFieldUrl() {
        return new StringBuilder(baseUrl).append("/phone/video/orderField.json").toString();
    }

    public String buildFilterUrl(List<NameValuePair> params) {
        // The url already ends in "?", and appendParams puts "&" before every pair and then
        // removes the first one.
        String url = baseUrl + "/phone/video/videoFilter.json?";
        return appendParams(url, params);
    }

    public NetCourseOrderField getOrderField() {
        String url = buildOrderFieldUrl();
        return courseApi.parseCourseOrderField(url);
    }

    public NetVideoSearch searchVideos(String dicGrade, String dicSubject, String fieldOrder, int start, int length,
                                       List<NameValuePair> params) {
        // The caller's list is changed: these five pairs are appended after any filters it already
        // holds, and its order is the query order.
        params.add(new BasicNameValuePair("dicGrade", dicGrade));
        params.add(new BasicNameValuePair("dicSubject", dicSubject));
        params.add(new BasicNameValuePair("fieldOrder", fieldOrder));
        params.add(new BasicNameValuePair("start", String.valueOf(start)));
        params.add(new BasicNameValuePair("length", String.valueOf(length)));
        String url = buildFilterUrl(params);
        return courseApi.parseVideoSearch(url);
    }

    public NetCourseDropTab getDropTab() {
        String url = buildFieldsUrl();
        return courseApi.parseCourseDropTab(url);
    }

    /**
     * Names and values go in unencoded, and a null value appends "null". With url "x?" and pairs
     * (a,1),(b,2), the buffer becomes "x?&a=1&b=2", and replaceFirst gives "x?a=1&b=2".
     * replaceFirst removes the first '&' in the whole string, so the url passed in must hold none.
     * An empty list returns the url unchanged.
     */
    public static String appendParams(String url, List<NameValuePair> params) {
        StringBuffer sb = new StringBuffer(url);
        for (NameValuePair param : params) {
            String name = param.getName();
            String value = param.getValue();
            sb.append("&").append(name).append("=").append(value);
        }
        return sb.toString().replaceFirst("&", "");
    }

    private String buildDetailUrl(String id) {
        StringBuilder url = new StringBuilder(baseUrl);
        // With no logged-in user the token is "", giving a query ending in "userToken=".
        String token = AppSession.getInstance().getUser()!=null?AppSession.getInstance().getUser().getToken():"";

        // Example: id "42" and token "t" give baseUrl + "/phone/video/play/42.view?&userToken=t".
        url.append("/phone/video/play/"+id+".view")
                .append("?&userToken=" + token);
        return url.toString();
    }

    /**
     * start and length are Integer, so a null one is written into the query as "null".
     */
    private String buildCommentsUrl(String id,Integer start,Integer length) {
        return new StringBuilder(baseUrl)
                .append("/phone/videoComment/list.json?courseId="+id+"&start="+start+"&length="+length)
                .toString();
    }

    private String buildSubmitUrl(String id, String comment) {
        // comment reaches here already encoded by submitComment; the id is inserted as given.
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
        // The request and the parse of the reply happen inside videoRequester; this method only
        // supplies the url.
        return videoRequester.fetchVideoDetail(url);
    }

    public NetVideoComments getVideoComments(String id,Integer start,Integer length) {
        String url = buildCommentsUrl(id,start,length);
        return videoRequester.fetchVideoComments(url);
    }

    public NetVideoCommentsSubmit submitComment(String id, String comment) {
        // Encoding before the url is built keeps characters in the comment from breaking the query
        // string.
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
        String json = config.get(url);
        // As in getGradeData, a null body gives null and a parse exception passes to the caller.
        return json!=null?jsonHelper.fromJson(json,NetRelateCourse.class):null;
    }
}
