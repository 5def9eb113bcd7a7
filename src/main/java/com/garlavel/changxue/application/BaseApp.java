/*
 * Application object that holds app-wide state, reachable through a static instance set in
 * onCreate. On start it opens a private preferences file, configures the global image loader,
 * builds four image display option sets and registers crash reporting. Login state, the current
 * user and order or payment details are kept only in memory. The user JSON and the app version
 * code are stored in preferences. clear() resets the login state in memory and in storage.
 */
package com.garlavel.changxue.application;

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
import com.garlavel.changxue.R;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.model.UserModel;

import java.io.File;

public class BaseApp extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BaseApp _instance;
	private SharedPreferences app_sp;

	private DisplayImageOptions options_course_description, options_head_pic, options_one, options_list;
	/**
	 * The loader singleton is taken when the field is set, but it is only initialized later in
	 * onCreate through initImageLoader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private WebView webview;

	public MyOrderModel getOrder() {
		return order;
	}

	public void setOrder(MyOrderModel order) {
		this.order = order;
	}

	/**
	 * Order fields here and below are plain in-memory values and are not written to preferences.
	 */
	private MyOrderModel order;

	public WebView getWebView() {
		// Created lazily on the first call with the application as its context; later calls return
		// the same view.
		if (webview == null) {
			webview = new WebView(this);

		}
		return webview;
	}

	public DisplayImageOptions getOptions_course_description() {
		return options_course_description;
	}

	public void setOptions_course_description(DisplayImageOptions options_course_description) {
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

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	private boolean isLogin = false; // 登录状态，true：已登录，false：未登录
	private UserModel user; // 用户对象

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance is non-null for everything reached from the later init
		// steps.
		_instance = this;
		// Private preference file shared by the user_info and VersionCode keys below.
		app_sp = getSharedPreferences("changxue", Context.MODE_PRIVATE);
		// The loader must be initialized before any image is displayed, so this runs here before
		// any activity starts.
		initImageLoader(this);
		initOptions();
		PgyCrashManager.register(this, "YOUR_PGYER_APP_ID");
	}

	public static BaseApp getInstance() {
		return _instance;
	}

	/**
	 * 初始化ImageLoader
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils
				.getOwnCacheDirectory(context.getApplicationContext(), "FreeLearning/Cache/images");
		// Decoded memory-cache images are capped at 480x800 and held through weak references. LIFO
		// loads the most recently requested images first. 50 * 1024 * 1024 is 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).memoryCacheExtraOptions(480, 800)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir)).build();
		ImageLoader.getInstance().init(config);
	}

	public void initOptions() {
		// options_list and options_head_pic show a default drawable on an empty URI or a failed
		// load. Only options_list and options_course_description also cache in memory. RGB_565
		// uses 2 bytes per pixel instead of 4.
		options_list = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_course)
				.showImageOnFail(R.drawable.default_course).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).build();
		options_one = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		options_head_pic = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header_pic)
				.showImageOnFail(R.drawable.default_header_pic).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		options_course_description = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).cacheInMemory(true)
				.considerExifParams(true).build();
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
	 * 保存登录信息到SharePrefrences
	 */
	public void saveUserInfoToSp(String userInfo) {
		SharedPreferences.Editor editor = app_sp.edit();
		// A null or empty string deletes the key, so getUserInfoFromSp then returns null. commit
		// writes synchronously.
		if (userInfo == null || userInfo.equals("")) {
			editor.remove("user_info");
		} else {
			editor.putString("user_info", userInfo);
		}
		editor.commit();
	}

	/**
	 * 从SharePrefrences中取出登录信息
	 */
	public UserModel getUserInfoFromSp() {
		String userStr = app_sp.getString("user_info", "");
		// A missing key falls back to the empty default and yields null; otherwise the stored JSON
		// is parsed with fastjson.
		return TextUtils.isEmpty(userStr) ? null : JSON.parseObject(userStr, UserModel.class);
	}

	/**
	 * 保存当前版本code
	 */
	public void saveVersionCodeToSp(int versionCode) {
		SharedPreferences.Editor editor = app_sp.edit();
		editor.putInt("VersionCode", versionCode);
		editor.commit();
	}

	/**
	 * 从SharePrefrences中取出当前版本code
	 */
	public int getVersionCodeFromSp() {
		// Returns 0 when no version code has been saved yet.
		return app_sp.getInt("VersionCode", 0);
	}

	/**
	 * Resets only the login data; the version code and the order and payment fields stay as they
	 * are.
	 */
	public void clear() {
		setLogin(false);
		setUser(null);
		saveUserInfoToSp(null);
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	private String orderNum;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	private String order_id;

	private String orderAddTime;

	public String getOrderAddTime() {
		return orderAddTime;
	}

	public void setOrderAddTime(String orderAddTime) {
		this.orderAddTime = orderAddTime;
	}

	// 记录是否已经支付完成
	private boolean pay_state;

	public boolean getPay_state() {
		return pay_state;
	}

	public void setPay_state(boolean pay_state) {
		this.pay_state = pay_state;
	}
}
