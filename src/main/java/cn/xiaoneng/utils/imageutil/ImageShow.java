/*
 * Loads images into ImageViews through Glide, preferring a local file and otherwise fetching a
 * URL, and optionally tells a Handler when an image is ready. A process-wide instance is obtained
 * with getInstance, and every DisplayImage variant funnels into showPic, which builds the request
 * options and chooses the file or the network source. The last Handler passed to a public
 * DisplayImage is kept in an instance field and shared by all requests until destoryHandler clears
 * it.
 */
package cn.xiaoneng.utils.imageutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageShow {

	//图片属性
	public static final int IMAGE_ICON = 1; //icon
    public static final int IMAGE_THUMB = 2;//缩略图
	public static final int IMAGE_BIG = 3; //大图
    public static final int IMAGE_NORMAL = 4; //正常，完整显示
    public static final int IMAGE_GIF = 5; //GIF动图
    public static final int IMAGE_APP_ICON_GRAY = 6;//app应用图标
    public static final int IMAGE_APP_ICON = 7;//app应用图标
	public static final int IMAGE_PHOTO = 8; // 图片

	private static ImageShow loader = null;  
	private static final int TIME_OUT_CONNECT = 5000; //连接超时时间
	private static final int TIME_OUT_LOAD = 30000; //下载超时时间
	private Map<ImageView, String> _imageViewsMap = Collections  
            .synchronizedMap(new WeakHashMap<ImageView, String>());  
	private Context _context;
	private ImageCache _fileCache;

	private boolean wifiLoader = true;

	/**
	 * Lazy singleton; synchronized so concurrent first calls build only one instance, and later
	 * Context arguments are ignored.
	 */
	public synchronized static ImageShow getInstance(Context context) {
		if (loader == null) {
			loader = new ImageShow(context);
		}
		return loader;
	}

	private ImageShow(Context context) {
		// Keeping the application context means the singleton never holds an Activity alive.
		_context = context.getApplicationContext();
	}

	public void setWifiLoader(boolean wifiLoader) {
		this.wifiLoader = wifiLoader;
	}
	
	//当没有selectedUrl时,就使用url作为选择的参数
	public void DisplayImage(int imageType, String url, String selectedUrl, ImageView imageView, WebView webView, int default_vistor, int default_customer, 
			Handler handler) {
		// url is still passed as the local-file key, while newUrl (selectedUrl when non-blank,
		// else url) is the remote source.
		String newUrl = url;
		if(selectedUrl!=null&&!"".equals(selectedUrl.trim())){
			newUrl = selectedUrl;
		}
		// Overwrites the shared handler, so only the most recent caller is notified, even for
		// requests started earlier.
		imagereadyhandler = handler;
		showPic(url, newUrl, imageView, default_vistor, default_customer, imageType, true);
	}
	
	public void DisplayImage(int imageType, String url, String selectedUrl, ImageView imageView, WebView webView, int default_vistor, int default_customer, boolean isVistor,
			Handler handler) {
		String newUrl = url;
		if(selectedUrl!=null&&!"".equals(selectedUrl.trim())){
			newUrl = selectedUrl;
		}
		imagereadyhandler = handler;
		showPic(url, newUrl, imageView, default_vistor, default_customer, imageType, isVistor);
	}

	
	private void DisplayImage(String url, String selectedUrl, ImageView imageView, WebView webView, int default_vistor, int default_error, int default_customer, int imageType, boolean isVistor) {
		// Loads only when wifiLoader is true; otherwise the view is left untouched.
		if(wifiLoader){
			showPic(url, selectedUrl, imageView, default_vistor, default_customer, imageType, true);
		}
	}

	public void DisplayImageNoPlace(String url,String selectedUrl,ImageView imageView, int default_vistor, int default_customer,int imageType){
		showPic(url, selectedUrl, imageView, default_vistor, default_customer, imageType,false);
	}	
	
	/**
	 * The fourth argument becomes the placeholder and the fifth the error image, regardless of the
	 * names callers use.
	 */
	private void showPic(String key,String url,ImageView imageView, int default_customer, int default_vistor, int imageType, boolean isVistor){
		RequestOptions options = new RequestOptions().fitCenter().error(default_vistor);
		// Without isVistor no placeholder is set, so the view keeps its old content until the load
		// finishes.
		if (isVistor) {
			options.placeholder(default_customer);
		}
		File file = null;
		if(key!=null&&key.length()!=0){
			file = new File(key);
		}
		// An existing file at key wins; a missing or empty key falls through to url, and if both
		// are empty nothing is loaded.
		if (file != null && file.exists()){
			Glide.with(_context).load(file)
					.listener(localListener)
					.transition(DrawableTransitionOptions.withCrossFade(200))
					.apply(options)
					.sizeMultiplier(switchType(imageType))
					.into(imageView);
		}else if(url!=null&&url.length()!=0){
			Glide.with(_context).load(toURLEncoded(url))
					.listener(localListener)
					.transition(DrawableTransitionOptions.withCrossFade(200))
					.sizeMultiplier(switchType(imageType))
					.apply(options)
					.into(imageView);
		}
	}
	
	// 我们自己根据图片类型，确定采样率的精度
	private float switchType(int imageType) {
		float scale = 1.0f;
		switch (imageType) {
		case IMAGE_THUMB:
        case IMAGE_PHOTO:
			scale = 0.3f;
			break;
		case IMAGE_NORMAL:
			scale = 0.8f;
			break;
		default:
			break;
		}
		return scale;
	}
	
	//对URL进行编码
	private String toURLEncoded(String paramString) {  
        if (paramString == null){  
            return null;  
    	}  
        try 
        {  
            // Each character whose default-charset encoding takes more than one byte is replaced
            // everywhere with its UTF-8 percent form, e.g. 中 becomes %E4%B8%AD; ASCII stays as is,
            // and the inserted %XX characters are single-byte, so the growing string is skipped
            // over safely.
            for(int i=0; i<paramString.length(); i++)
            {
            	String temp = "";
            	temp += paramString.charAt(i);
            	if(temp.getBytes().length>1)
            	{
            		String encodeStr = paramString.substring(i, i+1);
            		paramString = paramString.replace(encodeStr, URLEncoder.encode(encodeStr,"UTF-8"));      			
            	}
            }
            return paramString;
        } 
        catch (Exception localException)
        {  
            // On failure the partly encoded string is returned.
            localException.printStackTrace();
        }  
        return paramString;  
    }
	
	/**
	 * The next getInstance builds a fresh instance with wifiLoader true and no handler.
	 */
	public static void destoryInstance(){
		if(loader!=null){
			loader=null;
		}
	}
	
	
	RequestListener<Drawable> localListener = new RequestListener<Drawable>() {
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			// Returning false lets Glide show the error drawable.
			return false;
		}

		public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			// Message 100 is the ready signal; returning false still lets Glide put the drawable
			// into the view.
			if(imagereadyhandler!=null){
				imagereadyhandler.sendEmptyMessage(100);
			}
			return false;
		}
	};
	
	//图片加载完成时通知
	private Handler imagereadyhandler;
	
	public void destoryHandler(){
		if(imagereadyhandler!=null){
			// Drops queued ready messages so the old handler receives none after this call.
			imagereadyhandler.removeMessages(100);
		}
		imagereadyhandler = null;
	}
}
