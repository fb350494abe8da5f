// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http, afinal 0.5), not served by any
// registry: the callback of FinalHttp requests, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    private boolean progress = true;
    /** Least time in ms between two onLoading calls. */
    private int rate = 1000;

    public boolean isProgress() {
        return progress;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Turns onLoading on or off and sets the least time in ms between two calls.
     */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    public void onStart() {
    }

    /**
     * @param count   total bytes of the file (with the part already on disk when resuming)
     * @param current bytes on disk so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status code for an error answer, 0 otherwise (a user stop reports
     *                0 with the message "user stop download thread")
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
