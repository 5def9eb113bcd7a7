/*
 * Shows the detail screen for one course, program or class passed in the launching intent. It
 * fetches the detail record for the resource type, fills the info page, loads the chapter catalog
 * and the comments, and on a chapter tap plays a video, web page or courseware. Each detail
 * request ends in course_info_controller, which sets hasStudy and then requests the catalog;
 * catalog taps go through getVideoId and then getCourseUrl or getCourseWareUrl. Shared fields
 * carry state between these async callbacks: course, superTreeNodes and parentCatalogData hold
 * fetched data, and videoModel collects the ids sent to ReportService. The handler receives
 * download, start-timing and report messages from the catalog adapter and both players, and a long
 * vertical swipe or a rotation hides the player or switches to full screen.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.cnzz.sdk.dplus.Dplus;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.CatalogAdapter;
import com.garlavel.changxue.adapter.SuperCatalogAdapter;
import com.garlavel.changxue.adapter.UnitTestExp_listviewAdapter;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.download.DownloadHelper;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.listener.VideoPlayerListener;
import com.garlavel.changxue.media.VideoPlayer;
import com.garlavel.changxue.media.WebViewPlayer;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.model.ChapterParentModel;
import com.garlavel.changxue.model.ChapterSuperParentModel;
import com.garlavel.changxue.model.CommentUserModel;
import com.garlavel.changxue.model.CourseDescriptionModel;
import com.garlavel.changxue.model.CourseDetailModel;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.ReplyListModel;
import com.garlavel.changxue.model.TextDescriptionModel;
import com.garlavel.changxue.model.VideoModel;
import com.garlavel.changxue.pageindicator.PageIndicatorAdapter;
import com.garlavel.changxue.pageindicator.TabPageIndicator;
import com.garlavel.changxue.service.ReportService;
import com.garlavel.changxue.ui.CatalogStateView;
import com.garlavel.changxue.ui.DescriptionListView;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.ui.ViewLoading;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Constants;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.Num2Cnum;
import com.garlavel.changxue.util.VideoUrlEncript;
import com.garlavel.changxue.util.ViewHolder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情activity
 * @tags 该类用到了 Dplus 进行统计。Dplus.track( 是其中的方法
 *
 */
public class CourseDetailActivity extends BaseActivity implements Animation.AnimationListener, View.OnTouchListener, VideoPlayer.OnPositionListener {
	private static final String TAG = CourseDetailActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate before any request is made; every toast, dialog, adapter
     * and download call below uses it as its Context.
     */
    private Context mContext;

    //课程详情的四个页面
    private View coInfoView , coCategoryView, coConsultView, coRecommendView;
    /**
     * Its FrameLayout params are kept in lp1, so its bottom margin can be set to the bottom bar's
     * height or to zero when the bar is hidden.
     */
    private RelativeLayout courseMainLayout;
    private LinearLayout courseBottom;
    /**
     * Pages shown by the ViewPager, in the order added in initView: info, catalog, then the
     * discussion page inflated from ly_course_recommend.
     */
    private List<View> views;    //viewpage的list
    private String [] tab_titles = Constants.COURSE_TITLES;

    private ActionBar mActionBar;
    private TitleView titleView;
    private VideoPlayer videoPlayer;
    private WebViewPlayer webViewPlayer;
    /**
     * Player height saved when the screen turns landscape and restored on return to portrait; it
     * stays 0 until the first switch to landscape.
     */
    private int videoPlayerHeight = 0;
    
    /*课程详情*/
    CourseDetailModel course;
    private TextView courseName;
    private TextView course_valid_time;
    private TextView course_hours;
    private TextView zhekou;
    private TextView coursePrice, course_org_price;
    private DescriptionListView description;
    private TextView courseNameDec;
    
    private UnitTestAdapter unitTestAdapter;
    UnitTestExp_listviewAdapter unitTestExp_listviewAdapter;
    List<String> group;
    List<List<String>> child;
    /**
     * Filled by the chapter quiz request in getChapterList; quizChildClickListener and
     * UnitTestAdapter index into it by group or row position.
     */
    List<ChapChildModel> chapchildList; 
    private ListView commentListView;
    private TextView commentAdd;
    private CommentAdapter commentAdapter;
    private CatalogAdapter catalogAdapter;
    private ExpandableListView catalogListView;
    private ViewLoading viewLoading;    
    private ViewPager pager;
    private TabPageIndicator indicator;
    private PageIndicatorAdapter pageIndicatorAdapter; 
    private TextView course_de_buy;   
	private ExpandableListView expdb_chapter_lv;
	private ImageView course_de_online_service;
	private ImageView course_de_tel_consult;  
    /**
     * The model taken from the launching intent; its resource id and resource type pick the
     * detail, catalog, comment and favorite requests for the whole screen.
     */
    private CourseModel currentCourse = null;    //接收course模型类
    /**
     * One list object for the activity's lifetime: catalogAdapter is built on it, and
     * getCatalogData clears and refills it in place so that notifyDataSetChanged shows the new
     * chapters.
     */
    private List<ChapterParentModel> parentCatalogData = new ArrayList<ChapterParentModel>();
    private Animation animFadeOut,animFadeIn,animFadeIn2;
    /**
     * True while the player area is shown; onAnimationEnd flips it, and onTouch reads it to choose
     * between the hide and show animations.
     */
    private boolean mVideoShowState = true;
    private RelativeLayout video_player_ly;
    /**
     * Raw Y of the last ACTION_DOWN, compared with the ACTION_UP position to measure a vertical
     * swipe.
     */
    private float mDownY;
    /**
     * Layout params of courseMainLayout, set in bottomState; bottomIsShow and
     * onConfigurationChanged change its bottom margin, so bottomState must run before either of
     * them.
     */
    private FrameLayout.LayoutParams lp1;
	/**
	 * Height of the bottom buy bar read from its layout params, used as the bottom margin of the
	 * main layout while the bar is visible.
	 */
	private int bottomHeight = 0;
	//登陆状态
	private boolean isLogin;
	/**
	 * Whether the user has access to the whole resource, copied from the detail record in
	 * course_info_controller; it decides whether the bottom bar shows and whether a chapter tap
	 * plays.
	 */
	private boolean hasStudy = false;
	private ListView course_single_study_listview;
	private SingleCourseAdapter single_course_adapter;
	
	/**
	 * Set in onCreate only when a user is logged in, and fetched again in getCourseUrl just before
	 * a download is added.
	 */
	private DownloadManager2 downloadManager;
	/**
	 * The state view of the catalog row whose download was requested, set by handler message 1 and
	 * updated to the caching state by the download branch of getCourseUrl.
	 */
	private CatalogStateView child_catalog_state;
	TextView child_video_time;
	/*上报观看时间*/
	private long startTime = 0;
	/**
	 * Wall-clock time in milliseconds at a report; watch time is endTime minus startTime, which is
	 * set when handler message 2 arrives.
	 */
	private long endTime = 0;
	/**
	 * Playback position taken from arg1 of handler message 3, then written as the play time of the
	 * reported VideoModel.
	 */
	private long lastTime = 0;
	/**
	 * Rebuilt on every catalog child tap with chapter, site, org, resource and user ids; the video
	 * id is added once a video, web page or courseware entry is chosen, and the same object goes
	 * to the player and to ReportService.
	 */
	private VideoModel videoModel;
	private Intent reportServiceIntent;
	
	/**
	 * Top level of the program or class catalog, parsed from resource_list in the detail response;
	 * getCatalogData fills each node's chapter parent list, and the program single-course list
	 * shows these nodes.
	 */
	private List<ChapterSuperParentModel> superTreeNodes = new ArrayList<ChapterSuperParentModel>();


    @Override
    protected void onStop() {
    	super.onStop();
    }
    
	/**
	 * Sends a last watch-time report only if the web player is still playing, using the videoModel
	 * built by the latest catalog tap with watch time from startTime to now; the web player is
	 * destroyed before the super call.
	 */
	@Override
	protected void onDestroy() {
		if(webViewPlayer.isPlay()){
			   endTime = System.currentTimeMillis();            
			    videoModel.setWatch_time(endTime - startTime);
		        videoModel.setWebView(true);
		        reportServiceIntent = new Intent(getApplicationContext(), ReportService.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("VideoModel", videoModel);
		        reportServiceIntent.putExtras(bundle);
		        startService(reportServiceIntent);
		}
		webViewPlayer.destroy();
		super.onDestroy();               
	}

	/**
	 * The extras must hold the CourseModel under the key read below, otherwise the cast or
	 * getExtras fails before any view exists.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_course_detail);
        
        int i = getTaskId();
        Logger.e("课程详情：",""+i);
        
        currentCourse = (CourseModel) getIntent().getExtras().getSerializable("com.garlavel.changxue.CourseModel");//获取当前CourseModel模型类
        mContext = this;
        if(BaseApp.getInstance().getCurrentUser()!=null){
        	
        	  // The download manager is only prepared for a logged-in user; getCourseUrl fetches
        	  // it again when a download starts.
        	  downloadManager = DownloadService.getDownloadManager(mContext);
        	
        }
        // init_data must run before any request, because getChapterList appends to the group and
        // child lists it creates.
        init_data();
        initView();
        //cnzz
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("xb_name",currentCourse.getName());
		property.put("xb_user_id",BaseApp.getInstance().getCurrentUser()==null?null:BaseApp.getInstance().getCurrentUser().getId());
		property.put("xb_resource_id",currentCourse.getResource_id());
		property.put("xb_resource_type",currentCourse.getResource_type());
		// The price is divided by 100.0 for the tracked event, so a stored price of 9900 is sent
		// as 99.0; the user id is null for a guest.
		property.put("xb_course_price",currentCourse.getPrice()/100.0);
		Dplus.track("资源详情", property);
        
    }
	/**
	 * Runs on every return to the screen, so the detail, catalog and comments are requested again
	 * and reflect a login or purchase made on another screen.
	 */
	@Override
	public void onResume(){
		super.onResume();
		init_web();
		get_comment_list();
		// Refreshes the catalog rows, for example to show download progress that changed while the
		// screen was away.
		catalogAdapter.refresh();
		webViewPlayer.onResume();
		// Called before the new detail response arrives, so it applies the hasStudy value from the
		// previous response, or false on first show.
		bottomIsShow();		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		webViewPlayer.onPause();                
        // Asks the native player to report only for real lesson playback, playing or paused, and
        // never for the course preview.
        if ((videoPlayer.isPlaying() || videoPlayer.isPause()) && !videoPlayer.isPreview()) {

            videoPlayer.setReport();
            }               
	}
	
	/**
	 * Sets the main layout's bottom margin to the bottom bar's declared height so the pages end
	 * above the bar; it also stores lp1 and bottomHeight for later toggles.
	 */
	private void bottomState() {
		courseMainLayout = (RelativeLayout) findViewById(R.id.course_main_layout);
		lp1 = (FrameLayout.LayoutParams) courseMainLayout.getLayoutParams();
		courseBottom = (LinearLayout) findViewById(R.id.course_de_bottomly);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) courseBottom.getLayoutParams();
        bottomHeight = lp2.height;
		lp1.setMargins(0, 0, 0, bottomHeight);
		courseMainLayout.setLayoutParams(lp1);
	}
	
