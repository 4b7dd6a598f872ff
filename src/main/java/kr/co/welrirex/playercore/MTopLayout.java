/*
 * Hosts a GL surface that renders the content driven by CoreLib, and lays Android views over it:
 * images, web views, single-line edit texts, a camera preview and two letterbox bars. Each frame,
 * update1 reads a SupportInfo snapshot from CoreLib and acts on its flags, such as camera, URL,
 * vibration, page and share callbacks. It then drains broadcast messages, redraws the GL view,
 * applies queued overlay operations and moves the overlays into content coordinates. update2 then
 * captures the screen if asked, swaps buffers and sizes the letterbox bars. Content and display
 * sizes and the overlay map are static, so static helpers such as positionView can read them. The
 * host constructs the layout with an Activity, calls startContent, and forwards onResume, onPause,
 * onDestroy and touch events; touches reach CoreLib relative to the GL view's top-left corner.
 */
package kr.co.welrirex.playercore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.os.ViewLayout;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places every child absolutely, from the x and y of MTopLayout.LayoutParams, so a child's
 * position changes only through its layout params and the next layout pass.
 */
@SuppressLint("NewApi")
public class MTopLayout extends ViewGroup
{
	/**
	 * Receives, one at a time, each message drained from BroadcastMessageQueue during update1.
	 */
	public interface OnMessageListener
	{
		void onMessage(String message);
	}

	/**
	 * Receives the content's app launch string unchanged whenever the showAppLaunchUrl flag is
	 * set.
	 */
	public interface OnLaunchAppListener {
		void onLaunchApp(String url);
	}

	/**
	 * In this class it is fired only by setOnEndMergeRecord, with the type "__record" and the
	 * record file path as value.
	 */
	public interface OnEventListener {
		void onEvent(String type, String value);
	}

	/**
	 * Called only when the content reports a page name that differs from the last one seen.
	 */
	public interface OnPageChangedListener {
		void onPageChanged(String msg);
	}
	/**
	 * Called on every frame whose SupportInfo has isshareMsg set, with the message and its type.
	 */
	public interface OnshareMsgListener {
		void onshareMsg(String msg, int msgType);
	}

	/**
	 * Enables D-pad navigation: on each scene change update1 builds clickEventList, and
	 * remoteControl walks it. Only the third constructor sets it.
	 */
	boolean useRemoteControl = false;
	private static final String TAG = "MTopLayout";
	private static final boolean bringGlViewToFront = false;

	protected OnMessageListener mOnMessageListener;
	protected OnLaunchAppListener mOnLaunchAppListener;
	protected OnEventListener mOnEventListener;

	/**
	 * Static, so the listener set through any instance is the one every instance calls.
	 */
	protected static OnPageChangedListener mOnPageChangedListener;
	protected static OnshareMsgListener mOnshareMsgListener;

	// Layer Info
	private static double mContentWidth = 0, mContentHeight = 0;
	/**
	 * Display size is the whole layout; content size is the GL area inside it, smaller on one axis
	 * when aspect ratio is preserved. positionGlView writes all four, and the overlay code centres
	 * views with (display - content) / 2.
	 */
	private static double mDisplayWidth = 0, mDisplayHeight = 0;

	/**
	 * Content size taken from ContentInfo; positionGlView uses their ratio to letterbox.
	 */
	double mOrigContentWidth;
	double mOrigContentHeight;

	private CameraPreview mPreview = null;
	Camera mCamera = null;

	int defaultCameraId;
	int numberOfCameras;
	/**
	 * Index of the open camera; switchCameraFrontBehind steps it modulo numberOfCameras.
	 */
	int cameraCurrentlyLocked;

	/**
	 * Either 0 (tracking on) or 250 (off); isTrackVideos reads only whether it is 0.
	 */
	private int vidStationaryDelay = 0;


	/**
	 * When false, positionAppObjects makes every app object invisible whatever its own visible
	 * flag says.
	 */
	static boolean mShowAppLayer = true;
	/**
	 * True from init until onDestroy; touches outside that span are not handled.
	 */
	private boolean mIsRunning = false;

	////////////////////////////////////////////
	//	sceneChange Info
	////////////////////////////////////////////
	ArrayList<ClickObject> clickEventList = new ArrayList<ClickObject>();
	/**
	 * Index in clickEventList of the button currently pressed; reset to 0 whenever a scene change
	 * rebuilds the list.
	 */
	int clickCursor = 0;



	// 콘텐츠 녹화 및 머지 녹화 위한 경로 설정
	public String recordRootPath = null;

	/**
	 * Result of mGlView.update in update1; update2 swaps buffers only when it is true, so a swap
	 * always follows a draw of the same frame.
	 */
	boolean mGlRedraw = false;
	/**
	 * When true, onLayout requests sensor orientation instead of the content's own orientation.
	 */
	static boolean mRotatableVideo = false;
	/**
	 * Set by notifyOrientationChanged and cleared by the next onLayout, which repositions the GL
	 * view once for the change.
	 */
	static boolean mOrientationChanged = false;

	static final long mAppObjectsChangedReportDuration = 1000; // millis
	boolean mAppObjectsChanged = false;
	/**
	 * Time of the last frame in which app objects changed, or 0. While non-zero, dispatchDraw runs
	 * update1 and update2 itself; update1 resets it to 0 once more than
	 * mAppObjectsChangedReportDuration passes with no change.
	 */
	long mAppObjectsChangedTime = 0;
	/**
	 * Reused object that CoreLib.checkSupportInfo fills at the start of every update1.
	 */
	private SupportInfo mSupportInfo = new SupportInfo();
	long mStationaryStartTime = -1;
	/**
	 * Letterbox bars. They are created when the GL surface is created, so they stay null until
	 * then, and handleAppObjects raises them above new overlays.
	 */
	MImageView mAspectBar1, mAspectBar2;
	public static long FPS = 30;
	/**
	 * Frame interval in whole milliseconds: 1000 / 30 = 33 by integer division. init recomputes
	 * it, so a changed FPS applies to instances created afterwards.
	 */
	long _LIMIT_FPS = 1000 / FPS;

	int mFpsFrames = 0;
	/**
	 * Frame counter window for doFps; -1 means no window started yet.
	 */
	long mFpsStartTime = -1;

	/**
	 * One-shot request set by the photoSave flag while no camera is open. It is consumed in
	 * update2, after update1 has drawn the frame and before buffers are swapped.
	 */
	boolean _doScreenCapture = false;


	// Limits update() to FPS frames per second
	boolean useFpsLimit = true;

	long _nowMilli = 0;
	long _deltaMilli = 0;
	/**
	 * Timestamps for the frame limiter in update(); _lastMilli of 0 or less means no frame has run
	 * yet.
	 */
	long _lastMilli = 0;

	boolean mForceVideoStop = false;

	/**
	 * Clip rectangle per child, applied in dispatchDraw. positionAppObjects adds entries, and they
	 * are removed when their app object is destroyed.
	 */
	HashMap<View, Rect> mViewClipRegions = new HashMap<View, Rect>();

	/**
	 * Edit texts keyed by their CoreLib object id; hidden ones are kept and reshown instead of
	 * recreated.
	 */
	HashMap<Long, EditText> mTextEditObjects = new HashMap<Long, EditText>();
	/**
	 * Id of the edit text shown most recently, which the next show, Done or complete hides.
	 */
	Long preEditText = (long) 0;


	/**
	 * Set from SupportInfo; when true positionGlView keeps the content ratio and update2 fills the
	 * leftover space with the bars.
	 */
	boolean mPreserveAspectRatio = false;

	/**
	 * Last reported position per pointer id. Entries are added on down, removed on up, and moves
	 * are forwarded only for ids present here.
	 */
	private HashMap<Integer, MTopLayout.Point2D> mEventPrevCoords = new HashMap<Integer, MTopLayout.Point2D>();
	/**
	 * Scratch point reused for every touch; it is copied into a new Point2D before being stored in
	 * mEventPrevCoords.
	 */
	Point2D mEventPt = new Point2D();


	private MGLSurfaceView mGlView;


	private static String pageName = "";
	/**
	 * Last share message and type received from the content, kept statically.
	 */
	private static String shareMsg = "";
	private static int shareMsgtype = -1;

	/**
	 * Set by init from the screen size class and read through getDpiScale.
	 */
	public static float mDpiScale = 1.0f;

