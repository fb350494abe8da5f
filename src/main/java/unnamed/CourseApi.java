/*
 * Fetches JSON for a caller-built URL through the shared request config and maps it onto one of
 * three course-selection bean types. Each method takes the same request-then-parse path and turns
 * any exception into a printed stack trace and a null result, so callers must check for null.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetVideoSearch;

/**
 * 文件描述：选课系统的应用程序接口
 */

public class CourseApi extends BaseRepository {
    public CourseApi(RequestConfig config) {
        super(config);
    }

    public NetCourseOrderField parseCourseOrderField(String url) {
        try {
            String json = config.request(url);
            return new JsonHelper().fromJson(json, NetCourseOrderField.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NetVideoSearch parseVideoSearch(String url) {
        try {
            String json = config.request(url);
            return new JsonHelper().fromJson(json, NetVideoSearch.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NetCourseDropTab parseCourseDropTab(String url) {
        try {
            String json = config.request(url);
            return new JsonHelper().fromJson(json, NetCourseDropTab.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
