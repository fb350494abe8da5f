/*
 * Keeps one process-wide session object holding an Android Context and the logged-in user, plus
 * static helpers over the default SharedPreferences. init must supply the Context before logout or
 * any config method runs, since those read it. The config methods treat a private file as a
 * key-value store: getConfig, setConfig and removeConfig each load the whole file through
 * loadConfig. The two writers then change the Properties and hand them to saveConfig, which
 * rewrites the file, while a null from loadConfig makes them skip saving.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.dalritro.ierp.bean.UserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppSession {
    
    public static final String TAG = AppSession.class.getSimpleName();
    
    /**
     * Created on the first getInstance call and kept for the life of the process; init and every
     * instance method go through it.
     */
    private static AppSession instance;
    /**
     * Null until init runs; calling init again replaces it for all later calls.
     */
    private Context context;
    /**
     * Null means logged out; isLoggedIn and updateTotalPoints both test it.
     */
    private UserBean user = null;
    
    public static void init(Context context) {
        getInstance();
        instance.context = context;
    }
    
    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
    
    public void setUser(UserBean user) {
        this.user = user;
    }
    
    public void logout() {
        user = null;
        // Besides clearing the user, writes monitor_open as true to the default preferences;
        // commit writes synchronously on the calling thread.
        AppSession.getPreferences(getContext()).edit().putBoolean("monitor_open", true).commit();
    }
    
    public UserBean getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }
    
    public void updateTotalPoints(int points) {
        // Does nothing while no user is set.
        if (user != null) user.setTotalPoints(points);
    }
    
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public static Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }
    
    public static void putPreference(Context context, String key, Object value) {
        Editor editor = getPreferencesEditor(context);
        // Only Integer, Float, String, Boolean and Long are written; any other type, or null,
        // matches no branch, so commit runs with nothing changed, e.g. a Double 1.5 is dropped.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        } else if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        }
        editor.commit();
    }

    /**
     * 从SharedPreferences获取键值对
     * 
     * @param key  key
     * @return 返回对应key的int型value，如果该key不存在，返回-1。
     */
    public static int getIntPreference(Context context, String key) {
        // A stored -1 reads the same as a missing key.
        return getPreferences(context).getInt(key, -1);
    }
    
    /**
     * 读取配置文件信息
     * 
     * @return 配置信息；无配置文件时为空的配置，文件在但读取失败时为null
     */
    public Properties loadConfig() {
        Properties props = new Properties();
        FileInputStream in = null;
        try {
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            // Resolves to a file named config inside the app's private config directory;
            // saveConfig builds the same path.
            File conf = new File(dirConf.getPath() + File.separator + "config");
            in = new FileInputStream(conf);
            props.load(in);
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                // the file is there but could not be read: null, so no save overwrites it
                props = null;
            }
        } finally {
            try {
                // When the open failed, in is still null and the exception from close is swallowed
                // here.
                in.close();
            } catch (Exception e) {}
        }
        // Empty when the file could not be opened (none saved yet).
        return props;
    }

    private void saveConfig(Properties props) {
        FileOutputStream out = null;
        try {
            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
            File conf = new File(dirConf, "config");
            // Opening the stream replaces the old file contents, and store then writes every entry
            // in props.
            out = new FileOutputStream(conf);
            props.store(out, null);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {}
        }
    }

    /**
     * 获取配置信息中的内容
     * 
     * @param key  键
     * @return 注意：值为null代表无此key的配置信息
     */
    public String getConfig(String key) {
        Properties props = loadConfig();
        // Reads the file afresh on every call; both a missing key and a failed load give null.
        return null != props ? props.getProperty(key) : null;
    }

    public void setConfig(String key, String value) {
        Properties props = loadConfig();
        // A failed load gives null; the file is then left as it is.
        if (props == null) {
            return;
        }
        // Properties rejects a null key or value with NullPointerException, which this method does
        // not catch.
        props.setProperty(key, value);
        saveConfig(props);
    }

    /**
     * 清除所给的key对应的配置信息
     * 
     * @param keys  需要清除的配置信息的key
     */
    public void removeConfig(String... keys) {
        Properties props = loadConfig();
        if (props == null) {
            return;
        }
        for (String key : keys) {
            // Keys that are absent are ignored; with no keys given the file is still rewritten
            // unchanged.
            props.remove(key);
        }
        saveConfig(props);
    }
    
    public Context getContext() {
        return context;
    }

}
