/*
 * Application subclass holding process-wide state: a static instance, the login flag and current
 * user, order details, a lazily built WebView and four image display option sets. onCreate sets
 * the instance, opens the "changxue" preferences, configures the shared ImageLoader singleton,
 * builds the option sets and registers crash reporting, so getInstance and every preference helper
 * only work after it has run. The user is kept both in memory and as a JSON string under
 * "user_info", and clear resets both together.
 */
package com.garlavel.changxue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.model.UserModel;

import java.io.File;

public class BaseApp extends Application{
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static BaseApp _instance;
	private boolean isLogin = false;
	private UserModel user;

	/**
	 * This is the library-wide singleton; it can display images only after initImageLoader has
	 * called init on it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options_course_description;
    private DisplayImageOptions options_head_pic;
    private DisplayImageOptions options_one;
    private DisplayImageOptions options_list;
    
    /**
     * Assigned in onCreate; every preference helper below dereferences it.
     */
    private SharedPreferences app_sp;
    private WebView webview;
	/**
	 * Order details live only in these fields; nothing here persists them, so they are lost when
	 * the process ends.
	 */
	private MyOrderModel order;
	private String orderNum;
	private String orderAddTime;
	private String order_id;
	private boolean pay_state;
	public MyOrderModel getOrder() {
		return order;
	}

	public void setOrder(MyOrderModel order) {
		this.order = order;
	}
    
    /**
     * Creates the WebView on the first call, using the application as context, and returns that
     * same instance on later calls; WebView must be created on the main thread, so the first call
     * has to happen there.
     */
    public WebView getWebView(){
    	if (webview==null) {
    		webview = new WebView(BaseApp.this);
		}
    	return webview;
    }
    
    public DisplayImageOptions getOptions_course_description() {
		return options_course_description;
	}

	public void setOptions_course_description(
			DisplayImageOptions options_course_description) {
		this.options_course_description = options_course_description;
	}

	public DisplayImageOptions getOptions_head_pic() {
		return options_head_pic;
	}

	public DisplayImageOptions getOptions_one() {
		return options_one;
	}
	
	public DisplayImageOptions getOptions_list() {
		return options_list;
	}

	public ImageLoader getImageLoader(){
		return imageLoader;
	}
    
	@Override
    public void onCreate()
    {
		super.onCreate();
		// Stored before the rest of setup so getInstance works for any component started
		// afterwards.
		_instance = this;
		app_sp = getSharedPreferences("changxue", Context.MODE_PRIVATE);
		initImageLoader(this);
		initOptions();
		PgyCrashManager.register(this, "YOUR_PGYER_APP_ID");
    }
	
	public static BaseApp getInstance(){
		return _instance;
	}
	
	/**
	 * Static so any context can be passed; the application context locates the cache directory.
	 * LIFO order loads the most recently requested image first, memoryCacheExtraOptions caps
	 * bitmaps kept in memory at 480x800, and thread priority 3 is below Java's normal 5.
	 */
	public static void initImageLoader(Context context)
	{
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context.getApplicationContext(),
				"FreeLearning/Cache/images");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.memoryCacheExtraOptions(480, 800)
				.denyCacheImageMultipleSizesInMemory()
				// disk缓存文件名称生成器
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// disk缓存的最大值
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 缓存到内存的策略
				.memoryCache(new WeakMemoryCache())
				// disk缓存的策略
				.discCache(new UnlimitedDiscCache(cacheDir)).build();
		// Must run before any display call on the singleton.
		ImageLoader.getInstance().init(config);
	}

	
	/**
	 * The four sets differ in fallbacks, memory caching and bitmap format: list and head picture
	 * show a default drawable for empty or failed URIs, only list and course description cache in
	 * memory, and one and head picture decode as RGB_565, which is 2 bytes per pixel, e.g. 480x800
	 * costs 768,000 bytes instead of 1,536,000 at ARGB_8888.
	 */
	public void initOptions(){
		this.options_list = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_course)
				.showImageOnFail(R.drawable.default_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).cacheInMemory(true)  
				.considerExifParams(true)
				.build();

		this.options_one =  new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();

		this.options_head_pic =  new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_header_pic)
		.showImageOnFail(R.drawable.default_header_pic)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();

		this.options_course_description =  new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheOnDisk(true).cacheInMemory(true)
		.considerExifParams(true)
		.build();

	}
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public UserModel getCurrentUser() {
		return user;
	}
	
	public void setUser(UserModel user) {
		this.user = user;
	}
	
	/**
	 * A null or empty string removes the key instead of storing an empty value, so
	 * getUserInfoFromSp then returns null; commit writes synchronously on the calling thread.
	 */
	public void saveUserInfoToSp(String userStr){
		SharedPreferences.Editor editor = app_sp.edit();
		if(userStr!=null && !userStr.equals("")){
			editor.putString("user_info", userStr);
		}else{
			editor.remove("user_info");
		}
		editor.commit();
	}
	
	/**
	 * Resets the in-memory session and the stored copy together, so a later getUserInfoFromSp also
	 * yields null.
	 */
	public void clear(){
		setLogin(false);
		setUser(null);
		saveUserInfoToSp(null);
	}
	
	/**
	 * Returns null when nothing is stored; otherwise the stored string must be JSON that fastjson
	 * can map onto UserModel.
	 */
	public UserModel getUserInfoFromSp(){
		String userStr = app_sp.getString("user_info", "");
		if(TextUtils.isEmpty(userStr)){
			return null;
		}
		return JSON.parseObject(userStr,UserModel.class);
	}
	
	public void saveVersionCodeToSp(int code){
		SharedPreferences.Editor editor = app_sp.edit();
		editor.putInt("VersionCode", code);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no version code has been saved yet.
	 */
	public int getVersionCodeFromSp(){
		return app_sp.getInt("VersionCode", 0);
	}
	
	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrderAddTime() {
		return orderAddTime;
	}

	public void setOrderAddTime(String orderAddTime) {
		this.orderAddTime = orderAddTime;
	}
	
	public boolean getPay_state() {
		return pay_state;
	}

	public void setPay_state(boolean pay_state) {
		this.pay_state = pay_state;
	}
	
}