	/**
	 * A user who has studied the resource has no buy bar, so the bar is removed and the margin is
	 * zeroed; otherwise both are restored.
	 */
	private void bottomIsShow(){
		if(hasStudy){
			courseBottom.setVisibility(View.GONE);
			lp1.setMargins(0, 0, 0, 0);
			courseMainLayout.setLayoutParams(lp1);
		}
		else{
			courseBottom.setVisibility(View.VISIBLE);
			lp1.setMargins(0, 0, 0, bottomHeight);
			courseMainLayout.setLayoutParams(lp1);
		}
	}

	/**
     * 初始化UI控件
     */
    private void initView(){
        initTitleView();        //初始化标题
        initPlayer();            //初始化视频播放控件及控制条
        // Must follow initPlayer and run before the first onResume, because bottomIsShow uses lp1
        // and courseBottom set here.
        bottomState();
        //viewLoading
        viewLoading = (ViewLoading) findViewById(R.id.course_detail_viewloading);
        //获取ViewPage的View
        views = new ArrayList<View>();
      //简介
        coInfoView = LayoutInflater.from(this).inflate(R.layout.ly_course_info, null);
      //目录
        coCategoryView = LayoutInflater.from(this).inflate(R.layout.ly_course_catalog, null);
      //咨询
        coConsultView = LayoutInflater.from(this).inflate(R.layout.ly_course_consultant, null);
        coRecommendView = LayoutInflater.from(this).inflate(R.layout.ly_course_recommend, null);
        
        // The page order here is the tab order handed to PageIndicatorAdapter together with
        // tab_titles.
        views.add(coInfoView);
        views.add(coCategoryView);
        views.add(coRecommendView);
        //底部栏
        course_de_buy=(TextView) findViewById(R.id.course_de_buy);
        course_de_tel_consult=(ImageView) findViewById(R.id.course_de_tel_consult);
        course_de_tel_consult.setOnClickListener(listener);
        course_de_online_service=(ImageView) findViewById(R.id.course_de_online_service);
        course_de_buy.setOnClickListener(listener);
        course_de_online_service.setOnClickListener(listener);
        //viewPage
        pager = (ViewPager) findViewById(R.id.vpager_course);
        indicator = (TabPageIndicator) findViewById(R.id.indicator_course);
        indicator.setBitmapIndicator();
        pageIndicatorAdapter = new PageIndicatorAdapter(views, tab_titles);
        pager.setAdapter(pageIndicatorAdapter);
        indicator.setViewPager(pager);
        indicator.setOnTabPageChangeListener(tabPageChangedListener);

        //简介
        courseName = (TextView) coInfoView.findViewById(R.id.course_de_name);
        courseNameDec = (TextView) coInfoView.findViewById(R.id.course_de_nameSec);
        course_valid_time = (TextView) coInfoView.findViewById(R.id.course_valid_time);
		course_hours = (TextView) coInfoView.findViewById(R.id.course_hours);
        zhekou = (TextView) coInfoView.findViewById(R.id.course_de_discount);
        coursePrice = (TextView) coInfoView.findViewById(R.id.course_de_price);
        course_org_price = (TextView) coInfoView.findViewById(R.id.course_de_org_price);
        description = (DescriptionListView) coInfoView.findViewById(R.id.course_de_description);
        //目录
        catalogListView = (ExpandableListView) coCategoryView.findViewById(R.id.catalog_exp_lv);
        course_single_study_listview = (ListView) coCategoryView.findViewById(R.id.course_single_study_listview);
        //讨论
        
        commentListView= (ListView) coRecommendView.findViewById(R.id.discussion_lv);        
        commentAdd= (TextView) coRecommendView.findViewById(R.id.comment_add_button); 
        commentAdd.setOnClickListener(listener);
        
        //点击事件
        catalogListView.setOnChildClickListener(childClickListener);
        
        // The adapter gets the same parentCatalogData list that getCatalogData refills, and the
        // handler so that a download tap on a row arrives as message 1.
        catalogAdapter = new CatalogAdapter(this,parentCatalogData,handler);
        catalogAdapter.setOnXCatalogListener(xCatalogListener);
        catalogListView.setAdapter(catalogAdapter);
        // Starts empty; get_userinfo_list supplies the rows once commenter profiles have been
        // merged.
        commentAdapter = new CommentAdapter(mContext,null);        
        commentListView.setAdapter(commentAdapter);
        //加载动画
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_up_out);
        animFadeOut.setAnimationListener(this);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_down_in);
        animFadeIn.setAnimationListener(this);
        animFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_down_in2);
        
       //让scrollew 不拦截参数，确保scrollview 接收到 view 的点击事件,处理点击
        ((ScrollView)coInfoView).requestDisallowInterceptTouchEvent(true);
        // Keeps parent views from taking the touch stream, so onTouch on these pages sees both the
        // down and the up event of a swipe.
        catalogListView.requestDisallowInterceptTouchEvent(true);
        ((ViewGroup)coConsultView).requestDisallowInterceptTouchEvent(true);
        // All three views share onTouch, which only measures swipes and returns false, so
        // scrolling and clicks still reach the views.
        coInfoView.setOnTouchListener(this);
        catalogListView.setOnTouchListener(this);
        coConsultView.setOnTouchListener(this);
    }
/**
 * 初始化 group child arraylist
 */
    private void init_data(){
    	// Empty group and child lists, created once; getChapterList appends one group label and
    	// one child list per chapter.
    	group=new ArrayList<String>();
		child=new ArrayList<List<String>>();
    }

