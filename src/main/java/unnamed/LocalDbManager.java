/*
 * Owns one process-wide FinalDb handle for the course-cache and topic tables, kept in a database
 * file under the app's external storage directory. Each cache row is paired with a directory named
 * by course id under the course cache directory. getInstance builds the manager lazily using the
 * first context passed. If the constructor fails, for example because FileManager throws on
 * unmounted storage, the exception is printed and db stays null. Several methods then return empty
 * results or null, or do nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLTopic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @apiNote 数据库管理
 *
 */
public class LocalDbManager {
    private static LocalDbManager instance;
    private final String dbName = "ierp_db";
    private final int dbVersion = 0;
    private FinalDb db;

    private LocalDbManager(Context context) {
        try {
            fileManager = new FileManager();
            fileManager.ensureDirectory(fileManager.getDbDir());
            File dbf = new File(fileManager.getDbDir() + File.separator
                    + dbName);
            if (dbf.exists()) {
                SQLiteDatabase sdb = SQLiteDatabase.openOrCreateDatabase(
                        fileManager.getDbDir() + File.separator + dbName, null);
                // An existing file whose stored version is below dbVersion is closed and deleted
                // before FinalDb opens the database, so it is created anew.
                if (sdb.getVersion() < dbVersion) {
                    sdb.close();
                    dbf.delete();
                }
            }

            db = FinalDb.create(context, fileManager.getDbDir(), dbName, false,
                    dbVersion, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private FileManager fileManager;

    public FinalDb getDb() {
        return db;
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static LocalDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDbManager(context);
        }
        return instance;
    }

    public List<CourseCache> getCourseCaches(int topicId) {
        // topicId is an int, so the concatenation can't add quotes. Rows come back newest first by
        // the dowloadTime column, spelled as in the query.
        String where = "topicId='" + topicId + "'";
        List<CourseCache> coursecaches = fileManager != null ? db.findAllByWhere(CourseCache.class,
                where, "dowloadTime desc") : new ArrayList<CourseCache>();
        return coursecaches;
    }

    public List<TBLTopic> getTopics() {
        // " id > '0' " selects every row with a positive id.
        List<TBLTopic> topics = db != null ? db.findAllByWhere(TBLTopic.class, " id > '0' ",
                "downloadTime desc") : new ArrayList<TBLTopic>();
        return topics;
    }

    public void clearCourseCache() {
        // Deletes each course's directory first, then every row of both tables. This needs db and
        // fileManager to be non-null.
        List<CourseCache> coursecaches = db.findAllByWhere(CourseCache.class, "",
                "dowloadTime desc");
        for (CourseCache cache : coursecaches) {
            fileManager.deletePath(fileManager.getCourseCacheDir()
                    + File.separator + cache.getCourseId());
        }
        db.deleteAll(CourseCache.class);
        db.deleteAll(TBLTopic.class);
    }

    public void deleteCourseCache(CourseCache coursecache) {
        if (db != null) {
            // 转义单引号，防止SQL注入
            String where = "courseId='" + String.valueOf(coursecache.getCourseId()).replace("'", "''") + "'";
            // The row is deleted before its directory. The method does nothing when db is null.
            db.deleteByWhere(CourseCache.class, where);
            fileManager.deletePath(fileManager.getCourseCacheDir()
                    + File.separator + coursecache.getCourseId());
        }
    }

    public CourseCache findCourseCache(String courseId) {
        CourseCache coursecache = null;
        List<CourseCache> coursecaches = null;
        if (db != null) {
            // 转义单引号，防止SQL注入
            String where = "courseId='" + String.valueOf(courseId).replace("'", "''") + "'";
            coursecaches = db.findAllByWhere(CourseCache.class, where);
        }
        // When several rows share the id, the first is returned. Null is returned when there is no
        // match or db is null.
        coursecache = coursecaches != null && coursecaches.size() > 0 ? coursecaches
                .get(0) : null;
        return coursecache;

    }
}
