/*
 * Builds the side menu from the no_login.json asset. loadMenuItems reads the asset through
 * AssetReader, parses it as a JSON array and turns each object into a MenuItem. Failures are
 * printed rather than thrown, so an unreadable or malformed file yields null instead of a list.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左边菜单加载类
 * 从assets里的no_login.json加载菜单项
 */
public class MenuLoader {
    private static MenuLoader instance;

    public static MenuLoader getInstance() {
        if (instance == null) {
            instance = new MenuLoader();
        }
        return instance;
    }

    public List<MenuItem> loadMenuItems(Context context) {
        JSONArray array = readJson(context, "no_login.json");
        return parseItems(context, array);
    }

    /**
     * Returns null both when reading the asset fails and when its text is not a JSON array; the
     * bytes are decoded with the platform default charset.
     */
    private JSONArray readJson(Context context, String fileName) {
        byte[] buffer = null;
        AssetReader reader = new AssetReader(context, fileName);
        try {
            buffer = reader.readAsset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (buffer != null) {
            String data = new String(buffer);
            try {
                return new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private List<MenuItem> parseItems(Context context, JSONArray array) {
        List<MenuItem> items = null;
        if (array != null) {
            items = new ArrayList<MenuItem>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    MenuItem item = parseItem(context, object);
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("", "i=" + i);
                }
            }
        }
        return items;
    }

    private MenuItem parseItem(Context context, JSONObject object) {
        MenuItem item = new MenuItem();
        // Keys are read in the order name, image, fragment, and the first missing one skips the
        // rest. A missing image therefore leaves icon and fragment null but keeps the title. A
        // drawable name that matches nothing yields id 0.
        try {
            item.setTitle(object.getString("name"));
            item.setIconRes(context.getResources().getIdentifier(object.getString("image"), "drawable", context
                    .getPackageName()));
            item.setFragment(object.getString("fragment"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
