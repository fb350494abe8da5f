/*
 * Keeps the local play history and sorts dates into display groups. All play records live as one
 * JSON array under the AppSession config key "history_". savePlayRecord and removePlayRecord load
 * that array, edit it and write the whole list back. syncHistory uploads the raw JSON on a
 * background task through HistoryRemote and removes the key when the reply has code 0.
 * getDateGroup compares date strings against bounds that refreshDateBounds computes. All access
 * goes through a lazily built singleton.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.VideoPlayProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryManager {

	private static HistoryManager instance;

	/**
	 * Lazy creation with no locking: if two threads call this at the same moment, each may build
	 * an instance.
	 */
	public static HistoryManager getInstance() {

		if (instance == null) {
			instance = new HistoryManager();
		}

		return instance;
	}

	/**
	 * Both bounds are null until getDateGroup first runs. They are computed once then and change
	 * only when refreshDateBounds is called again.
	 */
	private String todayDate = null;
	private String weekAgoDate = null;

	public void refreshDateBounds() {

		final String pattern = "yyyy-MM-dd";

		todayDate = AppUtils.formatNow(pattern);

		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.DAY_OF_YEAR, -7);

		weekAgoDate = AppUtils.formatDate(pattern, cal.getTime());

	}

	/**
	 * The check is a plain string comparison, which matches date order because zero-padded
	 * "yyyy-MM-dd" strings sort the same way as the dates they name. A value with a time after
	 * today's date still counts as today, because it begins with todayDate. A null date throws on
	 * compareTo.
	 */
	public String getDateGroup(String date) {
		String result = "";

		if (todayDate == null) {
			refreshDateBounds();
		}

		if (date.compareTo(todayDate) >= 0) {
			result = "今天";
		} else if (date.compareTo(weekAgoDate) >= 0) {
			result = "七天以内";
		} else {
			result = "七天以后";
		}

		return result;
	}

	private HistoryRemote remote;

	/**
	 * Updates the matching course's seconds and timestamp in place, or puts a new record at the
	 * front. The list is then trimmed to 30 entries, and the stored play date is always the
	 * current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public void savePlayRecord(String courseId, java.util.Date playDate,
			int playedSeconds) {

		List<VideoPlayProgress> list = loadProgressList();
		if (list == null) {
			list = new ArrayList<VideoPlayProgress>();
		}

		VideoPlayProgress existing = null;
		// Only the first record with an equal course id is used, and a stored record with a null
		// id would throw here.
		for (VideoPlayProgress progress : list) {
			if (progress.getCourseId().equals(courseId)) {
				existing = progress;
				break;
			}
		}

		if (existing != null) {
			existing.setPlayedSeconds(playedSeconds);
			existing.setPlayDate(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		} else {
			list.remove(existing);

			VideoPlayProgress progress = new VideoPlayProgress();
			progress.setCourseId(courseId);
			progress.setPlayDate(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
			progress.setPlayedSeconds(playedSeconds);
			list.add(0, progress);
		}

		final int MAX_COUNT = 30;
		// Trimming removes from the end: with 31 records, index 30 goes, which is the one furthest
		// from the front.
		while (MAX_COUNT < list.size()) {
			list.remove(MAX_COUNT);
			Log.i("History", "It's too large.");
		}

		// 保存至本地
		JsonHelper jsonHelper = new JsonHelper();
		String saveJson;
		try {
			saveJson = jsonHelper.toJson(list);

			// If serialization throws, the stored value stays as it was.
			AppSession.getInstance().setConfig("history_", saveJson);

			Log.i("saveJson", "saveJson = " + saveJson);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 上传本地播放记录，成功后清除本地缓存
	 */
	public void syncHistory() {
		if (remote == null) {
			remote = new HistoryRemote();
		}

		AppUtils.execute(new Runnable() {

			@Override
			public void run() {
				String json = HistoryManager.getInstance().loadHistoryJson();
				Log.i("同步", "开始同步。。");
				// Requiring a length of 3 or more skips "[]", the 2-character value
				// loadHistoryJson returns when nothing is stored, so an empty array is never
				// uploaded.
				if (!TextUtils.isEmpty(json) && json.length() >= 3) {
					try {
						NetSimpleObject result = remote.syncRecords(json);
						if (result != null && result.getCode() == 0) {
							Log.i("同步", "同步成功");
							HistoryManager.this.clearHistoryCache();
						} else {
							Log.w("同步", "同步失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("同步", "同步失败！");
					}
				} else {
					Log.i("同步", "没有数据需要同步，结束.");
				}

			}
		});
	}

	/**
	 * 清理指定视频的播放记录
	 */
	public boolean removePlayRecord(String courseId) {

		// Returns false when nothing is stored, when the course is not found, or when
		// serialization throws. It returns true only after the shortened list has been written.
		List<VideoPlayProgress> list = loadProgressList();
		if (list == null || list.size() == 0) {
			Log.w("历史", "没有需要清理的播放记录.");
			return false;
		}

		VideoPlayProgress toRemove = null;
		for (VideoPlayProgress progress : list) {
			if (progress.getCourseId().equals(courseId)) {
				toRemove = progress;
				break;
			}
		}

		if (toRemove == null) {
			Log.w("历史", "没有找到需要清理的播放记录.");
			return false;
		}

		list.remove(toRemove);

		// 保存至本地
		JsonHelper jsonHelper = new JsonHelper();
		String saveJson;
		try {
			saveJson = jsonHelper.toJson(list);

			AppSession.getInstance().setConfig("history_", saveJson);

			Log.i("saveJson", "saveJson = " + saveJson);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	public String loadHistoryJson(){
		String jsonStr = AppSession.getInstance().getConfig("history_");
		   // Falls back to "[]" so callers always get a JSON array text, never null or empty.
		   if (TextUtils.isEmpty(jsonStr)){
			   return "[]";
		   }
		   return jsonStr;
	}

	public void clearHistoryCache() {
		AppSession.getInstance().removeConfig(new String[]{"history_"});
	}

	public void savePlayRecordAsync(final String courseId,
			final java.util.Date playDate, final int playedSeconds) {
		// Runs savePlayRecord on AppUtils.execute and returns at once, with no result reported to
		// the caller.
		AppUtils.execute(new Runnable() {

			@Override
			public void run() {
				savePlayRecord(courseId, playDate, playedSeconds);
			}
		});
	}

	public List<VideoPlayProgress> loadProgressList() {
		List<VideoPlayProgress> list = null;
		String json = AppSession.getInstance().getConfig("history_");
		try {
			// Stays null when the key is missing or the JSON fails to parse; savePlayRecord then
			// substitutes an empty list.
			if (json != null) {
				list = new JsonHelper().fromJson(json,
						new TypeReference<List<VideoPlayProgress>>() {
						}.getType());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Joins course ids with ";", so ids A, B and C give "A;B;C". A null or empty list gives null
	 * rather than "".
	 */
	public String joinCourseIds(List<VideoPlayProgress> list) {
		String ids = null;
		if (list == null || list.size() == 0) {

			return ids;
		}
		for (VideoPlayProgress progress : list) {
			if (ids == null) {
				ids = (progress.getCourseId());
			} else {
				ids += (";" + progress.getCourseId());
			}
		}

		return ids;
	}

}
