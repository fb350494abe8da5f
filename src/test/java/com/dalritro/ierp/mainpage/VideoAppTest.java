package com.dalritro.ierp.mainpage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dskhekwds.dskjhewjd.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountApi;
import unnamed.AppSession;

/** Helpers of the video-course tests: the tabbed screen reached from the hub, a seed login, view search. */
public abstract class VideoAppTest extends AppTest {

    /** Launches with the guide seen, taps the hub's video tile and returns the tabbed screen (home tab). */
    protected IERPActivity tabs() {
        Activity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        return next(hub);
    }

    /** Logs the seed user in through the app's account call, as LoginActivity does (after launch()). */
    protected void login() {
        // The seed user's phone and password.
        NetUserLogin reply = new AccountApi().login("13800138000", "123456");
        AppSession.getInstance().setUser(reply.getData());
    }

    /** Measures and lays out the activity's window now (lists make their rows in layout). */
    protected static View laidOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Before the first layout the window may have no size. 480 x 800 is used then.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        return decor;
    }

    /** The texts of every row the list's adapter gives (headers included), as scrolling shows them. */
    protected static List<String> rows(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes each row anew, so rows off screen are read too.
            out.addAll(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /** Adds n copies of a seed video to the server under new keys (key prefix + number); returns their ids. */
    protected List<String> addVideos(String seedId, String keyPrefix, String title, int n) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        List<String> ids = new ArrayList<String>();
        synchronized (server.state()) {
            stubserver.StubState.Video seed = server.state().video(seedId);
            for (int i = 1; i <= n; i++) {
                // A JSON round trip gives a separate object, so the seed video is left unchanged.
                stubserver.StubState.Video v = gson.fromJson(gson.toJson(seed), stubserver.StubState.Video.class);
                // Seed 101 with i = 2 gives id 91012 and file keyPrefix2.mp4.
                v.courseId = "9" + seedId + i;
                v.courseOrginName = keyPrefix + i + ".mp4";
                v.courseTitle = title + i;
                server.state().videos.add(v);
                ids.add(v.courseId);
            }
        }
        return ids;
    }

    protected void removeVideos(List<String> ids) {
        synchronized (server.state()) {
            // Removal goes through the iterator. Removing from the list inside the loop would
            // throw ConcurrentModificationException.
            for (java.util.Iterator<stubserver.StubState.Video> it = server.state().videos.iterator(); it.hasNext();) {
                if (ids.contains(it.next().courseId)) {
                    it.remove();
                }
            }
        }
    }

    /** The live threads with a frame of a class whose name starts with the given prefix. */
    protected static Set<Thread> threadsIn(String classPrefix) {
        Set<Thread> out = new HashSet<Thread>();
        // A snapshot of every live thread. A thread with several matching frames is kept once, as
        // out is a set.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith(classPrefix)) {
                    out.add(e.getKey());
                }
            }
        }
        return out;
    }

    /** The views under root of the given class whose tag is an instance of tagClass (null: any). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View root, Class<T> cls, Class<?> tagClass) {
        List<T> out = new ArrayList<T>();
        // walk adds only views that pass cls.isInstance, so every element of out is a T.
        walk(root, cls, tagClass, (List<View>) (List<?>) out);
        return out;
    }

    private static void walk(View v, Class<?> cls, Class<?> tagClass, List<View> out) {
        // The root itself is checked too.
        if (cls.isInstance(v) && (tagClass == null || tagClass.isInstance(v.getTag()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), cls, tagClass, out);
            }
        }
    }
}
