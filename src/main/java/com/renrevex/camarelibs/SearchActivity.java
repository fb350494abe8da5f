/*
 * Shows an image passed in the imagePath extra next to a web page. The image is decoded and scaled
 * so its longer side fits the screen width. On the first layout, once the view has real
 * dimensions, it plays an entry animation that rotates and slides the image into place. The web
 * view is made visible from the end of the translation part of that animation, and links opened in
 * it keep loading in the same view.
 */
package com.renrevex.camarelibs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dskhekwds.dskjhewjd.R;
import unnamed.BitmapUtils;

public class SearchActivity extends Activity{

	private ImageView imageView = null;
	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lftcamare_search_activity);
		
		imageView = (ImageView) findViewById(R.id.image);

		String imgPath = getIntent().getStringExtra("imagePath");
		
		// decoded near the screen width already: a full-size camera photo can exhaust the heap
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap bitmap = BitmapUtils.decodeFile(imgPath, dm.widthPixels, dm.widthPixels);
		
		imageView.setImageBitmap(scaleToScreen(bitmap, this));
		
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed on the first call, so the entry animation plays once and does not
				// restart on later layout passes.
				imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Log.d("wh", imageView.getHeight() + "," + imageView.getWidth());
				startEntryAnimation(imageView,imageView.getWidth(),imageView.getHeight(),new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Reveals the web view at the end of the animation.
						webView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		webView = (WebView) findViewById(R.id.web_search);
	    
		webView.loadUrl("http://www.163.com");
	    webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            //在内部打开网页
	            view.loadUrl(url);
	            // Returning true after loading the URL here keeps navigation inside this WebView
	            // instead of handing it to another app.
	            return true;
	        }
	    });
	}

	 /**
	  * The context must be an Activity because of the cast below. The longer side is compared with
	  * the screen width; for example, a 4000x3000 bitmap on a 1080-wide screen gets ratio 0.27 and
	  * becomes 1080x810. A bitmap already within the width is returned as is.
	  */
	 public static Bitmap scaleToScreen(Bitmap bitmap, Context context) 
	 {  
		 int w = bitmap.getWidth();  
		 int h = bitmap.getHeight();  
		 
		 DisplayMetrics dm = new DisplayMetrics();  
		 ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		  
		 float scaleRatio = 1.0f;
  
		 if (w >= h)
		 {	// width >= height
			 if (w <= dm.widthPixels)
			 {  
				 return bitmap;  
			 }  
			 else
			 {
				 scaleRatio = (float)dm.widthPixels/w;
			 }
		 }
		 else
		 {	// height > width
			 if (h <= dm.widthPixels)
			 {  
				 return bitmap;
			 }
			 else
			 {
				 scaleRatio = (float)dm.widthPixels/h;
			 } 
		 }
  
		 Matrix matrix = new Matrix();  
		 matrix.postScale(scaleRatio, scaleRatio);  
		 Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
		 // When a new bitmap is created, the input is recycled, so callers must not use the bitmap
		 // they passed in afterwards.
		 if (scaled != null) 
		 {  
			 bitmap.recycle();  
		 }  
		 bitmap = scaled;  
  
		 return bitmap;  
	 }
	 
	@SuppressWarnings("deprecation")
	private void startEntryAnimation(View indicator,int width,int height,AnimationListener listener)
	{
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
		
		// 图片旋转 90 度入场，宽高互换计算起点
		int fromYLeft = (outMetrics.heightPixels - width)/2;
		int toXRight = height + (outMetrics.widthPixels-height)/2;

		AnimationSet animationSet = new AnimationSet(true);
		Animation rotateAnimation = createRotateAnimation();
		animationSet.addAnimation(rotateAnimation);
		
		Animation translateAnimation = createTranslateAnimation(toXRight,fromYLeft);
		animationSet.addAnimation(translateAnimation);
		
		Animation scaleAnimation = createScaleAnimation();
		
		rotateAnimation.setStartOffset(0);
		// The rotation starts immediately and the slide starts 100 ms later; both last 1000 ms.
		translateAnimation.setStartOffset(100);
		// The caller's listener is attached to the translation, not to the whole set.
		translateAnimation.setAnimationListener(listener);
		indicator.startAnimation(animationSet);
	}
	
	public void imageClick(View v)
	{
	}
	
	
	public Animation createScaleAnimation()
	{
		Animation animation = new ScaleAnimation(1.2f,1.0f,2.0f,1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(5000);
		return animation;
	}
	
	public Animation createRotateAnimation()
	{
		// With no pivot given, the rotation turns around the view's top-left corner, from 90
		// degrees back to upright.
		RotateAnimation rotate = new RotateAnimation(90.0f, 0.0f);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(1000);
		
		return rotate;
	}
	
	public Animation createTranslateAnimation(int fromXDelta, int fromYDelta)
	{
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// The absolute pixel offsets passed in replace the relative animation built above, so the
		// view slides from that offset back to its laid-out position.
		translate = new TranslateAnimation(fromXDelta,0.0f,fromYDelta,0.0f);
		translate.setInterpolator(new DecelerateInterpolator());
		translate.setDuration(1000);
		
		return translate;
	}
}
