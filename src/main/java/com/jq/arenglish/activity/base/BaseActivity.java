/*
 * Common base activity that locks portrait and gathers shared objects in onCreate: the application
 * registry, ScreenManager, DAO session, saved user and RefreshControl. It tints the status bar and
 * installs a base layout whose FrameLayout receives each subclass's content through the overridden
 * setContentView. When it resumes without a fresh onCreate, it asks RefreshControl for user data.
 * The reply arrives on fresh_handler, which passes it to onHomeInfoFresh, saves it and shows a
 * login tip when needed. It also adds slide transitions, a press-back-twice exit for home or guide
 * screens, a progress-dialog helper and a runtime-permission flow ending in the permissionSuccess
 * and permissionFail hooks.
 */
package com.jq.arenglish.activity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jq.arenglish.MyApplication;
import com.jq.arenglish.R;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.ScreenManager;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.control.RefreshControl;
import com.jq.arenglish.dao.DaoSession;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AbsActivity implements View.OnClickListener {
	public String tag = getClass().getSimpleName();
	public ProgressDialog progressDialog;
	public MyApplication application;
	public UserSP sp;
	public User mUser;
	public Activity activity;
	public ScreenManager smg;
	/**
	 * True from onCreate until the first onPause, so the onResume that directly follows creation
	 * skips the refresh.
	 */
	public boolean isOnCreate = false;
	/**
	 * Set through setLockFresh to stop onResume from refreshing.
	 */
	public boolean lockFresh = false;
	private boolean isFront = false;
	public DaoSession mDaoSession;
	/**
	 * Routes every message to otherHandleMessage, which is empty here and can be overridden by
	 * subclasses.
	 */
	public Handler other_handler = new Handler() {
		public void handleMessage(Message msg) {
			otherHandleMessage(msg);
		}
	};
	private Handler fresh_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Carries the User that RefreshControl parsed; a null user is ignored.
				case Config.JSON_EXACT:
					User user = (User) msg.obj;
					if (user != null) {
						onHomeInfoFresh(user);
						sp.save(user);
						// A user that is not ok is still passed to onHomeInfoFresh and saved
						// before the tip is shown.
						if (!user.isok()) {
							String tip = user.getTip();
							Config.tipUnLogin(activity, application, tip);
						}
					}
					break;
				case Config.REPEAT_LOGIN:
					Config.tipUnLogin(activity, application);
					break;
				default:
					break;
			}
		}
	};
	private RefreshControl refreshControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "onCreate");
		super.onCreate(savedInstanceState);
		isOnCreate = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initComm();
		// beforeSetContent calls requestWindowFeature, which Android accepts only before any
		// content is set, so it has to run before loadFramelayout.
		beforeSetContent();
		loadFramelayout();
	}

	public boolean isFront() {
		return isFront;
	}

	public void setLockFresh(boolean lockFresh) {
		this.lockFresh = lockFresh;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
		// Refreshes only when the activity returns to the front after a pause and the refresh is
		// not locked.
		if (!isOnCreate && !lockFresh) {
			Log.e(tag, "单独执行onresume");
			freshData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFront = false;
		isOnCreate = false;
	}

	public void beforeSetContent() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initTitle(R.color.black);
	}

	public void initTitle(int r_color) {
		// The translucent-status flag exists from KitKat on; older versions get only the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(r_color);
	}

	private void initComm() {
		activity = this;
		application = (MyApplication) getApplication();
		application.add(this);
		smg = new ScreenManager(activity);
		mDaoSession = GreenDaoManage.getInstance(application).getSession();
		sp = new UserSP(activity);
		mUser = sp.get();
		// RefreshControl replies through fresh_handler, so results are handled on the main thread.
		refreshControl = new RefreshControl(fresh_handler);
	}

	@Override
	public void onHomeInfoFresh(User user) {

	};

	public void freshData() {
		// Without a network connection no request is made and no reply reaches fresh_handler.
		if (Config.checkNet(activity)) {
			mUser = sp.get();
			refreshControl.get(activity, mUser);
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void otherHandleMessage(Message msg) {
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags
			// unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void showDialog(String msg) {
		// Does nothing while the dialog is already showing, so the text of a visible dialog is not
		// replaced.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	public void showDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private FrameLayout frameLayout;

	private void loadFramelayout() {
		// Calls super.setContentView directly, because the override below depends on frameLayout,
		// which is found only after this layout is set.
		super.setContentView(R.layout.activity_base);
		frameLayout = (FrameLayout) findViewById(R.id.layout_base);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	/**
	 * Subclass layouts are inflated into frameLayout instead of replacing the window content, so
	 * this works only after onCreate has set frameLayout; a second call replaces the earlier
	 * layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		frameLayout.removeAllViews();
		View.inflate(this, layoutResID, frameLayout);
		// Notifies the activity that its content changed, as the platform's own setContentView
		// does.
		onContentChanged();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		startTransition();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startTransition();
	}

	@Override
	public void finish() {
		super.finish();
		// Home and guide screens finish without the slide-back animation.
		if (!ishome && !isguide) {
			finishTransition();
		}
	}

	private void startTransition() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void finishTransition() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		// Removes the activity from the application-wide list that initComm added it to.
		application.remove(this);
		super.onDestroy();
		Log.e(tag, "onDestroy");
	}

	/**
	 * Time of the last first back press; starting at 0 makes the first press always show the
	 * prompt.
	 */
	private long temptime = 0;
	private boolean ishome = false;
	private boolean isguide = false;
	public void setIshome(boolean ishome) {
		this.ishome = ishome;
	}

	public void setIsguide(boolean isguide) {
		this.isguide = isguide;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = false;
		// Ordinary screens dispatch every key normally; only home and guide screens intercept the
		// back key.
		if (!ishome && !isguide) {
			b = super.dispatchKeyEvent(event);
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a press at t=10,000 ms shows the toast; another at 11,500 ms falls
				// within 2,000 ms and exits, while one at 12,500 ms shows the toast again.
				if (System.currentTimeMillis() - temptime > 2000) {
					Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
					temptime = System.currentTimeMillis();
				} else {
					application.exit();
					super.onBackPressed();
				}
			} else {
				b = super.dispatchKeyEvent(event);
			}
		}
		// Back key-downs handled above on home or guide screens are not passed to super and return
		// false.
		return b;
	}

	/**
	 * Holds the code of the latest request; results arriving with any other code are ignored.
	 */
	private int REQUEST_CODE_PERMISSION = 0x99;
	public void requestPermission(String[] permissions, int requestCode) {
		REQUEST_CODE_PERMISSION = requestCode;
		// If everything is already granted, success is reported at once and no system prompt is
		// shown.
		if (checkPermissions(permissions)) {
			permissionSuccess(REQUEST_CODE_PERMISSION);
		} else {
			List<String> needPermissions = getDeniedPermissions(permissions);
			ActivityCompat.requestPermissions(this, needPermissions.toArray(
					new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
		}
	}
	public boolean checkPermissions(String[] permissions) {
		// Below Android M permissions are granted at install time, so the loop is skipped and the
		// method returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissionList = new ArrayList<>();
		for (String permission : permissions) {
			// A permission is requested again if it is not granted or if the system says a
			// rationale should be shown.
			if (ContextCompat.checkSelfPermission(this,
					permission) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			if (verifyPermissions(grantResults)) {
				permissionSuccess(REQUEST_CODE_PERMISSION);
			} else {
				permissionFail(REQUEST_CODE_PERMISSION);
			}
		}
	}
	/**
	 * An empty result array, as from a cancelled request, counts as not granted.
	 */
	private boolean verifyPermissions(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return grantResults.length > 0;
	}
	/**
	 * The cancel button only closes the dialog; the confirm button opens this app's system
	 * settings page.
	 */
	protected void showTipsDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示信息")
				.setMessage("当前应用缺少必要权限，该功能暂时无法使用。" +
						"如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				}).show();
	}
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's own details screen.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
	/**
	 * Hooks for subclasses; the base versions only log the request code.
	 */
	public void permissionSuccess(int requestCode) {
		Log.d(tag, "获取权限成功=" + requestCode);
	}

	public void permissionFail(int requestCode) {
		Log.d(tag, "获取权限失败=" + requestCode);
	}
}
