package unnamed;

import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.courseselect.NetGradeData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 文件描述：获取视频相关的服务
 */

public class VideoService2 extends BaseApi {
    private CourseApi courseApi = new CourseApi(config);

    private String buildMediumUrl() {
        // The trailing "?" is part of the URL even though no parameters follow.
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
        String json = config.request(url);
        // Null means the request returned nothing. Parse errors are not caught here.
        return json != null ? jsonHelper.fromJson(json, NetGradeData.class) : null;
    }

    public String buildOrderFieldUrl() {
        return new StringBuilder(baseUrl).append("/phone/video/orderField.json").toString();
    }

    public String buildFilterUrl(List<NameValuePair> params) {
        // appendParams puts "&" before every pair and then removes the first one, so this leads to
        // "?dicGrade=…".
        String url = baseUrl + "/phone/video/videoFilter.json?";
        return appendParams(url, params);
    }

    public NetCourseOrderField getOrderField() {
        String url = buildOrderFieldUrl();
        return courseApi.parseCourseOrderField(url);
    }

    /**
     * Changes the caller's params list by appending the five paging and filter pairs. Reusing one
     * list across calls would make the pairs pile up.
     */
    public NetVideoSearch searchVideos(String dicGrade, String dicSubject, String fieldOrder, int start, int length,
                                       List<NameValuePair> params) {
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
     * Names and values are appended unencoded. replaceFirst removes the first "&" in the whole
     * string, so a base URL that already contains "&" would lose that one instead.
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
}
