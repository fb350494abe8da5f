/*
 * Shows a banner of ad images in a ViewPager with a row of dot indicators, advancing one page
 * every five seconds. setAds builds a new BannerPagerAdapter, whose constructor fills the shared
 * pageViews array from ads, and then rebuilds the dots. A background thread sleeps five seconds at
 * a time and, while autoPlay is on, sends BannerHandler a message; the handler moves to the next
 * page on the main thread unless the user is dragging. The thread starts in init and when the view
 * is attached again, and is interrupted on detach. Tapping a page reads the "redirect" query
 * parameter of its link: "web" opens BaseChildWebActivity with user details added to the URL, and
 * "play" pulls a video id out of the URL for PlayerVideoActivity.
 */
package com.dalritro.ierp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppSession;
import unnamed.AppUtils;

public class ADScrollImageView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Context context;
    private Handler handler = null;
    /**
     * Counter that BannerHandler increments and reduces modulo the page count to choose the next
     * page; setAds resets it to 0.
     */
    private int currentPage = 0;
    /**
     * False only while the user is dragging, as set by onPageScrollStateChanged; BannerHandler
     * skips auto steps while it is false.
     */
    boolean canAutoScroll = true;
    /**
     * Starts as an empty list, so the adapter built in init has zero pages until setAds is called.
     */
    private List<MainPageAd> ads = new ArrayList<MainPageAd>(0);
    private ImageView[] pageViews = null;
    private LinearLayout indicatorLayout = null;
    private ImageView[] indicatorViews = null;
    private BannerPagerAdapter adapter = null;
    private OnTouchListener touchListener = null;
    /**
     * Toggled by pauseAutoScroll and resumeAutoScroll. The thread keeps sleeping but sends nothing
     * while this is false.
     */
    private boolean autoPlay = true;
    // The auto-scroll thread; stopped when the view leaves its window, started again when it returns.
    private Thread autoScrollThread;
    /**
     * Compared against the "redirect" query parameter of a clicked ad's link in handleAdClick.
     */
    private final String linkTypeWeb = "web";
    private final String linkTypePlay = "play";
    private final String linkTypeNative = "native";

    public ADScrollImageView(Context context) {
        super(context);
        init(context);
    }

    public ADScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ADScrollImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOntouchLinstener(OnTouchListener listener) {
        this.touchListener = listener;
    }
    
    private void init(Context context) {
        this.context = context;
        this.handler = new BannerHandler(this);
        // Inflated with this view as the parent, so the layout's children are added straight into
        // this FrameLayout.
        View bannerView = LayoutInflater.from(context).inflate(R.layout.widget_ad_scroll_image, this);
        viewPager = (ViewPager)bannerView.findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout)bannerView.findViewById(R.id.page_indicator_layout);
        
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PointF downP = new PointF();
                PointF curP = new PointF();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true); //父view不截获事件
                        if(touchListener!=null){
                            touchListener.onTouch(v, event);
                        }
                        if (downP.x == curP.x && downP.y == curP.y) return false;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager's own touch handling after the
                // extra listener has seen it.
                return false; 
            }
        }); 
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Started in the constructor, so onAttachedToWindow finds the thread already set and does
        // not start a second one.
        startAutoScroll();
    }
    
    private void startAutoScroll() {
        autoScrollThread = new Thread(new Runnable() {
            @Override
            public void run() {

                while(true){
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the thread; onDetachedFromWindow relies
                        // on this to stop it.
                        return;
                    }
                    if(autoPlay){
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });
        autoScrollThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollThread == null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared so the next onAttachedToWindow starts a fresh thread.
        autoScrollThread.interrupt();
        autoScrollThread = null;
    }
    
    public void setAds(List<MainPageAd> ads) {
        this.ads = ads;
        currentPage = 0;
        // A new adapter is needed because pageViews is rebuilt only in the adapter's constructor.
        // Resetting currentPage and highlighting dot 0 keeps the auto step and the dots in line
        // with the first page.
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        createIndicators();
        updateIndicator(0);
    }
    
    private void createIndicators() {
        float density = context.getResources().getDisplayMetrics().density;
        // Dots are 8 dp square: at density 2.0 that is 16 px. The 15 right margin is in raw
        // pixels.
        int dotSize = (int)(8 * density);
        indicatorViews = new ImageView[ads.size()];
        indicatorLayout.removeAllViews();
        for(int i=0; i<indicatorViews.length; i++) {
            ImageView imageView = new ImageView(context); 
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            imageView.setLayoutParams(imgParams);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.rightMargin = 15;
            indicatorViews[i] = imageView;
            this.indicatorLayout.addView(imageView);
        }
    }
    
    /**
     * 更新圆点指示灯。
     * @param position
     */
    private void updateIndicator(int position) {
        // Exactly one dot is focused when position is within range; all others get the unfocused
        // drawable.
        for(int i=0; i<indicatorViews.length; i++) {
            if(i == position) {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging pauses auto steps; idle and settling both allow them again.
        if (state == ViewPager.SCROLL_STATE_DRAGGING){//滑屏状态
            canAutoScroll=false;
        }else{
            canAutoScroll=true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator(position);
        // Ads and pages share indices, because loadPages builds one page per ad in list order.
        MainPageAd ad = ads.get(position);
        Log.i("Scroll AD", "onPageSelected link= "+ad.getLinkUrl()+ "--url = "+ad.getImgUrl());
    }

    public void resumeAutoScroll() {
        try {
            autoPlay = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseAutoScroll() {
        try {
            autoPlay = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public class BannerPagerAdapter extends PagerAdapter {
        private FinalBitmap bitmapLoader;
        
        BannerPagerAdapter() {
            // Requires the view to be created with an Activity context; any other context fails
            // this cast.
            MyApplication app = (MyApplication)((Activity)context).getApplication();
            bitmapLoader = app.getBitmapUtils();
            loadPages();
        }

        private void loadPages() {
            // Writes the outer view's pageViews field, so building an adapter also replaces the
            // pages that BannerHandler counts.
            pageViews = new ImageView[ads.size()];
            for(int i=0; i<ads.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                MainPageAd item = ads.get(i);
                String url = item.getServerUrl()+"/"+item.getImgUrl();
                // The image address joins the ad's server URL and image path with "/" and is
                // loaded at 720 by 360.
                bitmapLoader.display(imageView, url, 720, 360);
                imageView.setTag(item.getLinkUrl());
                pageViews[i] = imageView;
                // This tag replaces the link set just above it; the click listener reads the
                // MainPageAd from it.
                imageView.setTag(item);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainPageAd ad = (MainPageAd)v.getTag();
                        handleAdClick(ad);
                    }
                });
            }
        }

        private void handleAdClick(MainPageAd ad) {
            String link = ad.getLinkUrl();
            // An ad without a link is not clickable.
            if(TextUtils.isEmpty(link)){
                return;
            }
            Map<?, ?> paramsMap = AppUtils.parseQueryParams(link);
            String redirectType = (String) paramsMap.get("redirect");
            if(linkTypeWeb.equals(redirectType)){
                Intent intent = new Intent(context, BaseChildWebActivity.class);
                UserBean user = AppSession.getInstance().getUser();
                String realName = "";
                String contact = "";
                String token = "";
                if(user!=null){
                    if(!TextUtils.isEmpty(user.getRealname())){
                        realName = user.getRealname();
                    }
                    if(!TextUtils.isEmpty(user.getPhoneNumber())){
                        contact = user.getPhoneNumber();
                    }
                    token = user.getToken();
                }
                // The user's name, phone number and token are appended with "&" when the link
                // already has a query and "?" when it does not. Example: a link ending
                // "?redirect=web" becomes "...?redirect=web&realname=...". Each value is passed
                // through Uri.encode.
                intent.putExtra("url", link+(link.contains("?") ? "&" : "?")+"realname="+Uri.encode(realName)+"&contact="+Uri.encode(contact)+"&token="+Uri.encode(token));
                intent.putExtra("title", ad.getImgName());
                context.startActivity(intent);
            }else if(linkTypePlay.equals(redirectType)){
                link = link.replace("?redirect=play", "");
                String vid = "";
                if(link.matches("http://(?:www|video|test).videosite.example/watch\\?v=([\\S]+)\\.mp4")){
                    vid =  link.replaceAll("http://(?:www|video|test).videosite.example/watch\\?v=([\\S]+)\\.mp4", "$1");
                    Intent intent = new Intent(context, PlayerVideoActivity.class);
                    intent.putExtra("videoParam", vid);
                    context.startActivity(intent);
                }else if(link.matches("http://.+videosite.example/video/play/([\\S]+)\\.view")){
                    vid =  link.replaceAll("http://.+videosite.example/video/play/([\\S]+)\\.view", "$1");
                    Intent intent = new Intent(context, PlayerVideoActivity.class);
                    intent.putExtra("videoParam", vid);
                    context.startActivity(intent);
                }
            }else if(linkTypeNative.equals(redirectType)){
            }
            
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        /**
         * POSITION_NONE makes the pager drop and re-create every page whenever the data set
         * changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The modulo keeps the index inside pageViews. Because getCount returns pageViews.length,
         * positions are already in range.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews[position%pageViews.length]);
        }
        
        @SuppressWarnings("deprecation")
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews[position%pageViews.length], 0);
            return pageViews[position%pageViews.length];
        }
    }

    /**
     * Holds only a weak reference, so queued auto-scroll messages don't keep a detached banner
     * alive.
     */
    static class BannerHandler extends Handler{

        private WeakReference<ADScrollImageView> viewRef;

        public BannerHandler(ADScrollImageView view){
            viewRef = new WeakReference<ADScrollImageView>(view);
        }
        @Override
        public void handleMessage(Message msg){
            ADScrollImageView view = viewRef.get();
            // With no pages, either before setAds or after an empty list, the message is only
            // logged.
            if (view.pageViews == null || view.pageViews.length == 0) {
                Log.i("Scroll AD", "\u6ca1\u6709\u9700\u8981\u6eda\u52a8\u7684\u56fe\u7247.");
                return;
            }
            if(view.canAutoScroll){
                // Example: with 3 pages and currentPage 2, the counter becomes 3 and 3 % 3 = 0, so
                // the banner wraps back to the first page.
                int pos = ++view.currentPage % view.pageViews.length;
                view.viewPager.setCurrentItem(pos);
            }else{
                System.err.println("is scroll in user! do nothing.");
            }

        }
    }
}
