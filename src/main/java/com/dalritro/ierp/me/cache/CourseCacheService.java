/*
 * Runs course video downloads in the background, one at a time, and keeps a CourseCache database
 * record of each one in step with its progress. A start intent carrying a VideoDetailBean saves a
 * waiting record (status 6) and starts the download if none is running. An intent without that
 * data resumes from the database instead, preferring records left in status 1 over waiting ones.
 * Progress, completion and failure callbacks update the shared currentCache and post the reused
 * downStatus object on the event hub, while DownCommond events stop, start, remove or clear
 * downloads. Record saves and progress and completion updates go through a single-thread executor,
 * so they run in submission order, and each finished download starts the next waiting record from
 * that executor thread.
 */
package com.dalritro.ierp.me.cache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.coursecache.DownStatus;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import unnamed.EventSubscribe;
import unnamed.AppSession;
import unnamed.FileManager;
import unnamed.LocalDbManager;
import unnamed.EventHub;

public class CourseCacheService extends Service {

    public static final String TAG = CourseCacheService.class.getSimpleName();

    /**
     * True from startDownload until success, failure or a stop command; it blocks a second
     * concurrent download and makes start requests queue instead.
     */
    private boolean downloading;
    /**
     * Handle of the running transfer, kept so stop and remove commands can end it; set to null
     * once stopped.
     */
    private HttpHandler downloadHandler;
    //用于存放创建的下载的cache
    private CourseCache currentCache;
    /**
     * One DownStatus instance is reused for every event posted by the download callbacks, so
     * subscribers receive the same object with its fields overwritten.
     */
    private DownStatus downStatus;
    /**
     * Time of the last throttled database write of progress; 0 makes the next progress callback
     * write at once.
     */
    private long lastUpdateTime;
    /**
     * Bytes reported by the previous progress callback of this download, the baseline for the
     * speed value; 0 means there has been no callback yet.
     */
    private long lastDownloadedSize;

    /**
     * Single worker thread, so the saves and updates queued here run one after another in order.
     */
    private ExecutorService executor;

    private FileManager storage;

    private FinalDb db;

    private LocalDbManager cacheManager;

    public CourseCacheService() {
    }



    @Override
    public void onCreate() {
        super.onCreate();
        downloading = false;
        try {
            storage = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration lets onEventMainThread receive DownCommond events; onDestroy undoes it.
        EventHub.getInstance().register(this);

        // Files are saved in this directory under their course id, so it must exist before any
        // download starts.
        String path = storage.getCourseCacheDir();
        storage.ensureDirectory(path);
        cacheManager = LocalDbManager.getInstance(this);
        db = cacheManager.getDb();
        downStatus = new DownStatus();
        currentCache = new CourseCache();
        executor = Executors.newSingleThreadExecutor();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; an intent without data resumes from stored records through
        // checkStatus.
        if (intent != null) {
            VideoDetailBean video = (VideoDetailBean) intent.getSerializableExtra("data");
            if (video != null) {
                // createRecord only queues the save, but the save still runs before any progress
                // update of this download because both go through the same single-thread executor.
                // If another download is running, the record stays in status 6 until
                // startPendingDownload picks it up.
                createRecord(video);
                if (!downloading) {
                    startDownload(video.getPlayUrl(), video.getCourseId(), video.getTopicId());
                }
            } else {
                checkStatus();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub.getInstance().unregister(this);
        downloading = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 检查下载状态
     */
    private void checkStatus() {
        Log.i(TAG, "checkStatus");
        if (downloading) {
            return;
        }
        // Two passes: a record still in status 1, left mid-download, wins over any waiting record
        // in status 6. Within each pass the first match in findAll order is started and nothing
        // else.
        List<CourseCache> list = db.findAll(CourseCache.class);
        if (list != null) {
            for (CourseCache cache : list) {
                if (cache.getDownStatus() == 1) {
                    startDownload(cache.getUrl(), cache.getCourseId(), cache.getTopicId());
                    return;
                }
            }
            for (CourseCache cache : list) {
                if (cache.getDownStatus() == 6) {
                    startDownload(cache.getUrl(), cache.getCourseId(), cache.getTopicId());
                    return;
                }
            }
        }
    }

    /**
     * 创建下载记录
     */
    private void createRecord(final VideoDetailBean detail) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CourseCache cache = new CourseCache();
                cache.setCourseId(detail.getCourseId());
                cache.setUserId(AppSession.getInstance().getUser().getUserId());
                cache.setUrl(detail.getPlayUrl());
                cache.setCourseTitle(detail.getCourseTitle());
                cache.setDowloadTime(String.valueOf(System.currentTimeMillis()));
                cache.setImage(detail.getServerUrl() + File.separator + detail.getImagePath());
                cache.setCourseSize(detail.getCourseSize());
                // Every new record starts as waiting (6); the first throttled write in onLoading
                // turns it into 1 through an update keyed by courseId.
                cache.setDownStatus(6);
                cache.setTopicId(detail.getTopicId());
                db.save(cache);
                db.findAll(CourseCache.class, "dowloadTime desc");
                Log.i(TAG, "createRecord courseId = " + detail.getCourseId() + "--" + "courseName = " + detail.getCourseTitle());
            }
        });
    }