/**
 * 根据courseModel的resource key 值 ，来判断该api 是显示class or course or program
 * 登陆时才带上user_id
 */
	private void init_web(){
		// A guest sends no user_id; with a logged-in user the server can return purchase and
		// favorite state in the detail record.
		String userId = null;
		if (BaseApp.getInstance().isLogin()) {
			userId = BaseApp.getInstance().getCurrentUser().getId();
		}
			// Resource type is accepted both as a word and as its digit, for example "program" and
			// "1" both fetch program detail; any other value makes no request and the loading view
			// stays.
			String resource_type=currentCourse.getResource_type();
			if(resource_type.equals("course")||resource_type.equals("0")){
				getCourseDetailData(userId);
			}else if(resource_type .equals("program")||resource_type.equals("1")){
				getProgramDetailData(userId);
			}else if(resource_type.equals("class")||resource_type.equals("2")){
				getClassDetailData(userId);
			} 
	}
    /**
     * 分享
     */
    private void showShare(){
        // ShareSDK is initialised before each share; the share text, links and image come from
        // fixed strings plus the course image id.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://www.school.example/");
        oks.setText("我在示例网校看到一门非常不错的课程，可能非常适合你哦！http://www.school.example/");
        oks.setImageUrl("http://image.cdn.example/image/upload_web/"+currentCourse.getImage()+"/120/80");
        oks.setUrl("http://www.school.example/");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.school.example/");
        // 启动分享GUI
        oks.show(this);
    }
    

    /**
     * One click listener for the bottom bar and the add-comment button, dispatched on view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.course_de_online_service:
				Intent i = new Intent();
				i.setClass(mContext, CustomActivity.class);
				startActivity(i);
				//cnzz
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("xb_name",currentCourse.getName());
				Dplus.track("点击“在线客服”", property);	
				break;
				
			case R.id.course_de_tel_consult:
				// Starts a direct phone call with the fixed support number, which needs the call
				// permission granted to the app.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-000-0000"));
				startActivity(intent);
				
				break;
				
			case R.id.course_de_buy:
				// Login state is read at tap time, so a login finished after onCreate is honoured.
				isLogin = BaseApp.getInstance().isLogin();
				if(isLogin){
					// A logged-in buyer goes to order confirmation with the list model from the
					// intent, not the detail record; a guest is sent to LoginActivity instead.
					jumpOrderConfirm(currentCourse);
					//cnzz
					HashMap<String, Object> property2 = new HashMap<String, Object>();
					property2.put("xb_name","进入“立即购买”页");
					property2.put("xb_site_id", "54c9f19cd2302836d1a3a735");
					property2.put("xb_user_id", BaseApp.getInstance().getCurrentUser()==null ? null :BaseApp.getInstance().getCurrentUser().getId());
					Dplus.track("进入“立即购买”页", property2);		
				}else{
					Helper.jump(mContext, LoginActivity.class);
					}				
				break;
			case R.id.catalog_child_state:
				Helper.showToast(mContext,"test");
				break;
			case R.id.comment_add_button:
				// Adding a comment needs a login; the new comment screen gets the user id, the
				// resource id, type and org id from currentCourse.
				if(BaseApp.getInstance().isLogin()){
					Intent intent2 = new Intent();
					intent2.setClass(getApplicationContext(), CommentAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", BaseApp.getInstance().getCurrentUser().getId());
					bundle.putString("target_id", currentCourse.getResource_id());
					bundle.putString("target_type", currentCourse.getResource_type());
					bundle.putString("org_id", currentCourse.getOrg_id());
					intent2.putExtras(bundle);
					startActivity(intent2);
				}
				else {
					Helper.showToast(mContext, "请先登录");
				}
				break;

			default:
				break;
			}
			
		}
	};
	/*1: 目录中点击下载, 2: 开始播放计时, 3: 上报播放时间*/
	private Handler handler =  new Handler(){

		// Message 1 comes from the catalog adapter's download tap, message 2 marks the start of
		// playback and message 3 reports playback; any other value is ignored.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Message 1 carries the row's CatalogStateView, whose tag is the row's time
				// TextView, whose tag is the ChapChildModel; these fields are kept so the download
				// branch of getCourseUrl can update that row.
				child_catalog_state = (CatalogStateView) msg.obj;
				child_video_time = (TextView) child_catalog_state.getTag();
				 ChapChildModel  ccm = (ChapChildModel) child_video_time.getTag();
				 // The true flag sends getVideoId down its download path instead of playback.
				 getVideoId(ccm,true);
			}else if(msg.what == 2){  
				// Playback start time in milliseconds; every watch time sent later is measured
				// from the latest message 2.
				startTime = System.currentTimeMillis();
			}
			else if(msg.what == 3){ 
				 // Message 3 carries the playback position and the video that was played, which a
				 // chapter tapped since may have replaced in the field. Watch time runs from the
				 // last message 2 to now, and both are sent to ReportService.
				 VideoModel videoModel = (VideoModel) msg.obj;
		         lastTime = msg.arg1;
		         endTime = System.currentTimeMillis();
		         videoModel.setPlay_time(lastTime);
		         videoModel.setWatch_time(endTime - startTime);
		         videoModel.setWebView(false);
		         reportServiceIntent = new Intent(getApplicationContext(), ReportService.class);
		         Bundle bundle = new Bundle();
		         bundle.putSerializable("VideoModel", videoModel);
		         reportServiceIntent.putExtras(bundle);
		         startService(reportServiceIntent);
			}
				
		}
		
	};

	private ChapChildModel childChapter;
	/**
	 * 练习题列表的点击事件，跳转到单元测试
	 */
	private ExpandableListView.OnChildClickListener quizChildClickListener = new ExpandableListView.OnChildClickListener() {
		// Opens the unit test screen with one quiz taken by group and child position from
		// chapchildList, so that list must already be loaded.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(CourseDetailActivity.this,UnitTestActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("quizlist",chapchildList.get(groupPosition).getQuiz_list().get(childPosition));
			intent.putExtras(bundle);
			startActivity(intent);
			return true;

		}
	};
	/**
	 * 目录listview 的点击事件，按资源类型取出对应章节，已学习时播放
	 */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        // The catalog shape decides the lookup: a plain course, or any resource whose study_type
        // is 0, uses the flat parentCatalogData list, while program and class catalogs use the
        // super and parent positions the adapter reports.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
        	// A fresh VideoModel per tap, so ids from an earlier chapter never leak into the new
        	// report.
        	videoModel = new VideoModel();
        	ChapChildModel chapChildModel = null;
        	String resource_type=currentCourse.getResource_type();
			// course is read here as well, so this listener needs a detail response to have
			// arrived before a tap.
			if(resource_type.equals("course")||resource_type.equals("0")||course.getStudy_type()==0){
				chapChildModel = parentCatalogData.get(groupPosition).getChildList().get(childPosition);
			}else if(resource_type .equals("program")||resource_type.equals("1")){
				// The tapped list's adapter reports which super node and which parent chapter hold
				// the tapped child, indexing into superTreeNodes.
				int superNum = ((CatalogAdapter)parent.getExpandableListAdapter()).getSuperNum();
				int parentNum = ((CatalogAdapter)parent.getExpandableListAdapter()).getParentNum();
				chapChildModel = superTreeNodes.get(superNum).getChapParentList().get(parentNum).getChildList().get(childPosition);
			}else if(resource_type.equals("class")||resource_type.equals("2")){
				int superNum = ((CatalogAdapter)parent.getExpandableListAdapter()).getSuperNum();
				int parentNum = ((CatalogAdapter)parent.getExpandableListAdapter()).getParentNum();
				chapChildModel = superTreeNodes.get(superNum).getChapParentList().get(parentNum).getChildList().get(childPosition);
			}
			videoModel.setChapter_id(chapChildModel.getChapter_id());
			// The parent chapter id is the one the chapter itself names, on every path.
			videoModel.setChapter_parent_id(chapChildModel.getParent_id());
            // The site id and resource type 0 are fixed values sent with every report from this
            // screen.
            videoModel.setSite_id("54c9f19cd2302836d1a3a735");
            videoModel.setResource_type(0);
            // The user id is only set for a logged-in user; a guest report has none.
            if(BaseApp.getInstance().isLogin())
        	videoModel.setUser_id(BaseApp.getInstance().getCurrentUser().getId());
            videoModel.setOrg_id(course.getOrg_id());
            videoModel.setResource_id(course.getId());
            Log.i("videoModel-------", videoModel.toString());
        	 // Only a user with access can play; a user without it gets a toast and nothing is
        	 // requested.
        	 if(hasStudy){
		            getVideoId(chapChildModel,false);
		            }
        	 else{
        		 Helper.showToast(mContext,"该视频无法免费播放");
        	 		}
			return true;
        }
    };

	private CatalogAdapter.XCatalogListener xCatalogListener = new CatalogAdapter.XCatalogListener() {
		
		@Override
		public void updateChecked(boolean isChecked,ChapChildModel chapterChild) {
		}
	};

	TabPageIndicator.OnTabPageChangedListener tabPageChangedListener=new TabPageIndicator.OnTabPageChangedListener() {
		
		@Override
		public void onTabPageChanged(int index) {
		}
	};

/**
 * Replaces the action bar's title area with a TitleView that has back, share and favorite buttons
 * wired to titleViewListener.
 */
private void initTitleView() {
    mActionBar = getActionBar();
    titleView = new TitleView(this);
    titleView.setBackEnabled(true);
    titleView.setShareBtnEnabled(true);
    titleView.setCollectBtnEnabled(true);
    titleView.setOnTitleViewListener(titleViewListener);
    // The action bar's own home and title are turned off so only the custom TitleView shows.
    mActionBar.setDisplayHomeAsUpEnabled(false);
    mActionBar.setDisplayShowHomeEnabled(false);
    mActionBar.setTitle("");
    mActionBar.setDisplayShowCustomEnabled(true);
    mActionBar.setCustomView(titleView);
}
TitleView.TitleViewListener titleViewListener = new TitleView.TitleViewListener() {
    @Override
    public void onRight() {
            //已登录时，点击收藏按钮切换收藏状态
    		if (BaseApp.getInstance().isLogin()) {
				// The favorite button toggles on the detail record's is_store flag; a guest tap
				// does nothing, and the flag flips only when the server confirms.
				if (course.isIs_store()) {
					unStoreCourse();
				} else {
					storeCourse();
				}
			}
    }

    @Override
    public void ondown() {
     // The share button is the one reported through ondown.
     showShare();
    }
};
/**
 * 初始化播放控件
 */
private void initPlayer() {
    // Both players sit in one layout; the native player plays lesson videos and the web view
    // player plays web and courseware entries, and only one is visible at a time.
    video_player_ly = (RelativeLayout) findViewById(R.id.video_player_ly);
    videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
    webViewPlayer = (WebViewPlayer) findViewById(R.id.web_view_player);
    videoPlayer.setOnVideoPlayerListener(videoPlayerListener);
    videoPlayer.setPreScanImage(Helper.getImageUrl(currentCourse.getImage()));
    // Both players post start and report messages to the same handler, which sends them on to
    // ReportService.
    videoPlayer.setReportHandler(handler);
    webViewPlayer.setReportHandler(handler);
    // Registers this activity as the position listener, so the player calls play() and
    // GoNextPlay() here.
    videoPlayer.setOnPostionInterface(this);
}
/**
* 视频播放器的回调
*/
VideoPlayerListener videoPlayerListener = new VideoPlayerListener() {
    // Each callback defers to VideoPlayerListener except the orientation one, which only asks the
    // user to rotate the phone.
    @Override
    public void onOrientationScreen(int orientation) {
       Helper.showToast(mContext, "请旋转手机");
    }

    @Override
    public void onGetVideoInfo() {
        super.onGetVideoInfo();
    }

    @Override
    public void startPlay() {
        super.startPlay();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onReportTime(int position) {
        super.onReportTime(position);
    }
   
};
/** 把课程描述拆成列表项并绑定到描述列表
 * @param cd 课程描述
 */
private void parseDescriptionAdapter(CourseDescriptionModel cd){
	// Sections are added in a fixed order, synopsis, fit, target, plan, material, then custom
	// sections, and any null section is skipped.
	List<TextDescriptionModel> list = new ArrayList<TextDescriptionModel>();
	if(cd.getSynopsis()!=null){
		list.add(cd.getSynopsis());
	}
	if(cd.getFit()!=null){
		list.add(cd.getFit());
	}
	if(cd.getTarget()!=null){
		list.add(cd.getTarget());
	}
	if(cd.getPlan()!=null){
		list.add(cd.getPlan());
	}
	if(cd.getMaterial()!=null){
		list.add(cd.getMaterial());
	}
	if(cd.getCus_list()!=null){
		for(TextDescriptionModel t:cd.getCus_list()){
			list.add(t);
		}
	}
	/*如果是单独的html文本*/
	if(cd.getAloneText()!=null){
		// A plain description becomes one untitled row, and the adapter hides the title of a row
		// whose title is empty.
		TextDescriptionModel t = new TextDescriptionModel();
		t.setTitle("");
		t.setHtml(cd.getAloneText());
		list.add(t);
	}
	// A new adapter is set on every detail response, replacing rows from the previous load.
	CourseDescriptionAdapter cdAdapter = new CourseDescriptionAdapter(mContext,list);
	description.setAdapter(cdAdapter);
}
/**
 * course、program 和 class共有的数据
 * 显示课程的内容和 学习情况,再获取目录
 */
	private void course_info_controller(int i,String id,int program_type){
		// Only a stored course turns the favorite icon on; a false flag does not turn it off here.
		if(course.isIs_store()){
			titleView.setCollectDrawable(true);
		}
		// hasStudy must be set before bottomIsShow and getCatalogData below, which both depend on
		// it.
		hasStudy = course.isHas_study();
		Log.i("is has study----------", course.getName()+hasStudy);
		courseName.setText(course.getName());
		course_hours.setText("课时："+course.getClass_hour());
		course_valid_time.setText("有效期："+course.getValid_data()+"天");
		// A zero price or zero original price shows a promotional label and avoids dividing by
		// zero.
		if(course.getPrice()==0||course.getOriginal_price()==0){
			zhekou.setText("优惠体验");
		}
		else {
		// The discount is price over original price in tenths, rounded half up to one decimal:
		// 6000 over 8000 gives 7.5 and 5000 over 7000 gives 7.142857, shown as 7.1.
		BigDecimal bd = new BigDecimal(course.getPrice()*10.0 / course.getOriginal_price());
	    bd = bd.setScale(1,RoundingMode.HALF_UP);
	    zhekou.setText(bd.toString() + "折");
		}
		if(!TextUtils.isEmpty(course.getDetail())){
			courseNameDec.setText(Html.fromHtml(course.getDetail()));
		}else{
			courseNameDec.setText("暂无课程简介");
		}
		
		 // The description is tried as JSON for CourseDescriptionModel; any parse failure falls
		 // back to showing the raw text as one HTML row.
		 if(!TextUtils.isEmpty(course.getDescription())){
			try{
		        	CourseDescriptionModel cd = JSON.parseObject(course.getDescription(), CourseDescriptionModel.class);
		        	parseDescriptionAdapter(cd);
			}catch(Exception e){
	        		CourseDescriptionModel cd = new CourseDescriptionModel();
	        		cd.setAloneText(course.getDescription());
	        		parseDescriptionAdapter(cd);    		
        		}
		 }
		 
		// Prices are stored in hundredths, so 12900 shows as 129.0 and 9900 as 99.0.
		String price = ""+course.getPrice()/100.0; 
		String org_price = ""+course.getOriginal_price()/100.0;
		coursePrice.setText(price);
		course_org_price.setText(org_price);
		// Setting these flags strikes through the original price and replaces any paint flags the
		// view had before.
		course_org_price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG |Paint. ANTI_ALIAS_FLAG);
		
		bottomIsShow();
		// The catalog request uses the access state, type and ids just read from the detail
		// record.
		getCatalogData(hasStudy,i,id,program_type);
	}

	
