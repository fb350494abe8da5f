/*
 * Sets up process-wide image loading and services when the app starts: a FinalBitmap instance with
 * a disk cache, the ImageLoader singleton, ServiceFactory and an activity lifecycle watcher. It
 * also keeps an initialized flag that starts false and changes only through setInitialized.
 */
package com.dalritro.ierp;

import android.app.Application;

import net.tsz.afinal.FinalBitmap;

import unnamed.ActivityWatcher;
import unnamed.ServiceFactory;
import unnamed.FileManager;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;

public class MyApplication extends Application {
	private FinalBitmap bitmapUtils;
	private boolean initialized;

	@Override
	public void onCreate() {
		super.onCreate();
		initialized = false;
		bitmapUtils = getBitmapUtils();
		ImageLoader.getInstance().init(ImageLoaderConfig.createConfig(this));// 初始化ImageLoader
		ServiceFactory.init(this);
		registerActivityLifecycleCallbacks(ActivityWatcher.getInstance());
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Builds the FinalBitmap on the first call and returns the same instance after that, though a
	 * FileManager is created on every call. The disk cache gets 1024 * 1024 * 100 = 104,857,600
	 * bytes in the FileManager's cache dir, and 5 threads load bitmaps.
	 */
	public FinalBitmap getBitmapUtils() {
		FileManager fileManager = null;
		try {
			fileManager = new FileManager();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if (bitmapUtils == null) {
			bitmapUtils = FinalBitmap.create(this);// 创建
			bitmapUtils.configBitmapLoadThreadSize(5);// 线程加载的数量
			bitmapUtils.configDiskCachePath(fileManager.getAfinalCacheDir());
			// 设置缓存路径（如果要使用自定义的缓存路径，需要在此设置，否则会出现随机找一个路径作为缓存路径）
			bitmapUtils.configDiskCacheSize(1024 * 1024 * 100);// 缓存最大容量设置为100M
		}
		return bitmapUtils;
	}
}