	/**
	 * Layout params with an absolute pixel position inside this layout; positionView rewrites all
	 * four values.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public int x;
		public int y;

		public LayoutParams(int width, int height, int x, int y)
		{
			super(width, height);
			this.x = x;
			this.y = y;
		}

		/**
		 * Copies width and height only; x and y stay 0.
		 */
		public LayoutParams(ViewGroup.LayoutParams other)
		{
			super(other);
		}
	}

	/**
	 * Every constructor casts the context to Activity, so this layout must be created with an
	 * Activity context or the cast throws ClassCastException.
	 */
	public MTopLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init((Activity) context);
	}

	public MTopLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init((Activity) context);
	}

	/**
	 * The only constructor that can enable remote control.
	 */
	public MTopLayout(Context context, boolean useRemoteControl)
	{
		super(context);
		this.useRemoteControl = useRemoteControl;
		init((Activity) context);
	}

	/**
	 * Starts without the permission flow used for screen captures.
	 */
	public void startContent(String documentRootDir, boolean useAssetFolder, String recordRootPath)
	{
		startContent(documentRootDir, useAssetFolder, false, recordRootPath);
	}

	/**
	 * Starts with no record path and without the permission flow.
	 */
	public void startContent(String documentRootDir, boolean useAssetFolder)
	{
		startContent(documentRootDir, useAssetFolder, false, null);
	}

	/**
	 * Loads "document.st" from the chosen root. With useAssetFolder the app's files directory is
	 * used and documentRootDir is ignored; otherwise a root "/a/b" gives "/a/b/document.st".
	 */
	public void startContent(String documentRootDir, boolean useAssetFolder, boolean useTedPermission, String recordRootPath)
	{

		this.recordRootPath = recordRootPath;
		this.useTedPermission = useTedPermission;

		// Passed on even when null, as the two-argument overload does.
		AudioManager.setMergeRecordRootPath(recordRootPath);

		String filename = "document.st";
		String documentRoot = "";

		if (useAssetFolder)
			documentRoot = mActivity.getFilesDir().getAbsolutePath();
		else
			documentRoot = documentRootDir;

		String resourcePath = documentRoot + "/" + filename;

		// The content directory is set before the GL view starts, because image app objects and
		// text features are later read relative to it.
		this.setContentDir(documentRoot);

		mGlView.startContent(resourcePath);

		VideoManager.hideVideoPlayer();
	}

	/**
	 * The merge record path is kept by AudioManager, not by this layout.
	 */
	public String getRecordFilePath()
	{
		return AudioManager.getMergeRecordFilePath();
	}

	// 머지녹화 종료 후 결과를 알려주기 위한 이벤트 전달 메소드
	public void setOnEndMergeRecord(String recordFilePath)
	{
		// Nothing is reported when no event listener is set.
		if(mOnEventListener != null)
		{
			mOnEventListener.onEvent("__record", recordFilePath);
		}
	}

	/**
	 * Order matters: mActivity is set first because AudioManager.init, the GL view and
	 * VideoManager all use it.
	 */
	final private void init(Activity activity)
	{
		mActivity = activity;

		_LIMIT_FPS = 1000 / FPS;
		AudioManager.init(mActivity, this);

		setWillNotDraw(false);
		// mAppObjects is static, so this drops views left from an earlier instance.
		mAppObjects.clear();

		BroadcastMessageQueue.init();

		// Size classes are checked from largest to smallest, because a masked value also passes
		// the smaller tests: normal is 2, and 2 & 4 = 0, 2 & 3 = 2 (not 3), 2 & 2 = 2, giving 2.0.
		// An undefined size of 0 matches none of them and leaves the previous static value.
		int screenLayout = getResources().getConfiguration().screenLayout;
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			mDpiScale = 1.0f;
		}
		else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			mDpiScale = 1.5f;
		}
		else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
		{
			mDpiScale = 2.0f;
		}
		else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			mDpiScale = 1.0f;
		}

		// Scaled density is handed to the GL view as its unit-per-pixel factor.
		float unitPerPixels = activity.getResources().getDisplayMetrics().scaledDensity;


		// The callback runs when the GL surface is created. Until then there are no camera counts,
		// no aspect bars and no memo manager, which is why later code checks mMemoManager for
		// null.
		mGlView = new MGLSurfaceView(activity, this, unitPerPixels, new MGLSurfaceView.SurfaceViewCallback()
		{
			@Override
			public void onCreated()
			{
				// Check cam
				if (checkCameraHardware(mActivity) == false)
				{
					// Without camera hardware every camera count and id is 0.
					numberOfCameras = 0;
					defaultCameraId = 0;
				}
				else
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
					{
						// There is no Camera ID pre GB
						numberOfCameras = 1;
						defaultCameraId = 0;
					}
					else
					{
						// Later SDKs report how many cameras the device has; camera 0 is the
						// default.
						numberOfCameras = Camera.getNumberOfCameras();
						defaultCameraId = 0;
					}
				}


				// The bars are added after the GL view, so they draw above it.
				mAspectBar1 = new MImageView(mActivity);
				addView(mAspectBar1);
				mAspectBar2 = new MImageView(mActivity);
				addView(mAspectBar2);

				ULog.e("LOG!!!!!콘텐츠00-5", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f);
				long t = System.currentTimeMillis();
				mMemoManager = new MemoManager(mActivity, MTopLayout.this);
				mMemoManager.init();
				ULog.e("LOG!!!!!콘텐츠00-6", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ":" + (System.currentTimeMillis() - t) / 1000f + ": mMemoManager.init, useTedPermission: " + useTedPermission);

			}

			@Override
			public void onDestroyed()
			{
			}

			@Override
			public void onChanged()
			{
			}
		});
		// The GL view is the first child and is drawn beneath every overlay added later.
		addView(mGlView);

		// VideoManager is set up only after the GL view is in the hierarchy.
		VideoManager.init(mActivity, this);

		mIsRunning = true;
	}

	Activity mActivity;
	
	public static long startTime;
	MemoManager mMemoManager;

	/**
	 * Audio is reloaded before it resumes, then video, CoreLib and the GL view resume. Text
	 * features are read from the content directory, and checkPermission last finishes any screen
	 * capture that was waiting on a storage permission request.
	 */
	public void onResume()
	{
		ULog.e("LOG!!!!!콘텐츠03-1", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ": MTopLayout.onResume");

		AudioManager.loadAllAudio();

		AudioManager.resumeAllAudio();
		VideoManager.resume();

		CoreLib.resume();
		mGlView.resume();
		ULog.e("LOG!!!!!콘텐츠03-11", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f);
		long t = System.currentTimeMillis();
		CoreLib.readTextFeatures(this.getContentDir());

     	ULog.e("LOG!!!!!콘텐츠03-2", "curTime : " + (System.currentTimeMillis() - startTime) / 1000f + ":" + (System.currentTimeMillis() - t) / 1000f + ": CoreLib.readTextFeatures");

		checkPermission();
		
		
	}

	/**
	 * The camera is released on pause as well, and the next photoCameraOn opens it again.
	 */
	public void onPause()
	{
		AudioManager.saveAllAudio();
		VideoManager.pause();
		CoreLib.pause();
		mGlView.pause();
		disableCameara();
	}

	/**
	 * Clears running state first, so touches stop reaching CoreLib. It then removes captured
	 * pictures from the media store, releases video, overlays, the camera preview and the GL view,
	 * and stops audio.
	 */
	public void onDestroy()
	{
		mIsRunning = false;
		deletePictureFile();
		VideoManager.onDestroy();
		mAppObjects.clear();
		this.removeView(mPreview);
		mGlView.onDestroy();

		AudioManager.stopAllAudio();

		ViewLayout.setWidthRate(-1234);
		ViewLayout.setHeightRate(-1234);

	}

	/**
	 * Measures to the furthest right and bottom edge of any non-GONE child that has our params.
	 * For example, a child at x 100 that is 200 wide needs 300. The result is then raised to the
	 * suggested minimum and resolved against the specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getChildCount();
		int width = 0, height = 0;

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);

			if (child.getVisibility() == GONE)
				continue;

			ViewGroup.LayoutParams lp = child.getLayoutParams();

			// Children with other params types are measured but do not add to this layout's size.
			if (lp instanceof LayoutParams)
			{
				LayoutParams llp = (LayoutParams) lp;

				int newWidth = llp.x + child.getMeasuredWidth();
				int newHeight = llp.y + child.getMeasuredHeight();

				width = Math.max(width, newWidth);
				height = Math.max(height, newHeight);
			}
		}

		// Check against our minimum height and width
		height = Math.max(height, getSuggestedMinimumHeight());
		width = Math.max(width, getSuggestedMinimumWidth());

		setMeasuredDimension(
				resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * New children sit at 0,0 and wrap their content until positionView places them.
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	/**
	 * Static, so it applies to all instances; onLayout acts on it on its next pass.
	 */
	public static void setOrientationForVideo(boolean rotatable)
	{
		mRotatableVideo = rotatable;
		Log.e(TAG, "setOrintationForVideo rotatable: " + mRotatableVideo);
	}

	static boolean mIsLandscape = false;

	/**
	 * Only records the change; the GL view is repositioned in the next onLayout. In landscape a
	 * full-screen video's region is reset to zeros at once.
	 */
	public void notifyOrientationChanged(int orientation)
	{
		mOrientationChanged = true;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mIsLandscape = true;
			if (VideoManager.isFullScreen()) VideoManager.setRegion(0, 0, 0, 0);
		}
		else
		{
			mIsLandscape = false;
		}

		Log.e(TAG, "notifyOrientationChanged orientation: " + orientation);
	}

	/**
	 * Each layout pass hides app objects during full-screen video, requests an orientation,
	 * repositions the GL view once after an orientation change, and places children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

		boolean isFullScreen = VideoManager.isFullScreen();
		if (isFullScreen)
		{
			// GONE, so the overlays also drop out of measuring and layout.
			setAppObjecetsVisible(false);
		}

		if (mRotatableVideo)
		{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			// content orientation: 0 landscape, 1 portrait, 2 any, 3 landscape (sensor)
			switch (mContentInfo.orientation)
			{
				case 0:
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 1:
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 2:
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				case 3:
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
			}
		}

		if (mOrientationChanged)
		{
			positionGlView();

			Log.e(TAG, "onLayout mMemoManager.setOrientation()");
			if (mMemoManager != null) mMemoManager.setOrientation();

			mOrientationChanged = false;
		}

		// Each child is placed at its params' x and y with its measured size; children without our
		// params are not laid out here.
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params instanceof LayoutParams)
				{
					LayoutParams lp = (LayoutParams) params;
					int childLeft = lp.x;
					int childTop = lp.y;
					child.layout(childLeft, childTop,
							childLeft + child.getMeasuredWidth(),
							childTop + child.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * The rotation argument is not used; the preview is oriented from the content's orientation.
	 */
	@SuppressLint("NewApi")
	public void changeRotation(int rotation)
	{
		if (mPreview != null)
		{
			mPreview.setCameraViewOrientation(mActivity, this.getContentInfo().orientation);
		}
	}

	/**
	 * While app objects changed recently, drawing drives the frame itself: update1 before the
	 * children are drawn, update2 after.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		if (appObjectsChanged()) update1();

		final long drawingTime = getDrawingTime();

		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE)
			{
				// Save and restore bracket each clipped child, so a clip never leaks onto the next
				// child.
				Rect clipRegion = mViewClipRegions.get(child);
				if (clipRegion != null)
				{
					canvas.save();
					canvas.clipRect(clipRegion);
				}

				drawChild(canvas, child, drawingTime);

				if (clipRegion != null)
				{
					canvas.restore();
				}
			}
		}

		// Checked again because update1 may have reset the change time, in which case update2 is
		// skipped for this draw.
		if (appObjectsChanged()) update2();
	}

	public boolean appObjectsChanged()
	{
		// true while app objects have moved within the last report duration
		return this.mAppObjectsChangedTime > 0;
	}

	/**
	 * Counts frames in a window that restarts once more than 1000 ms have passed since it began.
	 */
	void doFps()
	{
		if (mFpsStartTime < 0)
		{
			mFpsStartTime = System.currentTimeMillis();
		}
		long now = System.currentTimeMillis();
		if (now - mFpsStartTime > 1000)
		{
			mFpsStartTime = now;
			mFpsFrames = 0;
		}
		mFpsFrames++;
	}

	/**
	 * The order is fixed: flags from the SupportInfo snapshot are handled first, then messages,
	 * then the GL update and draw. After that overlay operations and positioning run, and a forced
	 * measure and layout apply the new positions.
	 */
	void update1()
	{
		doFps();

		CoreLib.checkSupportInfo(mSupportInfo);


		if (mSupportInfo.photoTakePicture)
		{
			// Take PhotoPicture
			takePictureCamera();

		}
		if (mSupportInfo.photoCameraSwitch)
		{
			// Switch (front/back)
			switchCameraFrontBehind();

		}
		if (mSupportInfo.photoSave)
		{
			// A screen save is queued only while no camera is open.
			if (mCamera == null) this._doScreenCapture = true;

		}
		if (mSupportInfo.photoAlbum)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Opens an image picker with request code 111; the result goes to the host activity.
			mActivity.startActivityForResult(intent, 111);
		}

		// The same flag toggles the camera: it opens when none is open and closes an open one. The
		// position is offset by the content origin; for a display 1280 wide and content 1024 wide,
		// dx is 128.
		if (mSupportInfo.photoCameraOn)
		{
			// ON CAMERA VIEW
			if (mCamera == null)
			{
				int dx = (int) ((mDisplayWidth - mContentWidth) / 2);
				int dy = (int) ((mDisplayHeight - mContentHeight) / 2);

				this.activeCamera(dx + mSupportInfo.photoCameraOnX, dy + mSupportInfo.photoCameraOnY,
						mSupportInfo.photoCameraOnWidth, mSupportInfo.photoCameraOnHeight);

			}
			else
			{
				this.disableCameara();
			}
		}

		if (mSupportInfo.cameraOff)
		{
			// CAMERA OFF
			this.disableCameara();
		}
		if (mSupportInfo.photoCameraOff)
		{
			// CAMERA OFF
			this.disableCameara();
		}
		if (mSupportInfo.clearSelectedTextPart)
		{
			if (mMemoManager != null)
			{
				mMemoManager.clearSelectedTextPart();
			}
		}
		if (mSupportInfo.showSelectedTextPart)
		{
			if (mMemoManager != null)
			{
				mMemoManager.showSelectedTextPart();
			}
		}
		if (mSupportInfo.isSelectedMemo)
		{
			if (mMemoManager != null)
			{
				mMemoManager.isSelectedMemo();
			}
		}
		if (mSupportInfo.showUrl)
		{
			String url = mSupportInfo.url;
			if(!url.contains("://"))
			{
				if(url.startsWith("https"))
					url = "https://" + url;
				else if(url.startsWith("http"))
					url = "http://" + url;
				else
					url = "http://" + url;
			}
			Uri webpage = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			try
			{
				mActivity.startActivity(intent);
			}
			catch (Exception e)
			{

			}
		}

        // mPreserveAspectRatio is updated first, so positionGlView applies the new value at once.
        if (mSupportInfo.setPreserveAspectRatio)
        {
			mPreserveAspectRatio = mSupportInfo.preserveAspectRatio;

			positionGlView();
		}
		// Takes effect on the next positionAppObjects, which sets each overlay's visibility.
		if(mSupportInfo.setShowAppLayer)
		{
			mShowAppLayer = mSupportInfo.showAppLayer;
		}
		if(mSupportInfo.showAppLaunchUrl)
		{
			String cmd = mSupportInfo.appLaunchUrl;
			if(mOnLaunchAppListener != null)
			{
				mOnLaunchAppListener.onLaunchApp(cmd);
			}
		}

		if(mSupportInfo.ispageName)
		{
			// Repeated reports of the same page name are not passed on.
			if(!pageName.equals(mSupportInfo.pageName))
			{
				pageName = mSupportInfo.pageName;
				if(mOnPageChangedListener != null)
				{
					mOnPageChangedListener.onPageChanged(pageName);
				}
			}
		}
		if(mSupportInfo.isshareMsg)
		{
			shareMsg = mSupportInfo.shareMsg;
			shareMsgtype = mSupportInfo.shareMsgtype;
			if(mOnshareMsgListener != null)
			{
				mOnshareMsgListener.onshareMsg(shareMsg, shareMsgtype);
			}
		}
		if(mSupportInfo.isVibrateAction)
		{
			// vibrateActionTime is the vibration length in milliseconds.
			Vibrator vibrator = (Vibrator)mActivity.getSystemService(Activity.VIBRATOR_SERVICE);
			vibrator.vibrate(mSupportInfo.vibrateActionTime);
		}

		// Rebuilds the D-pad list from the new scene. It keeps only ButtonObject and Group items
		// and drops duplicate keys. It also skips items whose floored x plus floored y is 0, so x
		// 0.4, y 0.7 is dropped, and so is x -3, y 3.
		if (useRemoteControl && mSupportInfo.sceneChange)
		{
			ClickEventObject[] list = CoreLib.getClickEventObjects();

			clickEventList.clear();
			clickCursor = 0;

			ArrayList<String> keyTempList = new ArrayList<String>();

			for (ClickEventObject item : list)
			{
				if (Math.floor(item.x) + Math.floor(item.y) == 0) continue;

				if (item.typeStr.equalsIgnoreCase("ButtonObject") || item.typeStr.equalsIgnoreCase("Group"))
				{
					ClickObject clickObj = new ClickObject(item.x, item.y, item.width, item.height, item.typeStr);

					if (keyTempList.contains(clickObj.key) == false)
					{
						keyTempList.add(clickObj.key);
						clickEventList.add(clickObj);
					}
				}
			}

			// Orders buttons for D-pad travel, row by row. Objects whose y differs by less than 1
			// count as one row and are then ordered by x; for example, y 10.2 and 10.9 share a
			// row. Objects less than 1 apart in both compare as equal.
			Collections.sort(clickEventList, new Comparator<ClickObject>()
			{
				@Override
				public int compare(ClickObject object1, ClickObject object2)
				{
					float dy = object1.y - object2.y;

					if (dy <= -1) return -1;
					else if (dy >= 1) return 1;
					else
					{
						float dx = object1.x - object2.x;
						if (dx <= -1) return -1;
						else if (dx >= 1) return 1;
						else return 0;
					}
				}
			});

			// Half a second after the rebuild, a Handler on the calling thread's looper presses
			// the first button in sorted order. That press is released by the next pressButton or
			// Enter.
			if (this.clickEventList.size() > 0)
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ClickObject clickObject = clickEventList.get(0);
						CoreLib.pressEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY(), true);
					}
				}, 500);
			}
		}

		// The queue is drained completely; messages are discarded when no listener is set.
		while (BroadcastMessageQueue.size() > 0)
        {
            String msg = BroadcastMessageQueue.poll();
			if (mOnMessageListener != null)
			{
				mOnMessageListener.onMessage(msg);

			}

		}

		// The GL view reports whether anything needs redrawing; only then is it drawn.
		mGlRedraw = mGlView.update();

		if (mGlRedraw) mGlView.draw();

		handleAppObjects();
		handleTextEditObjects();
		boolean changed = positionAppObjects();

		// For example, a change at 5000 ms keeps the time set through a frame at 5500. The first
		// frame after 6000 with no change resets it to 0.
		long now = System.currentTimeMillis();
		if (changed) mAppObjectsChangedTime = now;
		else
		{
			if (now - mAppObjectsChangedTime > mAppObjectsChangedReportDuration) mAppObjectsChangedTime = 0;
		}

		// measure(0, 0) passes UNSPECIFIED specs; then the layout is laid out at its current
		// bounds, so the params changed by positionView take effect in this frame.
		this.measure(0, 0);
		this.layout(0, 0, this.getRight(), this.getBottom());
	}

	/**
	 * Up and Left step back and Down and Right step forward, wrapping at both ends; with 3 buttons
	 * and the cursor at 0, Up moves to 2. Enter or centre releases the current button and presses
	 * it again on the next looper turn.
	 */
	public void remoteControl(int keyCode, KeyEvent event)
	{
		// A scene without buttons leaves nothing to walk or press.
		if (clickEventList.isEmpty()) return;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				clickCursor--;

				if (clickCursor < 0)
				{
					clickCursor = clickEventList.size() - 1;
				}

				pressButton(clickCursor);

				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				clickCursor++;

				if (clickCursor >= clickEventList.size())
				{
					clickCursor = 0;
				}

				pressButton(clickCursor);

				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				final ClickObject co = clickEventList.get(clickCursor);
				CoreLib.releaseEvent(0, co.getClickPointX(), co.getClickPointY());

				Handler handler = new Handler();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CoreLib.pressEvent(0, co.getClickPointX(), co.getClickPointY(), true);
					}
				});
				break;
		}
	}

	/**
	 * Releases pointer 0 before pressing the chosen button, so exactly one button is held.
	 */
	void pressButton(int index)
	{
		ClickObject clickObject = clickEventList.get(index);
		CoreLib.releaseEvent(0, 0, 0);
		CoreLib.pressEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY(), true);
	}

	/**
	 * Runs at most once per request, because the flag is cleared before capturing.
	 */
	void doScreenCapture()
	{
		if (_doScreenCapture == false) return;
		
		_doScreenCapture = false;
		
		String picFileName = screenCapture(false);

		ULog.e("test", "update2 doScreenCapture:::: " + picFileName);

		if (picFileName != null)
		{
			// The toast text is looked up by resource name in the host app's package.
			Toast.makeText(mActivity, getResources().getIdentifier("screen_capture_msg", "string", mActivity.getPackageName()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Capture runs before buffers are swapped. The bars are then placed on whichever axis the
	 * content leaves free.
	 */
	void update2()
	{
		this.doScreenCapture();

		if (mGlRedraw) mGlView.swapBuffers();

		if (mPreserveAspectRatio)
		{
			int bar;
			int contentWidth, contentHeight;

			contentWidth = (int) this.getContentWidth();
			contentHeight = (int) this.getContentHeight();
			// During full-screen video the bars frame the video size instead of the content size.
			if (VideoManager.isPlayingFullscreenVideo())
			{
				contentWidth = VideoManager.getVideoWidth();
				contentHeight = VideoManager.getVideoHeight();
			}

			// When content fills the height, the bars go left and right: display 1280, content
			// 1024 gives a bar (1280 - 1024) / 2 = 128 wide. Otherwise they go top and bottom.
			if (this.getDisplayHeight() == contentHeight)
			{
				bar = (int) (this.getDisplayWidth() - contentWidth) / 2;
				positionView(mAspectBar1, 0, 0, bar, contentHeight);
				positionView(mAspectBar2, (int) (this.getDisplayWidth()) - bar, 0, (int) this.getDisplayWidth(), (int) this.getDisplayHeight());

			}
			else
			{
				bar = (int) (this.getDisplayHeight() - contentHeight) / 2;
				positionView(mAspectBar1, 0, 0, (int) this.getDisplayWidth(), bar);
				positionView(mAspectBar2, 0, (int) this.getDisplayHeight() - bar, (int) this.getDisplayWidth(), (int) this.getDisplayHeight());

			}
		}
		else
		{
			// Without aspect preservation the bars are collapsed to zero size.
			positionView(mAspectBar1, 0, 0, 0, 0);
			positionView(mAspectBar2, 0, 0, 0, 0);
		}

		if (VideoManager.isFullScreen())
		{
			VideoManager.setRegion(0, 0, 0, 0);
		}
	}

	/**
	 * Frame limiter: it sleeps in 1 ms steps until at least _LIMIT_FPS ms have passed since the
	 * last frame. With a 33 ms interval and the last frame at 1000, a call at 1010 waits until
	 * 1033. The first call only sets the baseline, so it also waits a full interval.
	 */
	public void update()
	{
		if (this.useFpsLimit)
		{
			if (_lastMilli <= 0)
				_lastMilli = System.currentTimeMillis();

			_nowMilli = System.currentTimeMillis();
			_deltaMilli = _nowMilli - _lastMilli;
			while (_deltaMilli < _LIMIT_FPS)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				;
				_nowMilli = System.currentTimeMillis();
				_deltaMilli = _nowMilli - _lastMilli;
			}
			_lastMilli = _nowMilli;
		}

		update1();
		update2();
	}

	/**
	 * A full-screen video is deactivated; any other video is reported stopped to CoreLib by its
	 * current id, with the forced-stop flag set.
	 */
	public void stopVideo()
	{
		if (VideoManager.isPlayingFullscreenVideo())
		{
			VideoManager.deactivate();
		}
		else
		{
			mForceVideoStop = true;
			CoreLib.notifyVideoStopped();
			CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
		}
	}

	/**
	 * Reports the video as stopped the same way a forced stop does.
	 */
	void notifyVideoError()
	{
		mForceVideoStop = true;
		CoreLib.notifyVideoStopped();
		CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
	}

	/**
	 * Overlays keyed by CoreLib object id. The map is static so the static bringAppObjectsToFront
	 * can reach it; init and onDestroy clear it.
	 */
	static HashMap<Long, AppObjectData> mAppObjects = new HashMap<Long, AppObjectData>();

	/**
	 * info holds the last values seen for this view, so positionAppObjects can tell when they
	 * change.
	 */
	class AppObjectData
	{
		View view;
		AppObjectInfo info;

		public AppObjectData(View view)
		{
			this.view = view;
			this.info = new AppObjectInfo();
		}
	}

	/**
	 * Scratch object refilled for every app object in positionAppObjects.
	 */
	AppObjectInfo mAppObjectInfo = new AppObjectInfo();

	/**
	 * Top-left of the GL view inside this layout, set by positionGlView.
	 */
	Point mContentOrigin = new Point();

	/**
	 * Applies queued create and destroy operations from CoreLib; nothing is checked while a
	 * full-screen video is shown.
	 */
	void handleAppObjects()
	{
		if (VideoManager.isFullScreen()) return;

		if (CoreLib.existsAppObjectOperations() == false) return;

		AppObjectOperation[] operations = CoreLib.checkAppObjectOperations();
		for (AppObjectOperation operation : operations)
		{
			// type 1: create, otherwise destroy
			if (operation.type == 1)
			{
				View view =  null;

				// appObjectType 0: image, otherwise web view
				if (operation.appObjectType == 0)
				{
					MImageView imageView = new MImageView(mActivity);
					// Image overlays load their file from the content directory plus the
					// operation's string.
					imageView.setImageBitmap(BitmapFactory.decodeFile(this.getContentDir() + "/" + operation.stringData));
					view = imageView;

					mAppObjects.put(operation.id, new AppObjectData(view));
					this.addView(view);
				}
				else
				{
					WebView webView = new WebView(mActivity);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);

					webView.setWebViewClient(new WebViewClient()
					{
						// Links are loaded inside the same web view rather than handed to another
						// app.
						public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
						{
							view.loadUrl(url);
							return true;
						}
					});

					// mode 0: load URL, otherwise load HTML data
					if (operation.mode == 0)
					{
						webView.loadUrl(operation.stringData);
					}
					else
					{
						webView.loadData(operation.stringData, "text/html", null);
					}
					view = webView;
					mAppObjects.put(operation.id, new AppObjectData(webView));


					webView.requestFocus(View.FOCUS_DOWN);
					// Taking focus on down and up lets inputs in the page get the keyboard;
					// returning false still lets the web view handle the touch.
					webView.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_UP:
									if (!v.hasFocus())
									{
										v.requestFocus();
									}
									break;

							}
							return false;
						}
					});
					this.addView(view);

				}
			}
			else
			{
				// A destroyed object loses its clip region as well as its view.
				AppObjectData aopd = mAppObjects.remove(operation.id);
				mViewClipRegions.remove(aopd.view);
				this.removeView(aopd.view);
			}
		}

		// Raising the bars after new overlays keeps the letterbox above them.
		mAspectBar1.bringToFront();
		mAspectBar2.bringToFront();
	}
	
	/**
	 * Type 0 shows an edit text and type 1 completes editing; other types are ignored. Showing an
	 * id that already exists hides the previous edit text and reshows the stored one. A new id
	 * builds a fresh EditText, and the previous one is hidden either way.
	 */
	void handleTextEditObjects()
	{
	    if (CoreLib.existsTextEditObjectOperations() == false)
	    {
	        return;
	    }
	    
	    TextEditObjectOperation[] operations = CoreLib.checkTextEditObjectOperations();

	    final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

	    for (TextEditObjectOperation operation : operations)
	    {
	        // type 0: create/show, type 1: complete
	        if (operation.type == 0)
	        {

	            TextEditObjectInfo textEditObjectInfo = new TextEditObjectInfo();

	            final EditText editText;
	            // The object's size, font and position are fetched before either branch runs.
	            CoreLib.checkTextEditObjectInfo(operation.id, textEditObjectInfo);

	            if (mTextEditObjects.containsKey(operation.id))
	            {
	                mTextEditObjects.get(preEditText).setFocusable(false);
	                mTextEditObjects.get(preEditText).setVisibility(View.GONE);
	                mTextEditObjects.get(operation.id).setVisibility(View.VISIBLE);
	                mTextEditObjects.get(operation.id).setFocusable(true);
	                mTextEditObjects.get(operation.id).setFocusableInTouchMode(true);
	                mTextEditObjects.get(operation.id).requestFocus();
	                preEditText = operation.id;
	                imm.showSoftInput(mTextEditObjects.get(operation.id), InputMethodManager.SHOW_FORCED);
	            }
	            else
	            {
	                if (mTextEditObjects.get(preEditText) != null)
	                {
	                    mTextEditObjects.get(preEditText).setFocusable(false);
	                    mTextEditObjects.get(preEditText).setVisibility(View.GONE);
	                }

	                // The horizontal offset uses the default display's width, not this layout's
	                // width.
	                Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
	                int height = display.getHeight();
	                int width = display.getWidth();
	                editText = new EditText(mActivity);
	                editText.setSingleLine();
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

	                // Size, bold and italic come from the object's info; bold and italic together
	                // give BOLD_ITALIC.
	                editText.setTextSize(textEditObjectInfo.pointSize);

	                if (textEditObjectInfo.bold)
	                    editText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	                if (textEditObjectInfo.italic)
	                    editText.setTypeface(Typeface.DEFAULT, textEditObjectInfo.bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
	                // content coordinates are based on 1024 x 768
	                editText.setLayoutParams(
	                        new MTopLayout.LayoutParams(textEditObjectInfo.w * (int) this.getContentWidth() / 1024,
														textEditObjectInfo.h,
														(width - (int) this.getContentWidth()) / 2 + textEditObjectInfo.x * (int) this.getContentWidth() / 1024,
														textEditObjectInfo.y * (int) this.getContentHeight() / 768));


	                // Done hides the current edit text and sends its final text to CoreLib;
	                // returning false leaves default handling in place.
	                editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
	                {
	                    @Override
	                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	                    {
	                        if (actionId == EditorInfo.IME_ACTION_DONE)
	                        {
	                            mTextEditObjects.get(preEditText).setFocusable(false);
	                            mTextEditObjects.get(preEditText).setVisibility(View.GONE);
	                            CoreLib.setTextEditObjTextString(editText.getText().toString());
	                        }
	                        return false;
	                    }
	                });
	                
	                // Every edit is forwarded to CoreLib as the whole current text.
	                editText.addTextChangedListener(new TextWatcher()
	                {
	                    @Override
	                    public void onTextChanged(CharSequence s, int start, int before, int count)
	                    {
	                    }

	                    @Override
	                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	                    {
	                    }

	                    @Override
	                    public void afterTextChanged(Editable s)
	                    {
	                        CoreLib.textEditUpdate(s.toString());
	                    }
	                });
	                
	                mTextEditObjects.put(operation.id, editText);
	                preEditText = operation.id;

	                this.addView(editText);

	                editText.requestFocus();
	                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

	            }

	        }
	        
	        else if (operation.type == 1)
	        {
	            if (mTextEditObjects.get(preEditText) != null)
	            {
	                mTextEditObjects.get(preEditText).setFocusable(false);
	                mTextEditObjects.get(preEditText).setVisibility(View.GONE);
	                imm.hideSoftInputFromWindow(mTextEditObjects.get(preEditText).getWindowToken(), 0);
	            }
	        }
	    }
	}

	/**
	 * Each overlay is placed at its CoreLib position plus the centring offset. For display 1280
	 * and content 1024, dx is 128, so x 10 lands at 138. Its clip rectangle is offset the same
	 * way, and the return value reports whether any object's info changed.
	 */
	boolean positionAppObjects()
	{
		boolean changed = false;
		for (Map.Entry<Long, AppObjectData> entry : mAppObjects.entrySet())
		{
			long id = entry.getKey();
			AppObjectData aopd = entry.getValue();

			CoreLib.checkAppObjectInfo(id, mAppObjectInfo);

			int dx = (int) ((this.getDisplayWidth() - this.getContentWidth()) / 2);

			int dy = (int) ((this.getDisplayHeight() - this.getContentHeight()) / 2);

			positionView(aopd.view, mAppObjectInfo.x + dx, mAppObjectInfo.y + dy, mAppObjectInfo.width, mAppObjectInfo.height);

			int cx = mAppObjectInfo.clipX + dx;
			int cy = mAppObjectInfo.clipY + dy;
			int cr = cx + mAppObjectInfo.clipWidth;
			int cb = cy + mAppObjectInfo.clipHeight;

			mViewClipRegions.put(aopd.view, new Rect(cx, cy, cr, cb));

			// A clone is stored because mAppObjectInfo is refilled for the next object.
			if (!AppObjectInfo.equals(mAppObjectInfo, aopd.info))
			{
				changed = true;
				aopd.info = mAppObjectInfo.clone();
			}

			// The content's visible flag applies only while the app layer is shown.
			if (this.getShowAppLayer())
			{
				if (mAppObjectInfo.visible)
				{
					aopd.view.setVisibility(View.VISIBLE);

				}
				else
				{
					aopd.view.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				aopd.view.setVisibility(View.INVISIBLE);
			}
		}
		return changed;
	}

	/**
	 * Fits the GL view into the layout once content is loaded; before that it does nothing. For
	 * content 1024x768 (ratio 1.333) in a 1920x1080 parent (1.778) with aspect preserved, the
	 * width becomes 1080 x 1.333 = 1440 and the origin 960 - 720 = 240, 0. Without preservation
	 * the content fills the parent.
	 */
	public void positionGlView()
	{
		int pw = this.getWidth(); // parent width
		int ph = this.getHeight(); // parent height

		if (mGlView.isContentLoaded())
		{
			mOrigContentWidth = mContentInfo.width;
			mOrigContentHeight = mContentInfo.height;
			double origRatio = mOrigContentWidth / mOrigContentHeight;
			double contentRatio = (double) pw / (double) ph;

			this.setContentWidth(pw);
			this.setContentHeight(ph);

			if (mPreserveAspectRatio)
			{
				if (origRatio > contentRatio)
				{
					this.setContentHeight((int) (this.getContentWidth() / origRatio));
				}
				else
				{
					this.setContentWidth((int) (this.getContentHeight() * origRatio));
				}
			}

			this.setDisplayWidth(pw);
			this.setDisplayHeight(ph);

			mContentOrigin.x = (int) (pw / 2 - (this.getContentWidth() / 2));
			mContentOrigin.y = (int) (ph / 2 - (this.getContentHeight() / 2));

            positionView(mGlView, mContentOrigin.x, mContentOrigin.y, (int) this.getContentWidth(), (int) this.getContentHeight());

			// The video controller is repositioned against the new content area.
			VideoManager.mControllerView.positionController();
		}
	}

	public boolean isTrackVideos()
	{
		return vidStationaryDelay == 0;
	}

	/**
	 * false sets a 250 ms delay; true sets 0.
	 */
	public void setTrackVideos(boolean track)
	{
		if (track)
		{
			vidStationaryDelay = 0;
		}
		else
		{
			vidStationaryDelay = 250;
		}
	}

	public void setAntialiasing(boolean antiAliasing)
	{
		mGlView.setAntialiasing(antiAliasing);
	}

	public boolean isAntialiasing()
	{
		return mGlView.isAntialiasing();
	}

	/**
	 * Changes only layout params, so the view moves on the next layout pass, which update1 forces.
	 * Views whose params are not MTopLayout.LayoutParams fail the cast.
	 */
	public static void positionView(View view, int x, int y, int width, int height)
	{
		if (view == null) return;
		
		// a video view is brought to the front, with its controller and the app objects above it
		if (view instanceof MVideoView)
		{
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
			VideoManager.bringControllerToFront();
			MTopLayout.bringAppObjectsToFront();
		}
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/**
	 * Params of other types fail this check when a child is added.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	/**
	 * Set from outside; onLayout reads its orientation and positionGlView its width and height.
	 */
	private ContentInfo mContentInfo;

	public void setContentInfo(ContentInfo contentInfo)
	{
		this.mContentInfo = contentInfo;
	}

	public ContentInfo getContentInfo()
	{
		return this.mContentInfo;
	}

	/**
	 * Every size change refits the GL view and lets the memo manager adjust.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		positionGlView();
		Log.e(TAG, "onSizeChanged !!!!");
		if (mMemoManager != null) mMemoManager.setOrientation();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Static, so static readers reach the directory set by the last startContent.
	 */
	private static String mContentDir;

	public static String getContentDir()
	{
		return mContentDir;
	}

	public static void setContentDir(String contentRootDir)
	{
		mContentDir = contentRootDir;
	}

	public static int getCurrentVideoTime()
	{
		return VideoManager.currentTime();
	}

	// whether the touch lies inside the GL view
	private boolean isTouchingInDrawingRegion(MotionEvent event)
	{
		// Edges count as outside: with the GL view at x 240 and 1440 wide, x 240 is outside and x
		// 241 is inside.
		float x = event.getX();
		float y = event.getY();

		MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) mGlView.getLayoutParams();

		return x > lp.x && x < lp.x + lp.width && y > lp.y && y < lp.y + lp.height;

	}

	/**
	 * Full-screen flag used when a capture resumes after a permission request.
	 */
	boolean isFullScreenCapture = true;
	/**
	 * Pending permission request; checkPermission consumes it once.
	 */
	PermissionRequest permissionRequest = PermissionRequest.NONE;

	/**
	 * Callback held across a permission request so the resumed capture can report to it.
	 */
	PlayerCallback playerCallback = null;

	/**
	 * Ignored while not running or while the memo dim layer is visible. Outside the GL area only
	 * up events are forwarded, so a touch that leaves the area is still released. Inside,
	 * coordinates go to CoreLib relative to the GL origin: a touch at 300,50 with the GL view at
	 * 240,0 becomes 60,50.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		ULog.e("Event", "onTouchEvent " + e.getAction() + ", " + e.getX(0) + ", " + e.getY(0));

		if (mIsRunning == false) return false;

		if (mMemoManager != null && mMemoManager.getDim().getVisibility() == VISIBLE) return false;

		if (!isTouchingInDrawingRegion(e))
		{
			int action = e.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;

			switch (actionCode)
			{
				case MotionEvent.ACTION_POINTER_UP:
				{
					if (VideoManager.isFullScreen()) return false;

					// Shifting the action by ACTION_POINTER_ID_SHIFT yields the index of the
					// pointer that changed.
					int index = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					int id = e.getPointerId(index);
					mEventPt.set(e.getX(index), e.getY(index));
					mEventPrevCoords.remove(id);
					CoreLib.releaseEvent(id, mEventPt.x, mEventPt.y);
					ULog.e("Event", "ACTION_POINTER_UP " + id + " " + e.getX(index) + ", " + e.getY(index));
				}
				break;

				case MotionEvent.ACTION_UP:
				{
					if (VideoManager.isFullScreen()) return false;

					int index = 0;
					int id = e.getPointerId(index);
					mEventPt.set(e.getX(index), e.getY(index));
					mEventPrevCoords.remove(id);
					CoreLib.releaseEvent(id, mEventPt.x, mEventPt.y);
					ULog.e("Event", "ACTION_UP " + id + " " + e.getX(index) + ", " + e.getY(index));
				}
				break;

				default:
				{
					return false;
				}

			}

			return true;
		}
		
		// Presses over a playing video's region are sent to CoreLib as non-primary.
		boolean primary = !(VideoManager.isPlaying() && VideoManager.isTouchingInVideoRegion(e));
		
        int action = e.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode)
		{
			case MotionEvent.ACTION_UP:
			{
				if (VideoManager.isFullScreen()) break;

				int index = 0;
				int id = e.getPointerId(index);
				mEventPt.set(e.getX(index), e.getY(index));
				mEventPrevCoords.remove(id);
				CoreLib.releaseEvent(id, mEventPt.x, mEventPt.y);
			}
			break;
			
			case MotionEvent.ACTION_DOWN:
				if (VideoManager.isFullScreen()) break;

				{
				int index = 0;
				int id = e.getPointerId(index);
				mEventPt.set(e.getX(index), e.getY(index));
				// A copy is stored, since mEventPt is reused for the next event.
				mEventPrevCoords.put(id, new Point2D(mEventPt));
				CoreLib.pressEvent(id, mEventPt.x, mEventPt.y, primary);
			}
			break;
			
			case MotionEvent.ACTION_MOVE:
			{
				if (VideoManager.isFullScreen()) break;
				
				// Only pointers that went down inside the area are tracked, and unchanged
				// positions are not sent again.
				for (int index = 0; index < e.getPointerCount(); index++)
				{
					int id = e.getPointerId(index);
					mEventPt.set(e.getX(index), e.getY(index));
					Point2D prevPt = mEventPrevCoords.get(id);
					if (prevPt != null)
					{
						if (!prevPt.equals(mEventPt))
						{
							CoreLib.moveEvent(id, mEventPt.x, mEventPt.y);
							prevPt.set(mEventPt);
						}
					}
				}
			}
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				if (VideoManager.isFullScreen()) break;
				int index = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				int id = e.getPointerId(index);
				mEventPt.set(e.getX(index), e.getY(index));
				mEventPrevCoords.put(id, new Point2D(mEventPt));
				CoreLib.pressEvent(id, mEventPt.x, mEventPt.y, primary);
			}
			break;
			
			case MotionEvent.ACTION_POINTER_UP:
			{
				if (VideoManager.isFullScreen()) break;

				int index = (action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				int id = e.getPointerId(index);
				mEventPt.set(e.getX(index), e.getY(index));
				mEventPrevCoords.remove(id);
				CoreLib.releaseEvent(id, mEventPt.x, mEventPt.y);
			}
			break;
			
			default:
				break;
		}

		// Inside the area every event is consumed, even while a full-screen video blocks
		// forwarding.
		return true;
	}

	/**
	 * An inner class, because set(float, float) reads the GL view's params to convert to
	 * GL-relative coordinates; set(Point2D) copies without converting.
	 */
	class Point2D
	{
		public float x = 0, y = 0;

		public Point2D()
		{
		}

		public Point2D(MTopLayout.Point2D origin)
		{
			this.x = origin.x;
			this.y = origin.y;
		}

		/**
		 * Exact float comparison, so any movement at all counts as different.
		 */
		boolean equals(MTopLayout.Point2D ref)
		{
			return x == ref.x && y == ref.y;
		}

		void set(MTopLayout.Point2D origin)
		{
			this.x = origin.x;
			this.y = origin.y;
		}

		void set(float x, float y)
		{
			MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) getGlView().getLayoutParams();
			this.x = x - lp.x;
			this.y = y - lp.y;
		}

		/**
		 * Counts as a click when both offsets are under 8: dx 7.9 passes, dx 8 does not.
		 */
		public boolean isClick(MTopLayout.Point2D ref)
		{
			float dx = Math.abs(this.x - ref.x);
			float dy = Math.abs(this.y - ref.y);
			if (dx < 8 && dy < 8) return true;
			else return false;
		}
	}


	public static boolean getShowAppLayer()
	{
		return mShowAppLayer;
	}

	/**
	 * The order follows HashMap iteration, not creation order.
	 */
	public static void bringAppObjectsToFront()
	{
		ArrayList<AppObjectData> children = new ArrayList<AppObjectData>(mAppObjects.values());
		for (AppObjectData aopd : children)
		{
			aopd.view.bringToFront();
		}
	}

	/**
	 * Hiding uses GONE, so hidden overlays are also skipped by measuring, layout and drawing.
	 */
	public void setAppObjecetsVisible(boolean bVisible)
	{
		if (bVisible)
		{
			ArrayList<AppObjectData> children = new ArrayList<AppObjectData>(mAppObjects.values());
			for (AppObjectData aopd : children)
			{
				aopd.view.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			ArrayList<AppObjectData> children = new ArrayList<AppObjectData>(mAppObjects.values());
			for (AppObjectData aopd : children)
			{
				aopd.view.setVisibility(View.GONE);
			}
		}
	}

	public static float getDpiScale()
	{
		return mDpiScale;
	}

	public static String getModelName()
	{
		return Build.MODEL;
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public SupportInfo getSupportInfo()
	{
		return mSupportInfo;
	}

	/**
	 * Replaces the object that update1 fills each frame.
	 */
	public void setSupportInfo(SupportInfo mSupportInfo)
	{
		this.mSupportInfo = mSupportInfo;
	}

	/**
	 * Package-private so Point2D and other classes in the package can read the GL view's position.
	 */
	MGLSurfaceView getGlView()
	{
		return mGlView;
	}

	public void setGlView(MGLSurfaceView glView)
	{
		this.mGlView = glView;
	}
	
	public static boolean writeLog = true;

	// 콘텐츠 폴더 관리
    public static boolean checkAvailable()
    {
        // Mounted read-only storage counts as available.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }

        return false;
    }

    public static boolean checkWritable()
    {
        String state = Environment.getExternalStorageState();

        // Only fully mounted storage counts as writable.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }

        return false;
    }

    /**
     * Set by startContent. When false, screenCapture skips permission checks and checkPermission
     * does nothing.
     */
    boolean useTedPermission = false;

    /**
     * Runs from onResume and from the permission listener. The request is cleared before it is
     * handled, so it is acted on once. A storage request captures with the saved full-screen flag
     * and callback if permission is now granted; a record request only logs.
     */
    void checkPermission()
	{
		if(!useTedPermission) return;

		if(permissionRequest == PermissionRequest.NONE) return;

		PermissionRequest lastPermission = permissionRequest;
		permissionRequest = PermissionRequest.NONE;

		switch (lastPermission)
		{
			case EXTERNAL_STORAGE:
				boolean isEnabledExternalStorage = TedPermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && TedPermissionUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				Log.e("[PLAYERCORE]","checkPermission CAMERA =================> EXTERNAL_STORAGE::: " + isEnabledExternalStorage);
				if(isEnabledExternalStorage)
				{
					// screenCapture reports to the callback and clears it when a capture runs. The
					// block below reaches the callback only when the field is still set, as after
					// an exception or while permission is still missing, and then it passes the
					// returned null.
					String picFileName = screenCapture(isFullScreenCapture, playerCallback);

					if(playerCallback != null)
					{
						playerCallback.onScreenCapture(picFileName);
						playerCallback = null;
					}

					if (picFileName != null)
					{
						Toast.makeText(mActivity, getResources().getIdentifier("screen_capture_msg", "string", mActivity.getPackageName()), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(mActivity, "미디어 저장소 접근 권한 허용 후 사용 가능합니다.", Toast.LENGTH_SHORT).show();
				}
				break;
			case RECORD:
				boolean isEnabledRecord = false;
				Log.e("[PLAYERCORE]", "checkPermission RECORD =================> isGranted::: " + isEnabledRecord);
				break;
		}
	}

	public String screenCapture(boolean fullScreen)
	{
		return screenCapture(fullScreen, null);
	}

	/**
	 * Permission is checked only when useTedPermission is set on SDK 23 to 29, and writable
	 * storage is required too. Without it the request is remembered and the user is asked, and the
	 * capture resumes in checkPermission.
	 */
	public String screenCapture(boolean fullScreen, PlayerCallback playerCallback)
	{
		this.playerCallback = playerCallback;

		boolean enableButton = true;
		if (useTedPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
		{
			if(!TedPermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) || !TedPermissionUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !checkWritable())
				enableButton = false;
		}

		Log.e("[PLAYERCORE]", "screenCapture =================> useTedPermission::: " + useTedPermission + ", Granted:::: " + enableButton + ", checkWritable():::: " + checkWritable());

		if (enableButton)
		{
			if(mGlView != null)
			{
				try
				{
					Log.e("test", (int) mSupportInfo.photoSaveX + " / " + (mGlView.mHeight - (int) mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight) + " / " + (int) mSupportInfo.photoSaveWidth + " / " + (int) mSupportInfo.photoSaveHeight);
					Log.e("test", mGlView.mWidth + " / " + mGlView.mHeight);

					String picFileName;
					// A partial capture turns the top-based photoSave box into a bottom-based one.
					// With a GL height of 768, Y 100 and height 200, y becomes 468; a negative y
					// becomes 0, x is kept at 0 or more, and width and height are capped at the GL
					// size.
					if (fullScreen)
					{
						picFileName = mGlView.screenCapture();
					}
					else
					{
						float x = 0;
						float y = 0;
						float width = 0;
						float height = 0;

						x = mSupportInfo.photoSaveX < 0 ? 0 : mSupportInfo.photoSaveX;
						y = mGlView.mHeight - (int) mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight >= 0 ? mGlView.mHeight - (int) mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight : 0;

						width = mSupportInfo.photoSaveWidth > mGlView.mWidth ? mGlView.mWidth : mSupportInfo.photoSaveWidth;
						height = mSupportInfo.photoSaveHeight > mGlView.mHeight ? mGlView.mHeight : mSupportInfo.photoSaveHeight;

						Log.e("test modify", x + " / " + y + " / " + width + " / " + height);

						picFileName = mGlView.screenCapture((int) x, (int) y, (int) width, (int) height);
					}
					// The callback fires once and is cleared, so a later capture without a
					// callback does not reuse it.
					if(this.playerCallback != null)
					{
						this.playerCallback.onScreenCapture(picFileName);
						this.playerCallback = null;
					}

					return picFileName;

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			permissionRequest = PermissionRequest.EXTERNAL_STORAGE;
			TedPermission.create()
					.setPermissionListener(new PermissionListener()
					{
						@Override
						public void onPermissionGranted()
						{
							Log.e("[PLAYERCORE]","Storage Permission =================> Granted!!!");
							checkPermission();
						}

						@Override
						public void onPermissionDenied(List<String> deniedPermissions)
						{
							Log.e("[PLAYERCORE]","Storage Permission =================> Denied!!!");
							checkPermission();
							Toast.makeText(mActivity, "미디어 저장소 접근 권한 허용 후 사용 가능합니다.", Toast.LENGTH_SHORT).show();
						}
					})
					.setRationaleTitle("미디어 저장소 권한")
					.setRationaleMessage("캡쳐를 위해서 권한이 필요합니다.")
					.setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있어요.")
					.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.check();
		}

		return null;
	}

	/**
	 * Removes media store rows for DCIM files whose path contains "/CameraCapture_", matched by
	 * their _data path.
	 */
	void deletePictureFile()
	{
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(folder == null) return;
		ContentResolver resolver = mActivity.getContentResolver();

		if (folder.listFiles() == null) return;
		if (folder.listFiles().length == 0) return;

		for (File file : folder.listFiles())
		{
			if(file.getAbsolutePath().contains("/CameraCapture_"))
			{
				resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{file.getAbsolutePath()});
			}
		}
	}

	/**
	 * Opens a camera only when none is open and the hardware exists. Portrait content on SDK 7 or
	 * lower is refused. The preview's size is capped at the GL view's size, and CoreLib is told
	 * the camera is on only after opening succeeds.
	 */
	public void activeCamera(float x, float y, float width, float height)
	{
		if (checkCameraHardware(mActivity) == false) return;

		if ((getContentInfo().orientation == 1) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1))
		{
			Toast.makeText(mActivity, "Camera Can't active, You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG).show();
			return;
		}

		if (mCamera == null)
		{

			// Create our Preview view and set it as the content of our activity.
			mPreview = new CameraPreview(mActivity, mActivity, defaultCameraId, this);
			// Inserted at child index 2, so children added later, such as app objects, draw over
			// it.
			this.addView(mPreview, 2);

			mPreview.setVisibility(View.INVISIBLE);
			if (width > mGlView.mWidth) width = mGlView.mWidth;
			if (height > mGlView.mHeight) height = mGlView.mHeight;
			
			//Get the instance mCamera
			try
			{
				mCamera = Camera.open(defaultCameraId);
			}
			catch (Exception e)
			{
				// If the camera cannot be opened, the preview is removed again and mCamera stays
				// null.
				e.printStackTrace();
				Toast.makeText(mActivity, "System can't open camera. You need to reset memory or other using camera apps.", Toast.LENGTH_LONG).show();
				System.gc();
				this.removeView(mPreview);
				return;
			}

			cameraCurrentlyLocked = defaultCameraId;

			// Set the mCamera to the preview
			mPreview.setCamera(mCamera, (int) width, (int) height);
			positionView(mPreview, (int) x, (int) y, (int) width, (int) height);

			mPreview.setVisibility(View.VISIBLE);

			CoreLib.setCoreCameraState(true);

		}

	}

	/**
	 * Releases the open camera and opens the next id modulo the camera count: with 2 cameras, 0
	 * becomes 1 and 1 becomes 0. With no camera open it shows a toast and tells CoreLib the camera
	 * is off.
	 */
	public void switchCameraFrontBehind()
	{
		if (mCamera != null)
		{

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			{
				Toast.makeText(mActivity, "You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG).show();
			}
			else
			{
				if (numberOfCameras == 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage("Sorry, Can't using other Camera").setNeutralButton("Close", null);
					AlertDialog alert = builder.create();
					alert.show();
				}

				if (mCamera != null)
				{
					mCamera.stopPreview();
					mPreview.setCamera(null);
					mCamera.release();
					mCamera = null;
				}

				mCamera = Camera.open((cameraCurrentlyLocked + 1) % numberOfCameras);
				cameraCurrentlyLocked = (cameraCurrentlyLocked + 1) % numberOfCameras;
				mPreview.switchCamera(mCamera, mPreview.getWidth(), mPreview.getHeight());
			}

		}
		else
		{
			Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
			CoreLib.setCoreCameraState(false);
		}
	}

	/**
	 * When the open camera's index equals CAMERA_FACING_BACK, it autofocuses first and takes the
	 * picture in the focus callback; other cameras take it at once.
	 */
	public void takePictureCamera()
	{
		if (mCamera != null)
		{
			ULog.e("takePictureCamera", "Info : " + cameraCurrentlyLocked);
			if (cameraCurrentlyLocked == Camera.CameraInfo.CAMERA_FACING_BACK)
			{
				try
				{
					mCamera.autoFocus(new Camera.AutoFocusCallback()
					{
						@Override
						public void onAutoFocus(boolean success, Camera camera)
						{
							ULog.e("takePictureCamera1", "Info : " + success);
							mPreview.takePictureCamera(cameraCurrentlyLocked);
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				mPreview.takePictureCamera(cameraCurrentlyLocked);
			}
		}
		else
		{
			Toast.makeText(mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT).show();
			CoreLib.setCoreCameraState(false);
		}
	}

	/**
	 * Removes the preview and releases the camera if they exist; CoreLib is told the camera is off
	 * in every case.
	 */
	public void disableCameara()
	{
		if (mPreview != null)
		{
			mPreview.setVisibility(View.INVISIBLE);
			this.removeView(mPreview);
		}
		if (mCamera != null)
		{
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;

		}

		CoreLib.setCoreCameraState(false);
	}

	/**
	 * True when either a back or a front camera feature exists; otherwise it shows a toast, so
	 * each caller that finds no camera also shows one.
	 */
	private boolean checkCameraHardware(Context context)
	{
		if ((context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) != true)
				&& (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) != true))
		{
			Toast.makeText(context, "No camera found ! You Can't using camera.", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			return true;
		}
	}

	public static double getContentWidth()
	{
		return mContentWidth;
	}

	/**
	 * Static, so the value written by positionGlView is seen by every instance and by static
	 * helpers.
	 */
	public static void setContentWidth(double mContentWidth)
	{
		MTopLayout.mContentWidth = mContentWidth;
	}

	public static double getContentHeight()
	{
		return mContentHeight;
	}

	public static void setContentHeight(double mContentHeight)
	{
		MTopLayout.mContentHeight = mContentHeight;
	}

	public static double getDisplayWidth()
	{
		return mDisplayWidth;
	}

	public static void setDisplayWidth(double mDisplayWidth)
	{
		MTopLayout.mDisplayWidth = mDisplayWidth;
	}

	public static double getDisplayHeight()
	{
		return mDisplayHeight;
	}

	public static void setDisplayHeight(double mDisplayHeight)
	{
		MTopLayout.mDisplayHeight = mDisplayHeight;
	}

	public void setOnMessageListener(OnMessageListener l)
	{
		mOnMessageListener = l;
	}
	
	public OnMessageListener getOnMessageListener()
	{
		return mOnMessageListener;
	}

	public void setOnLaunchAppListener(OnLaunchAppListener l)
	{
		mOnLaunchAppListener = l;
	}

	public void setOnEventListener(OnEventListener l)
	{
		mOnEventListener = l;
	}

	/**
	 * Writes the static field, replacing the listener for every instance.
	 */
	public void setOnPageChangedListener(OnPageChangedListener l)
	{
		this.mOnPageChangedListener = l;
	}
	/**
	 * Writes the static field, replacing the listener for every instance.
	 */
	public void setshareMsgListener(OnshareMsgListener l)
	{
		this.mOnshareMsgListener = l;
	}

	public static void callbackPageChanged()
	{
	}
}