/**
 * 当resource_type = 2 时候，详情
 * 课程详情信息
 */
private void getClassDetailData(String userId){
	
	// The loading view stays up until a catalog or comment response hides it, or a failure
	// replaces it.
	viewLoading.showLoading();
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.CLASS_DETAIL);
	if(userId != null) {
	req.put("user_id", userId);
	}
	// Class detail is looked up by the resource id of the list model; the three detail methods
	// differ only in api code, id key and what they do with the record.
	req.put("class_id",currentCourse.getResource_id());
	ApiUtil.post(req, new JsonHttpResponseHandler(){
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         super.onSuccess(statusCode, headers, response);
            Logger.i(TAG,response.toString());
            try {
               if(response.getString("returncode").equals("000000")){              
                   course = JSON.parseObject(response.getJSONObject("record").toString(), CourseDetailModel.class);   
                   // Class detail keeps the resource_list as super nodes before
                   // course_info_controller runs, because the class catalog response is grouped
                   // into them by course id.
                   superTreeNodes = JSON.parseArray(response.getJSONObject("record").getJSONArray("resource_list").toString(),ChapterSuperParentModel.class);
               /*得到目录*/
                   course_info_controller(2,null,-1);
                 }else{
                  Helper.showToast(mContext,response.getString("returnmessage"));
              	}
            } catch (JSONException e) {
             e.printStackTrace();
          }
        
        }
         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
     super.onFailure(statusCode, headers, throwable, errorResponse);
     Logger.i("onFailure-->statusCode", statusCode+"");
     // A failed detail request shows the failure state, and no catalog request is made.
     viewLoading.showFailure();
     if(errorResponse!=null){
          Logger.i(TAG, errorResponse.toString());
         }
    
     Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
         }
	});
}

private void getProgramDetailData(String userId){
	
	viewLoading.showLoading();
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.PROGRAM_DETAIL);
	if(userId != null) {
		req.put("user_id", userId);
	}
	req.put("program_id",currentCourse.getResource_id());
	ApiUtil.post(req, new JsonHttpResponseHandler(){
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         super.onSuccess(statusCode, headers, response);
            Logger.i(TAG,response.toString());
            try {
               if(response.getString("returncode").equals("000000")){              
                   course = JSON.parseObject(response.getJSONObject("record").toString(), CourseDetailModel.class);   
                 //程序包
                   superTreeNodes = JSON.parseArray(response.getJSONObject("record").getJSONArray("resource_list").toString(),ChapterSuperParentModel.class);
                   // study_type 0 means each single course of the program is listed separately:
                   // the list shows one row per super node, the first course's catalog loads, and
                   // tapping a row loads that course's catalog.
                   if(course.getStudy_type()==0){
                	   course_single_study_listview .setVisibility(View.VISIBLE);
						single_course_adapter = new SingleCourseAdapter(mContext,null);
						course_single_study_listview.setAdapter(single_course_adapter);
						single_course_adapter.setDataList(superTreeNodes);
						course_single_study_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Program type 0 makes getCatalogData ask for the tapped
								// sub-course's chapters and show them as a flat catalog.
								getCatalogData(hasStudy,1,superTreeNodes.get(position).getId(),0);
							}
						});
						// With an empty resource list course_info_controller is not called, so the
						// info page stays unfilled and no catalog is requested.
						if(superTreeNodes.size()>0){
						course_info_controller(1,superTreeNodes.get(0).getId(),course.getStudy_type());
						}
						
            }
                   else{
                   // Any other study type loads the program's whole catalog and groups it by
                   // sub-course.
                   course_info_controller(1,null,course.getStudy_type());
                   }
               }else{
                  Helper.showToast(mContext,response.getString("returnmessage"));
              	}
            }catch (JSONException e) {
             e.printStackTrace();
          }
        
        }
         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
     super.onFailure(statusCode, headers, throwable, errorResponse);
     Logger.i("onFailure-->statusCode", statusCode+"");
     viewLoading.showFailure();
     if(errorResponse!=null){
          Logger.i(TAG, errorResponse.toString());
         }
    
     Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
         }
	});
}
/**
 * 当resource_type=0时候的课程详情数据
 */
private void getCourseDetailData(String userId){
	
	// Course detail needs no super nodes, so type 0 produces a flat catalog.
	viewLoading.showLoading();
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COURSE_DETAIL);
	if(userId != null) {
	req.put("user_id", userId);
	}
	req.put("course_id",currentCourse.getResource_id());
	ApiUtil.post(req, new JsonHttpResponseHandler(){
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         super.onSuccess(statusCode, headers, response);
            Logger.i(TAG,response.toString());
            try {
               if(response.getString("returncode").equals("000000")){              
                   course = JSON.parseObject(response.getJSONObject("record").toString(), CourseDetailModel.class);   
                  //课程
                   course_info_controller(0,null,-1);
                 }else{
                  Helper.showToast(mContext,response.getString("returnmessage"));
              	}
            } catch (JSONException e) {
             e.printStackTrace();
          }
        
        }
         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
     super.onFailure(statusCode, headers, throwable, errorResponse);
     Logger.i("onFailure-->statusCode", statusCode+"");
     viewLoading.showFailure();
     if(errorResponse!=null){
          Logger.i(TAG, errorResponse.toString());
         }
    
     Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
         }
	});
}

/**
 * 获取目录数据
 * type: 0 课程, 1 程序包, 2 班级
 */	
private void getCatalogData(final boolean hasStudy,final int type,String courseId,final int program_type) {
        // target_type is sent as "course" for a plain course but as the number 0, 1 or 2 for
        // program and class cases; target_id is the sub-course id only for a single-course program
        // and the resource id otherwise.
        final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COURSE_CATALOG_LIST);
       if(type==0){         	
    	   req.put("target_type", "course");
    	   req.put("target_id", currentCourse.getResource_id());
       }else if(type==1){
    	   // Program type 0 targets one sub-course; any other program type, including the study
    	   // type of a packaged program, targets the whole program.
    	   if(program_type==0){
    		   req.put("target_type", 0);
        	   req.put("target_id", courseId);
    	   }else{
    		   req.put("target_type", 1);
        	   req.put("target_id", currentCourse.getResource_id());
    	   }
    	   
       }else if(type==2){
    	   req.put("target_type", 2);
    	   req.put("target_id", currentCourse.getResource_id());
       }
       // A GET request; no type outside 0, 1 or 2 is passed here, but such a value would send no
       // target fields.
       ApiUtil.get(req, new JsonHttpResponseHandler(){
           @Override
           public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         
               Logger.i(TAG,response.toString());
               Log.i("catalogdtaList+++++++", req.toString());
               // The loading view is hidden as soon as any catalog response arrives, even one with
               // an error code.
               viewLoading.hideLoading();
               try {
                   if(response.getString("returncode").equals("000000")){   
                       JSONArray p_array = response.getJSONArray("record");
                       
                       // Clearing the shared list first keeps a repeated onResume from duplicating
                       // chapters.
                       parentCatalogData.clear();
                      for(int i =0;i<p_array.length();i++){
                          JSONObject p_obj = p_array.getJSONObject(i);
                          ChapterParentModel parent = new ChapterParentModel();//父标题
                          parent.setChapter_id(p_obj.getString("chapter_id"));
                          parent.setChapterName(p_obj.getString("name"));
                          parent.setIndex(p_obj.getString("index"));
                          
                          parent.setCourse_id(p_obj.getString("course_id"));
                          
                          JSONArray c_array = p_obj.getJSONArray("child_list");
                          List<ChapChildModel> childList = new ArrayList<ChapChildModel>();
                          for(int j = 0;j<c_array.length();j++){
                              JSONObject c_obj = c_array.getJSONObject(j);
                              ChapChildModel child = new ChapChildModel();                           
                              child.setChapter_id(c_obj.getString("chapter_id"));
                              child.setChapterName(c_obj.getString("name"));
                              child.setParent_id(c_obj.getString("parent_id"));
                              child.setIs_free(c_obj.getInt("is_free"));
                              child.setIs_visible(c_obj.getInt("is_visible"));
                              // Each child gets the resource-wide access flag, so catalog rows can
                              // show locked or open state.
                              child.setHas_study(hasStudy);
                              child.setChildIndex(c_obj.getString("index"));
                              
                              /*按index有序插入*/
                              if(childList.size()!=0){
                          		 // Children are kept sorted by their numeric index: the new child
                          		 // goes after every child whose index is not larger. With indexes
                          		 // 1, 3, 5 and a new 4, num counts 1 and 3, so 4 lands at position
                          		 // 2; an equal index goes after the existing one. A non-numeric
                          		 // index throws NumberFormatException, which is not caught here.
                          		 int index = Integer.parseInt(c_obj.getString("index"));
                          		 int num = 0; 
                          		   for(int k=0;k<childList.size();k++){
                          			 int kIndex = Integer.parseInt(childList.get(k).getChildIndex());
                          			 if(index<kIndex){
                          				 break;
                          			 }
                          			   num++;
                          		   }
                        		  childList.add(num, child);
                        	   }
                              else{
                        		  childList.add(child);    
                        	   }
                          	}
                          
                          
                          parent.setChildList(childList);
                          // Parents are inserted with the same ordering rule as children, so the
                          // whole catalog is ordered by index whatever order the server returns.
                          if(parentCatalogData.size()!=0){
                     		 int index = Integer.parseInt(p_obj.getString("index"));
                     		 int num = 0;
                     		   for(int k=0;k<parentCatalogData.size();k++){
                     			 int kIndex = Integer.parseInt(parentCatalogData.get(k).getIndex());
                     			 if(index<kIndex){
                     				 break;
                     			 }
                     			   num++;
                     		   }
                    		  parentCatalogData.add(num, parent);
                    	   }
                          else{
                        	  parentCatalogData.add(parent);    
                    	   }
                      	}
              		// Only program or class catalogs whose program type is not 0 are grouped under
              		// super nodes; a class passes -1, so it is always grouped, and a flat course
              		// or single-course program takes the else branch.
              		if(type!=0&&program_type!=0){
                      	if(type==1){
                      		/*按课程id把章节归入对应的父节点*/
                     		for(int i = 0;i<superTreeNodes.size();i++){
                     			// Each super node collects the parent chapters whose course_id
                     			// equals the node id, in catalog order; a chapter matching no node
                     			// is left out of the grouped view.
                     			List<ChapterParentModel> list = new ArrayList<ChapterParentModel>();
                     			for(int j=0;j<parentCatalogData.size();j++){
                     				String id = superTreeNodes.get(i).getId();
                     				String course_id = parentCatalogData.get(j).getCourse_id();
                        			if(id.equals(course_id)){
                        			list.add(parentCatalogData.get(j));
                         		  }
                         		   }
                 			  
                     			superTreeNodes.get(i).setChapParentList(list);
                     		   }
                    		  
                    		  /*将该以父类列表绑定在总的父类列表里面*/
                    		  
                    		  SuperCatalogAdapter sca = new SuperCatalogAdapter(mContext,superTreeNodes,handler,childClickListener);
                    		  // The grouped view replaces the list adapter with a
                    		  // SuperCatalogAdapter that gets the same handler and child click
                    		  // listener, so downloads and taps take the same paths as in the flat
                    		  // view.
                    		  catalogListView.setAdapter(sca);
                    		  
                    	   }else if(type==2){
                    		   for(int i = 0;i<superTreeNodes.size();i++){
                       			List<ChapterParentModel> list = new ArrayList<ChapterParentModel>();
                       			for(int j=0;j<parentCatalogData.size();j++){
                       				String id = superTreeNodes.get(i).getId();
                       				String course_id = parentCatalogData.get(j).getCourse_id();
                          			if(id.equals(course_id)){
                          			list.add(parentCatalogData.get(j));
                           		  }
                           		   }
                   			  
                       			superTreeNodes.get(i).setChapParentList(list);
                       		   }
                      		  
                      		  /*将该以父类列表绑定在总的父类列表里面*/
                      		  
                      		  SuperCatalogAdapter sca = new SuperCatalogAdapter(mContext,superTreeNodes,handler,childClickListener);
                      		  catalogListView.setAdapter(sca);
                    	   }
                      	}else{
                      		// The flat view reuses catalogAdapter on the refilled list and expands
                      		// every group so all children show at once.
                      		catalogAdapter.notifyDataSetChanged();
                            for(int i = 0;i<parentCatalogData.size();i++){
                            	catalogListView.expandGroup(i);
                            }
                      	}
                      
                      }else{
                          Helper.showToast(mContext, response.getString("returnmessage"));
                      }
                  
               } catch (JSONException e) {
                   e.printStackTrace();
                   Helper.showToast(mContext, "解析Json异常");
               }
           }
        
           
       
           @Override
           public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
           viewLoading.showFailure();
               Helper.showToast(mContext, "获取目录数据失败！");
           }
       });
}
/**
 * 获取评论列表
 */
