/*
 * Shows a full-screen popup with a grid of share targets and sends a title, a text and a link
 * through the target the user taps. Either share() factory builds the popup and centres it on the
 * parent's root view. Each constructor fills the three share fields, then initView inflates the
 * layout and loads the grid. loadShareItems asks the PackageManager for every ACTION_SEND activity
 * and keeps those whose class name equals one of four fixed names. A tap either hands a web-page
 * message to the WX SDK or starts the chosen activity with plain text, and then closes the popup.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils extends PopupWindow implements AdapterView.OnItemClickListener {

    public View contentView = null;
    /**
     * Decoded once in initView and used as the thumbnail of every WX message this popup sends.
     */
    private Bitmap logoBitmap;

    @SuppressWarnings("unused")
    class ShareItem{
        private String packageName;
        private String className;
        private Drawable icon;
        private String label;
    }
    class ShareViewHolder {
        TextView name;
        ImageView icon;
    }
    /**
     * Binds each ShareItem's label and icon to a grid cell; the position doubles as the item id.
     */
    class ShareAdapter extends BaseAdapter{
        LayoutInflater inflater;
        List<ShareItem> items;
        public ShareAdapter(Context context, List<ShareItem> items){
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int postion) {
            return items.get(postion);
        }
        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View v, ViewGroup parent) {
            ShareViewHolder h;
            // A new cell gets a holder stored as its tag; a recycled cell reuses that holder
            // instead of calling findViewById again.
            if(v == null){
                h = new ShareViewHolder();
                v = inflater.inflate(R.layout.grid_item_shared, null);
                h.name = (TextView)v.findViewById(R.id.shared_name);
                h.icon = (ImageView)v.findViewById(R.id.shared_img);
                v.setTag(h);
            }else{
                h = (ShareViewHolder)v.getTag();
            }
            ShareItem item = this.items.get(postion);
            h.name.setText(item.label);
            h.icon.setImageDrawable(item.icon);
            return v;
        }
    }

    private Context context = null;
    private LayoutInflater inflater = null;

    public static ShareUtils share(Context context, VideoDetailBean video, View parent){
        ShareUtils share = new ShareUtils(context, video);
        // Zero offsets with CENTER gravity place the popup in the middle of the window; parent
        // only serves to reach that window through its root view.
        share.showAtLocation(parent.getRootView(), Gravity.CENTER, 0, 0);
        return share;
    }
    /**
     * Same as the other factory, but shares the caller's own title, text and link.
     */
    public static ShareUtils share(Context context,
                                  String shareTitle, String shareText, String shareUrl,
                                  View parent){
        ShareUtils share = new ShareUtils(context, shareTitle, shareText, shareUrl);
        share.showAtLocation(parent.getRootView(), Gravity.CENTER, 0, 0);
        return share;
    }

    /**
     * Only resolved activities whose class name equals one of these four strings become grid
     * entries; the first two also choose the WX scene in onItemClick.
     */
    public final String shareImgActivity = "com.tencent.mm.ui.tools.ShareImgUI";
    public final String shareTimelineActivity = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public final String qqJumpActivity = "com.tencent.mobileqq.activity.JumpActivity";
    public final String qzoneActivity = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

    /**
     * Fills the share fields with fixed text and a fixed link before building the view; these
     * fields are read only later, when an item is tapped.
     */
    public ShareUtils(Context context, VideoDetailBean video) {
        super(context);
        this.context = context;

        this.shareTitle = "我正在使用我乐学习";
        this.shareText = "小学、初中、高中海量学习视频，强大的名师阵容，随时随地的快乐学习！";

        this.shareUrl = "http://www.learning-app.example/app";
        initView();
    }

    public ShareUtils(Context context,
                      String shareTitle, String shareText, String shareUrl) {
        super(context);
        this.context = context;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        initView();
    }

    /**
     * Makes the popup fill the screen and take focus, then fills the grid and wires the close
     * button; the empty BitmapDrawable background gives PopupWindow the background it uses to
     * handle outside touches and the back key on older Android versions.
     */
    private void initView() {
        this.inflater = LayoutInflater.from(this.context);
        this.logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        this.contentView = this.inflater.inflate(R.layout.widget_player_shared, null);
        this.setContentView(this.contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.contentView.setFocusableInTouchMode(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        GridView gridview = (GridView)this.contentView.findViewById(R.id.shared_girdview);
        // The target list is resolved once, here; apps installed afterwards appear only in a new
        // popup.
        gridview.setAdapter(new ShareAdapter(this.context, loadShareItems()));
        gridview.setOnItemClickListener(this);

        View closeButton = this.contentView.findViewById(R.id.colose_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Resolves every activity in the default category that accepts ACTION_SEND with any MIME type;
     * flags 0 adds no further filtering.
     */
    private List<ResolveInfo> queryShareActivities(Context context){

        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*");
        PackageManager pm = context.getPackageManager();
        activities = pm.queryIntentActivities(intent, 0);

        return activities;
    }

    private List<ShareItem> loadShareItems(){
        List<ShareItem> items = new ArrayList<ShareItem>();

        PackageManager pm = this.context.getPackageManager();

        List<ResolveInfo> list = queryShareActivities(this.context);
        // If the PackageManager returns null, null is passed on in place of an empty list.
        if(list == null){
            items = null;
        }else{
            // Example: three resolved activities of which one has a matching class name yield a
            // one-item list; matches keep the PackageManager's order, and each matching activity
            // adds its own entry.
            for (ResolveInfo info:list) {
                String className = info.activityInfo.name;
                if(shareImgActivity.equals(className)
                        || qqJumpActivity.equals(className)
                        ||shareTimelineActivity.equals(className)
                        ||qzoneActivity.equals(className)){
                    ShareItem item = new ShareItem();
                    String appLable = info.loadLabel(pm).toString();
                    item.packageName = info.activityInfo.packageName;
                    item.className = info.activityInfo.name;
                    item.label = appLable;
                    item.icon = info.loadIcon(pm);
                    items.add(item);
                }
            }
        }
        return items;
    }


    private String shareTitle;
    private String shareText;
    private String shareUrl;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        // getItemAtPosition returns the adapter's ShareItem, so this cast relies on the grid
        // holding a ShareAdapter.
        ShareItem item = (ShareItem)parent.getItemAtPosition(postion);
        String clazz = item.className;

        // The explicit intent is built on every tap but started only in the last branch; the two
        // WX class names go through the SDK instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName component = new ComponentName(item.packageName,item.className);
        intent.setComponent(component);
        intent.setType("text/plain");
        // The timeline class passes 1 and the image class passes 0; shareToWeixin maps 0 to a chat
        // session and any other value to the timeline.
        if(clazz.equals(shareTimelineActivity)){
            shareToWeixin(1);
        }else if(clazz.equals(shareImgActivity)){
            shareToWeixin(0);
        }else {
            // Text and link are joined with no separator, so "Hello" and "u" become "Hellou".
            // NEW_TASK is required because context need not be an Activity.
            intent.putExtra(Intent.EXTRA_TEXT,shareText + shareUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Every branch closes the popup once the share request has been handed off.
        dismiss();
    }

    private IWXAPI wxApi;
    /**
     * Creates and registers a new API object on each call, then sends a web-page message with
     * shareUrl as the link, shareTitle and shareText as heading and description, and logoBitmap as
     * the thumbnail.
     */
    private void shareToWeixin(int scene){
        String weixinAppId = "YOUR_WECHAT_APP_ID";
        wxApi = WXAPIFactory.createWXAPI(context, weixinAppId);
        wxApi.registerApp(weixinAppId);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareText;
        msg.setThumbImage(logoBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that links a response to
        // this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene =  (scene == 0)? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

}
