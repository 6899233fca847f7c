/*
 * Base for fragment-hosting screens: onCreate locks portrait, builds the shared helpers
 * (application registration, screen sizing, database session, stored user, refresh control), then
 * installs a base layout whose FrameLayout receives every later setContentView. onResume asks for
 * a remote user refresh when the activity resumes without a fresh onCreate, unless setLock(true)
 * was called; replies arrive on second_handler, which stores the user and shows the re-login tip
 * on failure. The class also slides screens in and out on start and finish, and needs a second
 * Back press to exit when marked as home. Its permission flow reports through the overridable
 * permissionSuccess and permissionFail hooks.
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

public class BaseFragmentActivity extends AbsFragmentActivity implements
		View.OnClickListener {

	public String tag = this.getClass().getSimpleName();

	public Activity activity;
	public MyApplication application;
	public DaoSession mDaoSession;
	public ProgressDialog progressDialog;
	public ScreenManager smg;
	public UserSP sp;
	public User user;
	/**
	 * Set in onCreate and cleared in onPause, so onResume can tell a fresh launch from a return to
	 * an existing instance.
	 */
	private boolean by_oncreate = false;// 判断是否通过创建activity

	/**
	 * initComm must run before loadFramelayout, because the ProgressDialog is built on the
	 * activity field that initComm assigns; beforeSetContent runs between them as a subclass hook.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "onCreate");
		super.onCreate(savedInstanceState);
		by_oncreate = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initComm();
		beforeSetContent();
		loadFramelayout();
	}

	/**
	 * When true, onResume never triggers second_Login, even after a pause.
	 */
	private boolean lock = false;
	/**
	 * 设置是否调用oncreate的初始化用户数据，若要自行调用，请设置true
	 **/
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trace: first launch sets by_oncreate true, so the first onResume skips; onPause clears
		// it, so the next onResume calls second_Login unless lock is true.
		if (!(by_oncreate||lock)) {// 重新加载用户数据
			Log.e(tag,"单独执行onresume");
			second_Login();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		by_oncreate = false;
	}

	/**
	 * 设置状态栏
	 */
	public void beforeSetContent() {

	}

	/**
	 * Translucency is applied only on KitKat and above, but the tint manager is created and tinted
	 * with r_color on every version.
	 */
	public void initTitle(int r_color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(r_color);
	}

	/**
	 * 公共初始化配置项
	 */
	private void initComm() {
		// Registers this activity with the application; onDestroy removes it again.
		activity = this;
		application = (MyApplication) getApplication();
		application.add(this);
		smg = new ScreenManager(activity);
		mDaoSession = GreenDaoManage.getInstance(application).getSession();// 数据库初始化
		sp = new UserSP(activity);
		// user is read once here; second_handler saves newer data to sp but does not reassign this
		// field.
		user = sp.get();
		// RefreshControl is handed second_handler, which handles the REPEAT_LOGIN and JSON_EXACT
		// messages.
		refreshControl = new RefreshControl(second_handler);
	}
	// 刷新数据
	private RefreshControl refreshControl;

	/**
	 * 调用远程刷新数据
	 */
	public void second_Login() {
		// Without network no request is made and no message reaches second_handler.
		if (Config.checkNet(activity)){
			refreshControl.get(activity, user);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread creating the activity, so
	 * handleMessage runs there. For JSON_EXACT a null msg.obj is ignored; otherwise the User is
	 * saved even when isok() is false, and then the server tip is shown.
	 */
	private Handler second_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Config.REPEAT_LOGIN: {
				Config.tipUnLogin(activity, application);
			}
				break;

			case Config.JSON_EXACT://重要处
				User u = (User) msg.obj;
				if (u != null) {
					sp.save(u);//更新sp数据
					if (!u.isok()) {// 约定的异常
						String tip = u.getTip();
						Config.tipUnLogin(activity, application, tip);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets the translucent-status bit and AND-NOT clears it, leaving the other window flags
		// untouched.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * If the dialog is already showing, msg is not applied. Before loadFramelayout runs,
	 * progressDialog is null and this does nothing.
	 */
	public void showDialog(String msg) {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		}
	}

	public void showDialog() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	// 加载base
	private FrameLayout frameLayout;

	/**
	 * super.setContentView bypasses this class's override, which needs frameLayout and would fail
	 * before it is found.
	 */
	private void loadFramelayout() {
		super.setContentView(R.layout.activity_base);
		frameLayout = (FrameLayout) findViewById(R.id.layout_base);
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	@Override
	public void setContentView(int layoutResID) {
		frameLayout.removeAllViews();
		View.inflate(this, layoutResID, frameLayout);
		onContentChanged();
	}

	@Override
	public void startActivity(Intent intent) {
		// overridePendingTransition has to follow the startActivity or finish call for the slide
		// animation to apply to it.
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
		finishTransition();
	}

	private void startTransition() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void finishTransition() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a showing dialog from staying attached to the window being
		// destroyed.
		dismissDialog();
		application.remove(this);
		super.onDestroy();
		Log.e(tag, "onDestroy");
	}

	public void initView() {
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 其他需要处理的message
	 * */
	public void otherHandleMessage(Message msg) {
	}

	public Handler other_handler = new Handler() {
		public void handleMessage(Message msg) {
			otherHandleMessage(msg);
		}
	};

	private boolean ishome = false;

	// 退出
	public void setIshome(boolean ishome) {
		this.ishome = ishome;
	}

	private long temptime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (ishome) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// temptime starts at 0, so the first Back press always toasts and stamps the time;
				// a second press within 2000 ms calls application.finish and then onBackPressed. A
				// Back key-down returns false either way, while Back key-up goes to the normal
				// dispatch.
				if (System.currentTimeMillis() - temptime > 2000) {
					Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
					temptime = System.currentTimeMillis();
				} else {
					application.finish();
					super.onBackPressed();
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	// 设置权限
	private int REQUEST_CODE_PERMISSION = 0x00099;

	/**
	 * 检测权限
	 */
	public void requestPermission(String[] permissions, int requestCode) {
		this.REQUEST_CODE_PERMISSION = requestCode;
		if (checkPermissions(permissions)) {
			permissionSuccess(REQUEST_CODE_PERMISSION);
		} else {
			// Only the permissions not yet granted, or those flagged for a rationale, are put in
			// the system request.
			List<String> needPermissions = getDeniedPermissions(permissions);
			ActivityCompat.requestPermissions(this,
					needPermissions.toArray(new String[needPermissions.size()]),
					REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * 检测是否说有的权限都已经授权
	 */
	private boolean checkPermissions(String[] permissions) {
		// Below Android M, permissions count as granted, so requestPermission calls
		// permissionSuccess at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 获取权限集中需要申请权限的列表
	 */
	private List<String> getDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissionList = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}

	/**
	 * 系统请求权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			if (verifyPermissions(grantResults)) {
				permissionSuccess(REQUEST_CODE_PERMISSION);
			} else {
				permissionFail(REQUEST_CODE_PERMISSION);
				showTipsDialog();
			}
		}
	}

	/**
	 * 确认所有权限都已授予
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// An empty result array, as from a cancelled request, counts as not granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return grantResults.length > 0;
	}

	/**
	 * 显示提示对话框
	 */
	private void showTipsDialog() {
		// Cancel only closes the dialog; OK opens this app's system settings page.
		new AlertDialog.Builder(this).setTitle("提示信息")
				.setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				}).show();
	}

	/**
	 * 启动应用权限设置界面
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI points the details screen at this app.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * 权限申请成功
	 */
	public void permissionSuccess(int requestCode) {
		// Default hooks only log; subclasses override them to act on the result.
		Log.d(tag, "获取权限成功=" + requestCode);
	}

	/**
	 * 权限申请失败
	 */
	public void permissionFail(int requestCode) {
		Log.d(tag, "获取权限失败=" + requestCode);
	}
}