private void get_comment_list(){
	final ApiUtil.ApiRequestParams req2 = new ApiUtil.ApiRequestParams(ApiCodeEnum.COMMENT_LIST);
	// Comments are requested with type 2 and the resource id as both target and owner, page 1 with
	// a limit of 100, so at most 100 comments are shown.
	req2.put("type", 2);
	req2.put("target_id",currentCourse.getResource_id());
	req2.put("owner_id", currentCourse.getResource_id());
	req2.put("page", 1);
	req2.put("limit", 100);
	ApiUtil.get(req2, new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Logger.i("commentcommemntlllll",response.toString());
			viewLoading.hideLoading();
			try {
				if (response.getString("returncode")
						.equals("000000")) {
					List<CommentUserModel> userComment= JSON.parseArray(response.getJSONArray("record").toString(),CommentUserModel.class);
				        // Each comment's reply_list object is parsed from the same array position,
				        // so the comment list and the raw array must stay in the same order.
				        for(int i =0;i<userComment.size();i++)
				         {
				        	 //获取".reply_list"
				        	 ReplyListModel rlm = JSON.parseObject(response.getJSONArray("record").getJSONObject(i).getJSONObject("reply_list").toString(),ReplyListModel.class);
				        	 userComment.get(i).setReplyListModel(rlm);
				        	 userComment.get(i).setCourse_name(currentCourse.getName());
				         }
					// With no comments the profile request is skipped and the adapter keeps its
					// previous rows.
					if(userComment.size()>0){
						get_userinfo_list(userComment);
					}
				} else {
					Helper.showToast(mContext,
							response.getString("returnmessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.showToast(mContext, "解析Json异常");
			}
		}
		 @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
             viewLoading.showFailure();
             Helper.showToast(mContext, "获取目录数据失败！");
         }
		
	});
}
/**
 * 获取评论者的用户信息（头像、名字等）并合并到评论列表
 * @param userComment
 */
private void get_userinfo_list(final List<CommentUserModel> userComment) {
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_INFO_LIST);
	// Builds a JSON array of quoted creator ids by hand: ids a and b give ["a","b"], and one id
	// gives ["a"].
	String str = "[";
	for(int i =0;i<userComment.size();i++){
		str+="\"";
		str+=userComment.get(i).getCreator_id();
		str+="\"";
		if(i!=userComment.size()-1)
			str+=",";
	}
	str+="]";
	req.put("id_list", str);
	ApiUtil.get(req, new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
            Logger.i("commentlist",response.toString());
            viewLoading.hideLoading();
            try {
                if(response.getString("returncode").equals("000000")){
                    String user_str = response.getJSONArray("record").toString();
                    List<CommentUserModel> userComm= JSON.parseArray(user_str,CommentUserModel.class);
                    // Every comment whose creator id matches a returned profile takes that
                    // profile's email, image and names; a comment with no match keeps its own
                    // fields.
                    for(CommentUserModel u2:userComment){
                    	for(CommentUserModel u1:userComm){
                    		if(u1.get_id().equals(u2.getCreator_id())){
                    			u2.setEmail(u1.getEmail());
                    			u2.set_id(u1.get_id());
                    			u2.setImage(u1.getImage());
                    			u2.setLogin_name(u1.getLogin_name());
                    			u2.setReal_name(u1.getReal_name());
                    		}
                    	}
                    }
                    // The merged comments become the adapter's data, replacing the old list.
                    commentAdapter.setDataList(userComment);
                }else{
                    Helper.showToast(mContext, response.getString("returnmessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.showToast(mContext, "解析Json异常");
            }			
		}
		  @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
              viewLoading.showFailure();
              Helper.showToast(mContext, "获取目录数据失败！");
          }
			
		
	});
	
}
/**
 * Fetches every media record of a chapter and sorts them into courseware, web and video lists,
 * keeping record ids for reports apart from the resource ids used to fetch URLs; isDownload
 * chooses between playing and queueing downloads.
 */
