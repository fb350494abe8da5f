/*
 * Extends ListView with a header container above the rows and a footer container after them, both
 * resized by hand from onTouchEvent. A downward pull at the top grows the header's layout height,
 * and an upward pull at the bottom grows the footer content's bottom margin. On release, passing
 * headerHeight or pullLoadDelta switches that part to loading and calls the listener. One shared
 * Scroller, stepped by scrollStep each animation frame, springs the pulled part back.
 * pullRefreshing and pullLoading hold off repeated callbacks until the caller stops them.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Pull-to-refresh list with a load-more footer (XListView style). Pulling the first row down past
 * the header height refreshes; pulling the last row up, or tapping the footer, loads more. Both
 * report to the IPowerListViewListener and stay in their loading state until stopRefresh /
 * stopLoadMore (or resetState) is called; enabling load-more also ends a running load.
 */
public class IPowerListView extends ListView {

    public interface IPowerListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by header and footer: NORMAL shows the pull hint, READY the release hint once past
     * the threshold, LOADING the progress bar.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Spring-back time in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    // a pull moves the header or footer by the finger's travel divided by this
    private static final float OFFSET_RATIO = 1.8f;

    private IPowerListViewListener listener;
    private Scroller scroller;
    /**
     * Raw y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * True while the Scroller animates the header height, false while it animates the footer
     * margin; scrollStep reads it to pick its target.
     */
    private boolean scrollingBack;
    /**
     * Raised only during onMeasure and read through getIsOnMeasure.
     */
    private boolean onMeasure;

    private LinearLayout headerView;
    private View headerContent;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Full header height (60 dp): pulling past it arms a refresh, and a running refresh springs
     * back to it.
     */
    private int headerHeight;
    /**
     * -1 matches no state, so the first setHeaderState call in init is not skipped by its equality
     * check; footerState works the same way.
     */
    private int headerState = -1;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LinearLayout footerView;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private int footerState = -1;
    /**
     * Bottom margin (50 dp) the footer must pass on release to start a load.
     */
    private int pullLoadDelta;
    private boolean enablePullLoad;
    private boolean pullLoading;
    /**
     * Keeps the footer view from being added twice.
     */
    private boolean footerAdded;

    public IPowerListView(Context context) {
        super(context);
        init(context);
    }

