/*
 * Wraps the title bar views of an activity's layout and offers chainable setters that show, hide,
 * fill and wire its title, back and right-hand elements. Each setter returns the same instance.
 * The click-listener setters check current visibility, so they take effect only when called after
 * the matching setter has shown that view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

public class TitleBar {
    private View titleView;
    private TextView titleText, rightText, backText;
    private ImageView frontImage, behindImage;

    public TitleBar(Activity activity) {
        this.titleView = activity.findViewById(R.id.rl_titlebar);
        this.titleText = (TextView) titleView.findViewById(R.id.txt_tit);
        this.rightText = (TextView) titleView.findViewById(R.id.txt_right);
        this.backText = (TextView) titleView.findViewById(R.id.txt_top_back);
        this.frontImage = (ImageView) titleView.findViewById(R.id.img_front);
        this.behindImage = (ImageView) titleView.findViewById(R.id.img_behind);
    }

    public TitleBar setTitle(int resId){
        // Any non-negative resId shows the title and sets its text; a negative one hides it and
        // leaves the old text in place.
        this.titleText.setVisibility(resId>=0?View.VISIBLE:View.GONE);
        if (resId >= 0) {
            this.titleText.setText(resId);
        }
        return this;
    }

    public TitleBar setBackIcon(int resId) {
        // Unlike the text setters, 0 also hides this view. The background is set even then, and
        // setBackgroundResource(0) clears it.
        this.backText.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        this.backText.setBackgroundResource(resId);
        return this;
    }

    public TitleBar setRightText(int resId){
        this.rightText.setVisibility(resId>=0?View.VISIBLE:View.GONE);
        if (resId >= 0) {
            this.rightText.setText(resId);
        }
        return this;
    }

    public TitleBar setBackClickListener(View.OnClickListener listener) {
        if(backText.getVisibility()==View.VISIBLE) {
            this.backText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBar setRightClickListener(View.OnClickListener listener) {
        if(this.rightText.getVisibility()==View.VISIBLE) {
            this.rightText.setOnClickListener(listener);
        }
        return this;
    }
}