private void getVideoId(final ChapChildModel childModel, final boolean isDownload) {
	viewLoading.showLoading();
    final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COURSE_VIDEO_ID);
    req.put("chapter_id", childModel.getChapter_id());
    req.put("resource_type", 0);
    ApiUtil.get(req, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.i(TAG,response.toString());
            try {
                if(response.getString("returncode").equals("000000")){
                	// An empty record list only shows a toast, and the loading view is hidden
                	// after the branch.
                	if (response.getJSONArray("record").length()!=0) {
                		JSONArray ja = response.getJSONArray("record");
                		final List<String> videoIds = new ArrayList<String>();/*这个用于播放视频*/
                		final List<String> video_ids = new ArrayList<String>();
                		final List<String> webUrls = new ArrayList<String>();
                		final List<String> web_ids = new ArrayList<String>();
                		final List<String> videoTypes = new ArrayList<String>();
                		final List<String> videoTypeIds = new ArrayList<String>();
                		final List<String> v_t_ids = new ArrayList<String>();
                		/*判断当前的视频是课件、网页还是视频*/
                		for(int i = 0;i<ja.length();i++){
                		
                			// A video_type other than courseware or web is treated as a video, so
                			// each record lands in exactly one group.
                			String video_type = ja.getJSONObject(i).getString("video_type");
                			if(video_type.equals("courseware")){
                				String web_url = ja.getJSONObject(i).getString("web_url");
                				videoTypes.add(web_url);
                				String video_id = ja.getJSONObject(i).getString("resource_id");
                				videoTypeIds.add(video_id);
                				String v_t_id = ja.getJSONObject(i).getString("id");//课件的id
                				v_t_ids.add(v_t_id);
                			}else if(video_type.equals("web")){
                				String web_url = ja.getJSONObject(i).getString("web_url");
                				String web_id = ja.getJSONObject(i).getString("id");
                				webUrls.add(web_url);
                				web_ids.add(web_id);
                			}
                			else{
            					String video_id = ja.getJSONObject(i).getString("resource_id");
            					String v_id = ja.getJSONObject(i).getString("id");//视频的id
            					videoIds.add(video_id);
            					video_ids.add(v_id);
            				}
                		}
                		
                		// When records of more than one kind come back, only the first record is
                		// kept, so its kind decides what plays: a web record followed by a video
                		// plays only the web page.
                		if((webUrls.size()!=0&&videoIds.size()!=0)||(webUrls.size()!=0&&videoTypes.size()!=0)
                				||(videoTypes.size()!=0&&videoIds.size()!=0)||(videoTypes.size()!=0&&videoIds.size()!=0&&webUrls.size()!=0)){
                                /*混合了多种类型时只取第一条*/
                			String video_type = ja.getJSONObject(0).getString("video_type");
                			webUrls.clear();
                			videoIds.clear();
                			videoTypes.clear();
                			videoTypeIds.clear();
                			web_ids.clear();
                			video_ids.clear();
                			v_t_ids.clear();
                			if(video_type.equals("courseware")){
                				String web_url = ja.getJSONObject(0).getString("web_url");
                				videoTypes.add(web_url);
                				String video_id = ja.getJSONObject(0).getString("resource_id");
                				videoTypeIds.add(video_id);
                				String v_t_id = ja.getJSONObject(0).getString("id");//课件的id
                				v_t_ids.add(v_t_id);
                			}else if(video_type.equals("web")){
                				String web_url = ja.getJSONObject(0).getString("web_url");
                				String web_id = ja.getJSONObject(0).getString("id");
                				webUrls.add(web_url);
                				web_ids.add(web_id);
                			}
                			else{
            					String video_id = ja.getJSONObject(0).getString("resource_id");
            					videoIds.add(video_id);
            					String v_id = ja.getJSONObject(0).getString("id");//视频的id
            					video_ids.add(v_id);
            				}
                		}
                		
                		// Each pick-list label is the chapter name plus a 1-based number, for
                		// example Intro1 and Intro2 for two videos of a chapter named Intro.
                		String[] videoNum = new String[videoIds.size()];
                		/*为视频编号一二三四*/
                		  for(int i = 0;i<videoNum.length;i++){
                		   	videoNum[i]= childModel.getChapterName()+(i+1);
                		  } 
                		  String[] webUrlNum = new String[webUrls.size()];
                  		/*为视频编号一二三四*/
                  		  for(int i = 0;i<webUrlNum.length;i++){
                  			webUrlNum[i]= childModel.getChapterName()+(i+1);
                  		  }
                  		  String[] videoTypeNum = new String[videoTypes.size()];
                    		/*为视频编号一二三四*/
                    		  for(int i = 0;i<videoTypeNum.length;i++){
                    			videoTypeNum[i]= childModel.getChapterName()+(i+1);
                    		  } 

	                    // Courseware is checked first, then web, then video, though after the
	                    // mixed-kind trim only one list can be non-empty.
	                    if(videoTypes.size()!=0){
	                    	if(!isDownload){
	                    		if(videoTypes.size()>1){
		                    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		               		    builder.setItems(videoTypeNum, new DialogInterface.OnClickListener() {  
		                               
		               		        @Override  
		               		        public void onClick(DialogInterface dialog, int which) {  
		               		        	// Picking an entry shows the web player and stops the
		               		        	// native one before the courseware URL is fetched; the
		               		        	// report id is the courseware record's id, not its
		               		        	// resource id.
		               		        	webViewPlayer.setVisibility(View.VISIBLE);
		               				  	 videoPlayer.stop_playing();/*结束播放*/
		               		        	 videoPlayer.setVisibility(View.GONE);
		               		        	 getCourseWareUrl(videoTypeIds.get(which));
		               		      	 videoModel.setVideo_id(v_t_ids.get(which));
		               		         }
		               		     });  
		               		     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		               		        
		               		        @Override  
		               		        public void onClick(DialogInterface dialog, int which) {  
		               		        }  
		               		     });  
		               		     builder.create().show();
					    	}
	                		/*播放一个视频*/	else{
	                			 webViewPlayer.setVisibility(View.VISIBLE);
	                			 videoPlayer.stop_playing();/*结束播放*/
			               		 videoPlayer.setVisibility(View.GONE);
					           	 getCourseWareUrl(videoTypeIds.get(0));
					        	 videoModel.setVideo_id(v_t_ids.get(0));
							}
	                    	}else{
	                    		// Courseware and web entries cannot be downloaded; only the video
	                    		// branch supports download.
	                    		Helper.showToast(mContext, "该类型视频无法下载");
	                        }
	                    }else if(webUrls.size()!=0){/*如果该视频只有webUrl那么执行下面的代码*/
	                      	if(!isDownload){
	                    		if(webUrls.size()>1){
		                    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		               		    builder.setItems(webUrlNum, new DialogInterface.OnClickListener() {  
		                               
		               		        @Override  
		               		        public void onClick(DialogInterface dialog, int which) {  
		               		        	 webViewPlayer.setVisibility(View.VISIBLE);
		               				  	 videoPlayer.stop_playing();/*结束播放*/
		               		        	 videoPlayer.setVisibility(View.GONE);
		               		      	 	 // A web entry already carries its URL, so it loads
		               		      	 	 // straight into the web player with no redirect request.
		               		      	 	 webViewPlayer.setUrl(webUrls.get(which));
		               		      	 videoModel.setVideo_id(web_ids.get(which));
		               		         }
		               		     });  
		               		     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		               		        
		               		        @Override  
		               		        public void onClick(DialogInterface dialog, int which) {  
		               		            
		               		        }  
		               		     });  
		               		     builder.create().show();
					    	}
	                		/*播放一个视频*/	else{
			               		 webViewPlayer.setVisibility(View.VISIBLE);
			               		 videoPlayer.stop_playing();/*结束播放*/
			               		 videoPlayer.setVisibility(View.GONE);
					           	 webViewPlayer.setUrl(webUrls.get(0));
					        	 videoModel.setVideo_id(web_ids.get(0));
							}
	                    	}else{
	                    		Helper.showToast(mContext, "该类型视频无法下载");
	                        }
                 }else if(videoIds.size()!=0){
                	 // For playback, one video plays directly and several show a pick list; the
                	 // chosen video's record id becomes the report's video id.
                	 if(!isDownload){
	                    if(videoIds.size()>1){
		                    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		                    builder.setItems(videoNum, new DialogInterface.OnClickListener() {  
		                               
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
		                        	 // Video playback hides the web player and shows the native
		                        	 // one; getCourseUrl then hands videoModel with the URL to the
		                        	 // player.
		                        	 webViewPlayer.setVisibility(View.GONE);
		                        	 videoPlayer.setVisibility(View.VISIBLE);
		                             getCourseUrl(videoIds.get(which),false,isDownload,childModel);
		                             videoModel.setVideo_id(video_ids.get(which));
		                         }
		                     });  
		                     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                        
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which) {  
		                        }  
		                     });  
		                     builder.create().show();
					}
	                		/*播放一个视频*/	else{
				           	 webViewPlayer.setVisibility(View.GONE);
				        	 videoPlayer.setVisibility(View.VISIBLE);
				           	 getCourseUrl(videoIds.get(0),false,isDownload,childModel);
				        	 videoModel.setVideo_id(video_ids.get(0));
				             
							}
                	 }else{
                		 /*添加多个下载*/
                		   for(String id: videoIds){
                               // One copy of the chapter model is made per video id, so each
                               // download gets its own id, URL and file fields when getCourseUrl
                               // fills them in.
                               ChapChildModel chapChild = new ChapChildModel();
                               
                               chapChild.setArchive_count(childModel.getArchive_count());
                               chapChild.setAutoRename(childModel.isAutoRename());
                               chapChild.setAutoResume(childModel.isAutoResume());
                               chapChild.setChapter_id(childModel.getChapter_id());
                               chapChild.setChapterName(childModel.getChapterName());
                               chapChild.setChildIndex(childModel.getChildIndex());
                               chapChild.setCreator_id(childModel.getCreator_id());
                               chapChild.setDownloadState(childModel.getDownloadState());
                               chapChild.setDownloadUrl(childModel.getDownloadUrl());
                               chapChild.setFileLength(childModel.getFileLength());
                               
                               chapChild.setFileName(childModel.getFileName());
                               chapChild.setFileSavePath(childModel.getFileSavePath());
                               chapChild.setHandler(childModel.getHandler());
                               chapChild.setHas_study(childModel.isHas_study());
                               chapChild.setId(childModel.getId());
                               chapChild.setIs_free(childModel.getIs_free());
                               chapChild.setIs_visible(childModel.getIs_visible());
                               chapChild.setLec_image(childModel.getLec_image());
                               chapChild.setLec_name(childModel.getLec_name());
                               chapChild.setParent_id(childModel.getParent_id());
                               chapChild.setParentIndex(childModel.getParentIndex());
                               chapChild.setParentName(childModel.getParentName());
                               chapChild.setProgress(childModel.getProgress());
                               chapChild.setSelected(childModel.isSelected());
                               chapChild.setState(childModel.getState());
                               chapChild.setTarget_id(childModel.getTarget_id());
                               chapChild.setTarget_type(childModel.getTarget_type());
                               chapChild.setUserId(childModel.getUserId());
                               chapChild.setVideo_count(childModel.getVideo_count());
                               chapChild.setVideo_time_length(childModel.getVideo_time_length());
                                // Every video of the chapter is queued for download, each through
                                // its own redirect request.
                                getCourseUrl(id,false,isDownload,chapChild);
                            }
                	 }
                     }
                	}else{
                		Helper.showToast(mContext, "暂无视频");
                	}
                }else{
                    Helper.showToast(mContext, response.getString("returnmessage"));
                }
                viewLoading.hideLoading();
            } catch (JSONException e) {
                e.printStackTrace();
                Helper.showToast(mContext, "解析Json异常");
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            viewLoading.showFailure();
            Helper.showToast(mContext, "获取目录数据失败！");
        }
    });
}

/**
 * Turns a resource id into a playable URL through the redirect API; isPreview plays the course
 * preview without autoplay, otherwise the URL either autoplays with videoModel or fills childModel
 * for a download.
 */