    public IPowerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IPowerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void init(Context context) {
        // The decelerating interpolator makes each spring slow down near its end.
        scroller = new Scroller(context, new DecelerateInterpolator());
        headerHeight = dp(60);
        pullLoadDelta = dp(50);

        // header: a container whose height is the visible part, content kept at its bottom
        headerView = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // ListView measures a header of height 0 without bound: keep its params' height
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
            }
        };
        // Bottom gravity keeps the fixed-height content at the container's bottom, so a pull
        // reveals it from its lower edge up.
        headerView.setGravity(Gravity.BOTTOM);
        // Height 0 hides the header; this params height is the visible height that pulls and
        // springs change.
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = dp(10);
        content.addView(headerProgress, progressParams);
        content.addView(texts);
        // The content is always headerHeight tall and is clipped while the container is shorter.
        headerView.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerContent = content;
        setHeaderState(STATE_NORMAL);
        // Added as not selectable, so it is not clicked or focused as a row.
        addHeaderView(headerView, null, false);

        // footer: its bottom margin grows while the last row is pulled up
        footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerHint = new TextView(context);
        // A copy of the header's params, giving the footer progress bar the same 10 dp right
        // margin.
        footer.addView(footerProgress, new LinearLayout.LayoutParams(progressParams));
        footer.addView(footerHint);
        footerView.addView(footer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        footerContent = footer;
        setFooterState(STATE_NORMAL);
        // load-more is off until a caller enables it
        hideFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before the adapter is set, as older ListView releases require of
        // footer views.
        initFooterView();
        super.setAdapter(adapter);
    }

    /**
     * Adds the load-more footer as the list's last footer view; later calls do nothing.
     */
    public void initFooterView() {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
    }

    public void setXListViewListener(IPowerListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE keeps the content's space, so any visible header height stays as empty space
        // while refresh is off.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        // Disabling hides the footer content and drops its click listener; enabling shows it,
        // clears a running load and lets a tap start one.
        enablePullLoad = enable;
        if (!enable) {
            hideFooter();
            footerView.setOnClickListener(null);
        } else {
            pullLoading = false;
            showFooter();
            setFooterState(STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setRefreshTime(String time) {
        // Shows the otherwise hidden second header line, with a fixed label before the given time.
        headerTime.setText("最近更新：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes as if the list had been pulled: shows the refreshing header and calls onRefresh.
     * Does nothing while pull-to-refresh is off or a refresh is already running.
     */
    public void startRefresh() {
        if (enablePullRefresh && !pullRefreshing) {
            beginLoading();
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Shows the refreshing header for a load the caller starts itself; onRefresh is not called.
     * Does nothing while pull-to-refresh is off.
     */
    public void beginLoading() {
        if (!enablePullRefresh) {
            return;
        }
        pullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // Animates from the current visible height to headerHeight, e.g. from 0 to 60 dp when
        // nothing is pulled.
        scrollBack(getHeaderVisibleHeight(), headerHeight);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // pullRefreshing is already false here, so resetHeaderHeight springs the header to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            // Only the hint and progress change; the footer's size is not animated here.
            pullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Ends a running refresh and load-more, e.g. after a failed or finished request.
     */
    public void resetState() {
        stopRefresh();
        stopLoadMore();
    }

    /**
     * True while the list is measuring; adapters skip binding recycled rows then.
     */
    public boolean getIsOnMeasure() {
        return onMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag is up only around super.onMeasure, so rows built during measurement can tell.
        onMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasure = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events can arrive without an ACTION_DOWN first, so the first one seen becomes the
        // starting point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY is a downward move.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls the header while the first row is shown and the header is open or the
                // finger moves down; moving up shrinks it first. E.g. a 90 px drag down adds 50 px
                // of header.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Pulls the footer when the last item, the footer itself, is shown, no load
                    // runs, and the footer is stretched or the finger moves up; e.g. a 36 px drag
                    // up adds 20 px of margin.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the sentinel so the next gesture measures from its own start.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Releasing with the header beyond its full height starts a refresh; either
                    // way resetHeaderHeight then springs it, to headerHeight if refreshing.
                    if (enablePullRefresh && !pullRefreshing
                            && getHeaderVisibleHeight() > headerHeight) {
                        pullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // Releasing with the margin past pullLoadDelta starts a load; the margin then
                    // springs back to 0 either way.
                    if (enablePullLoad && getFooterBottomMargin() > pullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still gets every event, so it scrolls and handles clicks alongside the pull.
        return super.onTouchEvent(ev);
    }

    // moves the springing header or footer one animation frame further until the scroller is done
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Each step applies the Scroller's current y as height or margin and posts itself for
            // the next frame, stopping once the Scroller reports the animation done.
            if (scroller.computeScrollOffset()) {
                if (scrollingBack) {
                    setHeaderVisibleHeight(scroller.getCurrY());
                } else {
                    setFooterBottomMargin(scroller.getCurrY());
                }
                postOnAnimation(this);
            }
        }
    };

    private void startLoadMore() {
        // A tap or release during a load does not call onLoadMore again.
        if (pullLoading) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!pullRefreshing) {
            // While refreshing, the header stays in LOADING however far it is pulled.
            setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its top so the growing header stays in view.
        setSelection(0);
    }

    /**
     * Springs the header back: to its full height while refreshing, else out of sight.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // a refreshing header that is only partly pulled stays as it is
        if (height == 0 || (pullRefreshing && height <= headerHeight)) {
            return;
        }
        // E.g. released at 90 dp while refreshing it springs to 60 dp; when not refreshing, 40 dp
        // springs to 0.
        scrollBack(height, pullRefreshing ? headerHeight : 0);
    }

    private void scrollBack(int from, int to) {
        // The Scroller's y carries the height; removing pending steps keeps a single step chain,
        // and because header and footer share the Scroller the latest start decides which one
        // moves.
        scrollingBack = true;
        scroller.startScroll(0, from, 0, to - from, SCROLL_DURATION);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        if (!pullLoading) {
            // The state is chosen from the unclamped margin; the setter then clamps negatives to
            // 0.
            setFooterState(margin > pullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            // Uses the shared Scroller on the footer side, animating the margin down to 0.
            scrollingBack = false;
            scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            removeCallbacks(scrollStep);
            postOnAnimation(scrollStep);
        }
    }

    private int getHeaderVisibleHeight() {
        // The header's layout params height is its visible height.
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // A header pushed upward stops at 0 rather than taking a negative height.
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Unchanged states are skipped, so text and visibility are set only on real changes.
        if (state == headerState) {
            return;
        }
        headerState = state;
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            headerHint.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            headerHint.setText("正在加载...");
        } else {
            headerHint.setText("下拉刷新");
        }
    }

    private int getFooterBottomMargin() {
        // footerContent was added with LinearLayout params, so the cast holds.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = margin;
        footerContent.setLayoutParams(lp);
    }

    private void setFooterState(int state) {
        if (state == footerState) {
            return;
        }
        footerState = state;
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            footerHint.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            footerHint.setText("正在加载...");
        } else {
            footerHint.setText("查看更多");
        }
    }

    private void hideFooter() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        // Height 0 and GONE take the footer content out of the layout; the margin is cleared as
        // well.
        lp.height = 0;
        lp.bottomMargin = 0;
        footerContent.setLayoutParams(lp);
        footerContent.setVisibility(View.GONE);
    }

    private void showFooter() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        // Restores the 50 dp height that hideFooter removed.
        lp.height = dp(50);
        footerContent.setLayoutParams(lp);
        footerContent.setVisibility(View.VISIBLE);
    }
}