    /**
     * 下载视频
     */
    private void startDownload(String url, String courseId, int topicId) {
        // A fresh currentCache holding only the course and topic ids; every later update from this
        // download's callbacks targets the stored record with the same courseId.
        currentCache = new CourseCache();
        currentCache.setCourseId(courseId);
        currentCache.setTopicId(topicId);

        downStatus.setCourseId(courseId);
        // Status 5 is posted once as the download begins, before any progress callback.
        downStatus.setStatus(5);
        downStatus.setTopicId(topicId);
        EventHub.getInstance().post(downStatus);

        // Resets the speed baseline so the first progress callback of this download reports 0.
        lastDownloadedSize = 0;
        downloading = true;
        downloadHandler = new FinalHttp().download(url, storage.getCourseCacheDir() +
                File.separator
                + courseId, true, new AjaxCallBack() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                downloading = true;
                currentCache.setCourseSize(count);
                currentCache.setDownloadSize(current);
                currentCache.setDownStatus(1);
                //每隔三秒才更新一次
                if (System.currentTimeMillis() - lastUpdateTime > 3 * 1000) {
                    lastUpdateTime = System.currentTimeMillis();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            db.update(currentCache, currentWhereClause());
                        }
                    });
                }
                downStatus.setCurrentSize(current);
                downStatus.setTotleSize(count);
                // Speed is the byte difference since the previous callback, not per second. For
                // example, a last value of 1,000 and a current value of 1,500 report 500.
                if (lastDownloadedSize == 0) {
                    downStatus.setSpeedSize(0);
                } else {
                    downStatus.setSpeedSize(current - lastDownloadedSize);
                }
                downStatus.setStatus(1);

                EventHub.getInstance().post(downStatus);
                lastDownloadedSize = current;
                Log.i(TAG, "onloading count = " + currentCache.getCourseId() + "--" + "courseName = " + currentCache.getCourseTitle() + "=================");
            }

            @Override
            public void onSuccess(Object o) {
                handleDownloaded((File) o);
            }

            public void handleDownloaded(File file) {
                super.onSuccess(file);
                if (downStatus.getTotleSize() == downStatus.getCurrentSize()) {
                    Log.i(TAG, "=====");
                }
                // Completion is posted as status 2 before the final record update is queued.
                currentCache.setDownStatus(2);
                downStatus.setStatus(2);
                EventHub.getInstance().post(downStatus);
                downloading = false;
                // Reset so the next download's first progress callback writes immediately.
                lastUpdateTime = 0;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        db.update(currentCache, currentWhereClause());
                        // Runs on the executor thread after the final update is written, so the
                        // next waiting record is started from that thread.
                        startPendingDownload();
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                downloading = false;
                Log.i(TAG, "onFailure--errorNo = " + errorNo + " " + "---str = " + strMsg);
                // A 404 only adds a message; the status is chosen below.
                if (errorNo == 404) {
                    currentCache.setMessage("文件不存在");
                }
                // Error number 0 with a message containing this text counts as a user stop (4);
                // every other failure is status 3.
                if (errorNo == 0 && strMsg != null && strMsg.contains("user stop download thread")) {
                    currentCache.setDownStatus(4);
                    downStatus.setStatus(4);
                } else {
                    currentCache.setDownStatus(3);
                    downStatus.setStatus(3);
                }
                // Unlike completion, failure writes the record on the callback's thread and starts
                // no waiting download.
                db.update(currentCache, currentWhereClause());
                EventHub.getInstance().post(downStatus);
            }
        });
    }

    /**
     * 开启等待的下载
     */
    private CourseCache startPendingDownload() {
        CourseCache nextCache = null;
        // Takes the first status 6 record in findAll order, makes it currentCache and starts it;
        // returns null when no record waits.
        List<CourseCache> list = db.findAll(CourseCache.class);
        for (CourseCache cache :
                list) {
            if (cache.getDownStatus() == 6) {
                nextCache = cache;
                currentCache = cache;
                startDownload(cache.getUrl(), cache.getCourseId(), currentCache.getTopicId());
                break;
            }
        }
        return nextCache;
    }

    // 单引号转义，防止拼接的查询条件被破坏
    private String currentWhereClause() {
        // For the course id O'Neil this yields courseId='O''Neil'; a null id becomes the text null
        // through String.valueOf.
        return "courseId='" + String.valueOf(currentCache.getCourseId()).replace("'", "''") + "'";
    }

    /**
     * Same clause as currentWhereClause, but for a record supplied by a command rather than the
     * active download.
     */
    private String buildWhereClause(CourseCache cache) {
        return "courseId='" + String.valueOf(cache.getCourseId()).replace("'", "''") + "'";
    }

    /**
     * Command handler. 1 stops the running download or marks the given course paused, 2 starts the
     * given course (or queues it while another downloads), 3 deletes one course, and 4 clears all
     * caches.
     */
    @EventSubscribe
    public void onEventMainThread(DownCommond commond) {
        final CourseCache cache = commond.getCourseCache();
        switch (commond.getCommondStatus()) {
            case DownCommond.COMMOND_STOP:
                // With a download running, the transfer is stopped and the flag cleared; the given
                // course's record is not changed in this branch.
                if (downloading) {
                    if (downloadHandler != null) {
                        Log.i(TAG, "停止当前的任务");
                        downloadHandler.stop();
                        downloadHandler = null;
                    }
                    downloading = false;
                } else {
                    // With nothing running, the given course is only marked stopped (4), and a new
                    // DownStatus is posted rather than the shared one.
                    cache.setDownStatus(4);
                    db.update(cache, buildWhereClause(cache));
                    DownStatus status = new DownStatus();
                    status.setCourseId(cache.getCourseId());
                    status.setStatus(4);
                    EventHub.getInstance().post(status);
                }
                break;
            case DownCommond.COMMOND_START:
                // While another course downloads, this one waits (status 6) until it finishes.
                if (downloading) {
                    cache.setDownStatus(6);
                    db.update(cache, buildWhereClause(cache));
                    break;
                }
                // The command's record becomes currentCache, although startDownload then replaces
                // it with a fresh object carrying the same ids.
                currentCache = cache;
                startDownload(cache.getUrl(), currentCache.getCourseId(), currentCache.getTopicId());
                break;
            case DownCommond.COMMOND_REMOVE:
                // Only removing the course held in currentCache stops the transfer; the course's
                // cache is deleted either way.
                if (cache.getCourseId().equals(currentCache.getCourseId())) {
                    Log.i(TAG, "COMMOND_REMOVE courseId 相等");
                    if (downloadHandler != null) {
                        downloadHandler.stop();
                        downloadHandler = null;
                    }
                } else {
                    Log.i(TAG, "COMMOND_REMOVE courseId 不相等");
                }
                cacheManager.deleteCourseCache(cache);
                break;
            case DownCommond.COMMOND_REMOVE_ALL:
                // Any running transfer is stopped before all caches are cleared.
                if (downloadHandler != null) {
                    downloadHandler.stop();
                    downloadHandler = null;
                }
                cacheManager.clearCourseCache();
                break;
            default:
                break;
        }
    }
}