private void getCourseUrl(final String video_id,final boolean isPreview,final boolean isDownload,final ChapChildModel childModel){
    final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.RESOURCE_REDIRECT);
    req.put("resource_id", video_id);
    viewLoading.showLoading();
    ApiUtil.post(req, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Logger.i(TAG,response.toString());
            viewLoading.hideLoading();
            
            try {
                // Success needs a "success" result and a non-empty data array; the first data
                // entry's view_mp4 and _id are used.
                if(response.getString("result").equals("success")&&response.getJSONArray("data").length()!=0){
	                    String url1 = response.getJSONArray("data").getJSONObject(0).getString("view_mp4");
	                    // The URL is passed through VideoUrlEncript before any use, for playback
	                    // or download alike.
	                    String url = VideoUrlEncript.UrlEncription(url1);
	                    String id = response.getJSONArray("data").getJSONObject(0).getString("_id");
	                    if(!isPreview){
	                        if(!isDownload){
	                            // Lesson playback autoplays with the shared videoModel, so the
	                            // reports built from player messages carry this chapter's ids.
	                            videoPlayer.setPreview(isPreview);
	                            videoPlayer.setAutoPlay(true);
	                            videoModel.setVideoUrl(url);
	                            videoPlayer.setVideoData(videoModel);
	                        }else{
                                 // Download needs a logged-in user (getCurrentUser) and a
                                 // downloadManager, which is fetched here because the user may
                                 // have logged in after onCreate.
                                 if(url==null)
	                            Helper.showToast(mContext,"暂无视频");
	                            else{
	                            	 Helper.showToast(mContext,"开始下载");
	                                // The row recorded by handler message 1 switches to the
	                                // caching state before the download is queued.
	                                child_catalog_state. setStateImg(2);	
	                                child_video_time.setText("缓存中");
                	
	                                // The save path and file name are both derived from the URL by
	                                // DownloadHelper.
	                                String target = DownloadHelper.getTargetUrl(url);
	                                String name = DownloadHelper.getFileName(url);
	                                
	                                // The redirect record id becomes the download's id, and the
	                                // course image and name are stored with it for the download
	                                // list.
	                                childModel.setId(id);
	                                childModel.setDownloadUrl(url);                              
	                                childModel.setUserId(BaseApp.getInstance().getCurrentUser().getId());                              
	                                childModel.setFileName(name);
	                                childModel.setFileSavePath(target);
	                                childModel.setLec_image(CourseDetailActivity.this.currentCourse.getImage());
	                                childModel.setLec_name(CourseDetailActivity.this.currentCourse.getName());
	                                
	                               downloadManager = DownloadService.getDownloadManager(mContext);
	                               try{
	                                	downloadManager.addNewDownload(
	                                			childModel, 
	                                			true,
	                                			false,
	                                			null
	                                			);
	                               }catch(DbException e){
	                                	  // A database error while adding the download is only
	                                	  // logged; the row already shows the caching state.
	                                	  LogUtils.e(e.getMessage(), e);
	                                }
	                            }
	                     
	                    }
	                }else{
                        // A preview with an empty or null URL only shows a toast; a valid one is
                        // shown without autoplay in a fresh VideoModel, so preview playback never
                        // changes the chapter report model.
                        if(url!=null&&!url.isEmpty()){
                    	videoPlayer.setPreview(isPreview);
                        videoPlayer.setAutoPlay(false);
                        VideoModel videoInfo =new VideoModel();
                        videoInfo.setVideoUrl(url);
                        videoPlayer.setVideoData(videoInfo);                      
                        videoPlayer.setHidePreImage();  
                    }else{
                        Helper.showToast(mContext,"暂无预览视频");
                    }
	                }
                	}else {
                	Helper.showToast(mContext, response.getString("returnmessage"));
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewLoading.hideLoading();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Logger.i("onFailure-->statusCode", statusCode+"");
            viewLoading.hideLoading();
            if(errorResponse!=null){
                Logger.i(TAG, errorResponse.toString());
            }
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
        }
    });
}
/**
 * Courseware differs from video: the redirect record's url field is loaded into the web player as
 * is, with no URL encoding step and no loading view.
 */
private void getCourseWareUrl(String resoureId) {
    final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.RESOURCE_REDIRECT);
    req.put("resource_id", resoureId);
    ApiUtil.post(req, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Logger.i(TAG,response.toString());
            try {
                if(response.getString("result").equals("success")){
                	if(response.getJSONArray("data").length()!=0){
	                	String url = response.getJSONArray("data").getJSONObject(0).getString("url");
	                	webViewPlayer.setUrl(url);
                	}
                	else {
                    	Helper.showToast(mContext, "暂无视频");
                        }
                }else{
                	Helper.showToast(mContext, response.getString("returnmessage"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Logger.i("onFailure-->statusCode", statusCode+"");
            if(errorResponse!=null){
                Logger.i(TAG, errorResponse.toString());
            }
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
        }
    });
}
/**
 * 课程收藏
 * 修改标题栏收藏状态
 */

private void storeCourse()
{
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.STORE_COURSE);
	// The user id is sent as a one-element JSON array string, for example ["u1"].
	req.put("user_ids", "[\""+BaseApp.getInstance().getCurrentUser().getId()+"\"]");
	req.put("resource_id", course.getId());
	// The resource type is sent as the number 0, 1 or 2 matching its word or digit form; an
	// unknown type sends no resource_type.
	String resource_type=currentCourse.getResource_type();
	if(resource_type.equals("course")||resource_type.equals("0")){
		req.put("resource_type", 0);
	}else if(resource_type .equals("program")||resource_type.equals("1")){
		req.put("resource_type", 1);
	}else if(resource_type.equals("class")||resource_type.equals("2")){
		req.put("resource_type", 2);
	} 
	req.put("site_id", "54c9f19cd2302836d1a3a735");
	req.put("role", 0);
	
	ApiUtil.get(req, new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Logger.i(TAG,response.toString());
			
			try {
				if(response.getString("returncode").equals("000000")){
					// The favorite flag and icon change only when the server's record is true; a
					// false record leaves them as they were.
					if(response.getBoolean("record")){
						course.setIs_store(true);
						titleView.setCollectDrawable(true);
						Helper.showToast(mContext, "收藏成功");
						
					}else{
						Helper.showToast(mContext, "收藏失败！");
					}
				}else{
					Helper.showToast(mContext, response.getString("returnmessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.showToast(mContext, "解析Json异常");
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			Helper.showToast(mContext, "请检查网络");
		}
		
	});
	
}

/**
 * 取消课程收藏
 */
private void unStoreCourse() {
	// Needs a logged-in user; titleViewListener only calls it after checking the login.
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.UNSTORE_COURSE);
	req.put("resource_id", course.getId());
	req.put("user_id",BaseApp.getInstance().getCurrentUser().getId());
	req.put("role", 0);
	
	ApiUtil.get(req, new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Logger.i(TAG,response.toString());
			
			try {
				if(response.getString("returncode").equals("000000")){
					// Mirror of storeCourse: only a true record clears the flag and icon.
					if(response.getBoolean("record")){
						course.setIs_store(false);
						titleView.setCollectDrawable(false);
						Helper.showToast(mContext, "取消收藏成功");
						
					}else{
						Helper.showToast(mContext, "取消收藏失败！");
					}
				}else{
					Helper.showToast(mContext, response.getString("returnmessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Helper.showToast(mContext, "解析Json异常");
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			Helper.showToast(mContext, "请检查网络");
		}
		
	});
	
}
/**
 * 程序包内的单课列表
 */
private class SingleCourseAdapter extends BaseAdapter{
    


    /**
     * Rows of a single-course program, one per super node, each showing that sub-course's image.
     */
    private Context mContext;
    
    public List<ChapterSuperParentModel> dataList;

    public List<ChapterSuperParentModel> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list and redraws; the adapter holds the list it is given, here the same
     * superTreeNodes list.
     */
    public void setDataList(List<ChapterSuperParentModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    public SingleCourseAdapter(Context context,List<ChapterSuperParentModel> dataList){
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
    	// A null list counts as empty, so the adapter can be created before data arrives.
    	return dataList==null?0:dataList.size();
    }

    @Override
    public Object getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
        if(convertView==null){
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_single_course_gv, null);
        	holder = new Holder();
        	holder.coursePic = (ImageView) convertView.findViewById(R.id.single_course_pic);
        	convertView.setTag(holder);
        }else{
    		holder = (Holder) convertView.getTag();
    	}
        // The image id is turned into a URL by Helper and loaded with the list image options.
        String imgUrl = Helper.getImageUrl(dataList.get(position).getImage());
    	BaseApp.getInstance().getImageLoader().displayImage(imgUrl, holder.coursePic, BaseApp.getInstance().getOptions_list());
    	
        return convertView;
    }

    final class Holder{
    	ImageView coursePic;
    }
    
	 
}

/**
 * comment list
 */
private class CommentAdapter extends BaseAdapter{

    private Context mContext;
    
    public List<CommentUserModel> dataList;

    /**
     * The list is replaced as a whole, and notifyDataSetChanged redraws the rows.
     */
    public void setDataList(List<CommentUserModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public CommentAdapter(Context context,List<CommentUserModel> dataList){
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
    	return dataList==null?0:dataList.size();
    }

    @Override
    public Object getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
        if(convertView==null){
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment, null);
        	holder = new Holder();
        	holder.headPic = (ImageView) convertView.findViewById(R.id.item_head_pic);
        	holder.name = (TextView) convertView.findViewById(R.id.item_name);
        	holder.time = (TextView) convertView.findViewById(R.id.item_time);
        	holder.content = (TextView) convertView.findViewById(R.id.item_content);
        	holder.from = (TextView) convertView.findViewById(R.id.item_from);
        	holder.reply = (TextView) convertView.findViewById(R.id.item_reply);
        	convertView.setTag(holder);
        }else{
    		holder = (Holder) convertView.getTag();
    	}
        CommentUserModel comment = dataList.get(position);
        // The commenter image is loaded at its original size, not the list thumbnail size.
        String imgUrl = Helper.getOriginalImageUrl(comment.getImage());
    	BaseApp.getInstance().getImageLoader().displayImage(imgUrl, holder.headPic, BaseApp.getInstance().getOptions_list());
    	// The real name is shown when present, and the login name otherwise.
    	if(comment.getReal_name()!=null&&!comment.getReal_name().isEmpty()){
    		holder.name.setText(comment.getReal_name()); 
    	}else{
    		holder.name.setText(comment.getLogin_name()); 
    	}
        // A new formatter per row, in the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // add_time holds seconds since the epoch, so it is multiplied by 1000 to get milliseconds;
        // a non-numeric value throws NumberFormatException.
        long now = Long.parseLong(comment.getAdd_time())*1000L;  
        Calendar calendar = Calendar.getInstance();  
        calendar.setTimeInMillis(now);
        holder.time.setText(formatter.format(calendar.getTime()));
        holder.content.setText(""+comment.getContent());
        holder.from.setText("源自:"+comment.getCourse_name());
        // The first reply's content is rendered as HTML under each comment.
        CharSequence charSequence = Html.fromHtml(comment.getReplyListModel().getContent());
        holder.reply.setText(charSequence);
        return convertView;
    }

    final class Holder{
    	ImageView headPic;
    	TextView time,name,content,from,reply;
    }
}
/**
 * 课程描述列表
 */
private class CourseDescriptionAdapter extends BaseAdapter {
	
	private Context mContext;
	public List<TextDescriptionModel> list;
	
	/**
	 * Rows built by parseDescriptionAdapter, each with an optional title and HTML body.
	 */
	public CourseDescriptionAdapter(Context context,List<TextDescriptionModel> list){
		this.mContext=context;
		this.list=list;
		
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
	        if(convertView==null){
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.course_description, null);
	        	holder = new Holder();
	        	holder.title = (TextView) convertView.findViewById(R.id.title_content);
	        	holder.html = (TextView) convertView.findViewById(R.id.html_content);
	        	holder.image = (ImageView) convertView.findViewById(R.id.image_content);
	        	convertView.setTag(holder);
	        }else{
	    		holder = (Holder) convertView.getTag();
	    	}
	   
	        // An empty or null title hides the title view, which a recycled row may have shown
	        // before.
	        if(TextUtils.isEmpty(list.get(position).getTitle()))
	        {
	        	holder.title.setVisibility(View.GONE);
	        }else{
	        	holder.title.setVisibility(View.VISIBLE);
	        	holder.title.setText(list.get(position).getTitle()); 
	        		}
	        // Rows are split three ways: no HTML shows empty text, HTML without an img tag shows
	        // formatted text, and HTML with images shows text plus the first image.
	        if(list.get(position).getHtml()!=null){
	        	/*处理图片*/
	        	String htmlText = list.get(position).getHtml();
	        	if(!htmlText.contains("<img")){
	        		holder.html.setText(Html.fromHtml(htmlText));
	        		holder.image.setVisibility(View.GONE);
	        		holder.html.setVisibility(View.VISIBLE);
	        	}else{
	        		Log.e("", htmlText);
	        		// The image url is the src of the first img tag; the text around the images is
	        		// shown above the image when there is any.
	        		Matcher src = Pattern.compile("<img[^>]*?src=[\"']([^\"']*)").matcher(htmlText);
	        		String imageUrl = src.find() ? src.group(1) : "";
	        		// For "<p>Hi</p><img src='a.png'>" the image URL is a.png and the text is Hi;
	        		// with no src the image URL is empty.
	        		holder.html.setText(Html.fromHtml(htmlText.replaceAll("<img[^>]*>", "")));
	        		holder.image.setVisibility(View.VISIBLE);
	        		holder.html.setVisibility(TextUtils.getTrimmedLength(holder.html.getText()) > 0 ? View.VISIBLE : View.GONE);
	        		BaseApp.getInstance().getImageLoader().displayImage(imageUrl, holder.image, BaseApp.getInstance().getOptions_course_description());
	        	}
	        }else{
		        // Every branch sets visibility for both text and image, so a recycled row never
		        // keeps the state of a previous row.
		        holder.html.setText(""); 
		        holder.image.setVisibility(View.GONE);
        		holder.html.setVisibility(View.VISIBLE);
	        }
	    	
	        return convertView;
	}
final class Holder{
		TextView title;
		TextView html;
		ImageView image;
	}
	
}



/**
 * 单元练习列表
 */
private class UnitTestAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChapChildModel> dataList;

    /**
     * Each row is one chapter of chapchildList, and the row's button opens that chapter's quiz
     * list.
     */
    UnitTestAdapter(Context mContext,List<ChapChildModel> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    /**
     * This constructor leaves dataList null, so getCount needs the other constructor.
     */
    UnitTestAdapter(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the chapter model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_unittest_lv, null);

        }
        TextView tv1= (TextView) ViewHolder.get(convertView,R.id.tv_item_Utest_title);
        TextView tv2=(TextView) ViewHolder.get(convertView,R.id.tv_item_Utest_due);
        TextView tv3=(TextView) ViewHolder.get(convertView,R.id.tv_item_Utest_date);
        ImageButton ib=(ImageButton) ViewHolder.get(convertView,R.id.iv_item_Utest_practice);
        // The unit number is the 1-based position converted by Num2Cnum; the due-date label and
        // date are fixed text.
        tv1.setText("第"+Num2Cnum.convert2CN_Num(position+1)+"单元课后练习题");
        tv2.setText("截至日期：");
        tv3.setText("2016-02-15");
        
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	Intent intent = new Intent(CourseDetailActivity.this,UnitTestActivity.class);
            	Bundle bundle = new Bundle();
    			// The whole quiz list of the chapter at this row is passed, cast to Serializable.
    			bundle.putSerializable("quizlist",(Serializable)dataList.get(position).getQuiz_list());
    			intent.putExtras(bundle);
    			startActivity(intent);
            }
        });
        return convertView;
    }
}

/**
 * Tracks only down and up events to detect a long vertical swipe on the pages; moves are ignored.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	if(event.getAction()==MotionEvent.ACTION_DOWN){
		mDownY = event.getRawY();
	}else if(event.getAction()==MotionEvent.ACTION_UP){
		Log.i("action up------", "------up");
		// A swipe upward of more than 400 pixels hides the player, for example down at 900 and up
		// at 450; it only starts when the player is shown.
		if((mDownY - event.getRawY())>400){
			if(mVideoShowState){
				video_player_ly.startAnimation(animFadeOut);
				indicator.startAnimation(animFadeOut);
				pager.startAnimation(animFadeOut);
				}
		}
		else if(((mDownY - event.getRawY())<-400)){
			 // A swipe downward of more than 400 pixels shows the player again, only when it is
			 // hidden; animFadeIn2 has no listener, so the state flip comes from animFadeIn ending
			 // on the indicator and pager.
			 if(!mVideoShowState){
				 video_player_ly.startAnimation(animFadeIn2);
				 indicator.startAnimation(animFadeIn);
				 pager.startAnimation(animFadeIn);
				}
		}
		
	}
	// Returning false leaves the event to the view, so scrolling and taps keep working.
	return false;
}
/**
 * Each end callback flips mVideoShowState: going hidden removes the player and locks portrait,
 * going shown restores it and lets the screen rotate again.
 */
@Override
public void onAnimationEnd(Animation animation) {
	if(mVideoShowState){
		mVideoShowState = false;
		 video_player_ly.clearAnimation();
		 video_player_ly.setVisibility(View.GONE);
		 // Locking portrait while the player is hidden keeps a rotation from switching an
		 // invisible player to full screen.
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}else{
			mVideoShowState = true;
			video_player_ly.clearAnimation();
			video_player_ly.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
}

@Override
public void onAnimationRepeat(Animation animation) {
	
}

@Override
public void onAnimationStart(Animation animation) {
	
}


/**
 * 跳转到 确认订单界面
 * @param course
 */

public void jumpOrderConfirm(CourseModel course){
	    Intent intent = new Intent(mContext, OrderConfirmActivity.class);
		// With no history, the order screen leaves the back stack once the user navigates away
		// from it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.garlavel.changxue.activity.OrderConfirmActivity", course);
		intent.putExtras(bundle);
		startActivity(intent);
	}
/**
 * 设置底部栏是否显示
 * @param b
 */
public void setHomeBottomEnabled(boolean b) {
    // Toggles only the bar's visibility; the main layout margin is handled by bottomIsShow.
    if (b) {
    	courseBottom.setVisibility(View.VISIBLE);
    } else {
    	courseBottom.setVisibility(View.GONE);
    }
}
/**
 * Full screen hides the action bar and the bottom bar and sets the window's fullscreen flag.
 */
private void setFullScreen() {
    getActionBar().hide();
    setHomeBottomEnabled(false);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
}

private void quitFullScreen() {
    getActionBar().show();
    setHomeBottomEnabled(true);
    final WindowManager.LayoutParams attrs = getWindow().getAttributes();
    // Clears the fullscreen bit from the window attributes and also drops the no-limits layout
    // flag.
    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setAttributes(attrs);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
}

/**
 * Rotation to portrait restores the saved player height and the bottom bar for the access state;
 * rotation to landscape saves the height, fills the screen with the player and removes the bottom
 * margin.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ViewGroup.LayoutParams lp = video_player_ly.getLayoutParams();
    // The orientation is read from the resources rather than newConfig; both describe the new
    // configuration.
    int mCurrentOrientation = getResources().getConfiguration().orientation;
    if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
        quitFullScreen();
        lp.height = videoPlayerHeight;
        bottomIsShow();
    } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        setFullScreen();
        // The height is saved before it becomes MATCH_PARENT, so the next portrait switch can
        // restore it.
        videoPlayerHeight = lp.height;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        courseBottom.setVisibility(View.GONE);
        // In landscape the margin is zeroed whatever the access state, so no space is left for the
        // bottom bar.
        lp1.setMargins(0, 0, 0, 0);
        courseMainLayout.setLayoutParams(lp1);
    }
    video_player_ly.setLayoutParams(lp);
}

@Override
public void GoNextPlay() {
}  

/**
 * Called by the player through OnPositionListener to play the course preview; it needs the detail
 * record, because the preview resource id comes from course.
 */
@Override
public void play() {
	String preUrl = course.getPreview();
	if(preUrl==null||preUrl.isEmpty()){
		 	videoPlayer.setPreview(false);
            Helper.showToast(mContext,"暂无预览视频");
    }else{
    	 // Preview mode plays without autoplay and with its own VideoModel, so no lesson report is
    	 // built from it.
    	 getCourseUrl(preUrl,true,false,null);
	HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("xb_name", currentCourse.getName());
	Dplus.track("点击“视频预览”", property );
	
    	}
}
/**
 * Requests the quiz chapters of a chapter and builds one group label and one child list per
 * chapter for the unit test list.
 */
public List<ChapChildModel> getChapterList(String chapterId) {
	final ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.CHAPTER_QUIZ_LIST);
	req.put("target_id", chapterId);
	req.put("target_type", 0);
	req.put("quiz_type", 1);

	// 执行请求
	ApiUtil.get(req, new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("chapterquizelist--", response.toString());
			try {
				if (response.getString("returncode").equals("000000")) {
					// The record is parsed into chapchildList; UnitTestAdapter and
					// quizChildClickListener read it by position.
					chapchildList = JSON.parseArray(response.getString("record"),ChapChildModel.class);
		            
				       //新建适配器；
					  expdb_chapter_lv.setAdapter(new UnitTestExp_listviewAdapter(mContext, group, child));
					  //第一个参数是context，第二个是组列表，第三个是子项列表
					  unitTestAdapter=new UnitTestAdapter(mContext,chapchildList);
					    // Groups are labelled with the 1-based chapter number through Num2Cnum,
					    // and each child list has one numbered practice entry per quiz in that
					    // chapter.
					    for(int i=0;i<chapchildList.size();i++){
					        group.add("第"+Num2Cnum.convert2CN_Num(i+1)+"单元课后练习题");
					        List<String> childitem=new ArrayList<String>();
					        for(int j=0;j<chapchildList.get(i).getQuiz_list().size();j++){
					            childitem.add("练习"+(j+1));
					        }
				            child.add( childitem);
					    }
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	});
	// The request is async, so this returns the list as the field holds it when the call returns;
	// the response fills the field later.
	return chapchildList;
}

}
