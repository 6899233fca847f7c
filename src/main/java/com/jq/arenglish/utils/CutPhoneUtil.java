/*
 * Captures an activity's screen as a bitmap without the status bar, writes a bitmap to external
 * storage as a JPEG, and deletes files or whole directory trees. activityShot and saveToSD are
 * instance methods meant to be used in that order, and saveToSD recycles the bitmap it was given
 * once its output stream was opened. The delete helpers are static: delete checks what the path is
 * and calls deleteFile or deleteDirectory, and deleteDirectory calls itself for each subdirectory.
 * Each delete method reports its outcome on standard output and returns a boolean.
 */
package com.jq.arenglish.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截图（手机屏幕）的工具类
 */
public class CutPhoneUtil {
	public static final String TAG = "截图手机屏幕";
	private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "Screenshot%s.jpg";
	private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s";
	public final static String SCREENSHOTS_DIR_NAME = "shareScreenShots";

	public Bitmap activityShot(Activity activity) {
		/* 获取windows中最顶层的view */
		View view = activity.getWindow().getDecorView();
		// The drawing cache must be enabled and built so getDrawingCache returns the rendered
		// window; it is torn down again after the crop.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		/* 获取状态栏高度 */
		Rect rect = new Rect();

		view.getWindowVisibleDisplayFrame(rect);
		// The top of the visible display frame is the status bar height, used as the number of
		// rows to skip.
		int statusBarHeights = rect.top;
		WindowManager windowManager = activity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		/* 获取屏幕长和高 */
		int widths = outMetrics.widthPixels;
		// For a 1080 by 1920 display with a frame top of 63, the crop starts at row 63 and is 1857
		// rows tall.
		int heights = outMetrics.heightPixels;

		/* 去掉状态栏 */
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
				statusBarHeights, widths, heights - statusBarHeights);

		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * 保存到sdcard
	 * A failed write leaves no file at the returned path, so a caller can tell by File.exists.
	 */
	public String saveToSD( Bitmap bmp) {
		FileOutputStream stream = null;
		// Stays null when external storage is not mounted, so callers get null instead of a path.
		String mFilePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			long dataTake = System.currentTimeMillis();

			// The name carries a 14-digit timestamp down to the second, so two saves within the
			// same second target the same file and the later one overwrites it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sdf.format(new Date(dataTake));

			final String mFileName = String.format(
					SCREENSHOT_FILE_NAME_TEMPLATE, date);
			File mScreenshotDir = new File(SCREENSHOTS_DIR_NAME);

			if (!mScreenshotDir.exists()) {
				mScreenshotDir.mkdirs();
			}
			final String mstrRootPath = Environment
					.getExternalStorageDirectory().toString();
			// The path is the storage root, then the shareScreenShots folder, then the timestamped
			// file name.
			mFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE,
					mstrRootPath, SCREENSHOTS_DIR_NAME, mFileName);
			File file = new File(mFilePath);
			if (!file.exists()) {
				try {
					// mkdir creates only the screenshot folder itself, relying on the storage root
					// already existing.
					file.getParentFile().mkdir();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				stream = new FileOutputStream(file);
				// Compresses at JPEG quality 60.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				file.delete();
			} catch (IOException e) {

				e.printStackTrace();
				file.delete();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						// The bitmap is recycled only when the stream was opened, so callers must
						// not draw it afterwards; if opening failed it stays usable.
						bmp.recycle();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} 
		 return mFilePath;
		 
	}
	
	/**
	 * 删除单个文件
	 * @param   sPath    被删除文件的路径
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static  boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				flag = true;
				System.out.println("删除单个文件" + sPath + "成功！");
			} else {
				System.out.println("删除单个文件" + sPath + "失败！");
			}
		} else {
			System.out.println("删除单个文件失败：" + sPath + "不存在！");
		}
		return flag;
	}

	/**
	 * 删除目录
	 * @param dir 被删除目录的文件路径
	 * @return  目录删除成功返回true，否则返回false
	 */
	public static  boolean deleteDirectory(String dir) {
		//如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!dir.endsWith(File.separator)) {
			// A trailing separator is added so the path prints consistently in the messages.
			dir = dir + File.separator;
		}

		boolean flag = false;
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			System.out.println("删除目录失败：" + dir + "不存在！");
			return flag;
		}
		flag = true;
		// A null listing, which happens when the directory cannot be read, is treated as empty by
		// the loop condition.
		File[] files = dirFile.listFiles();

		// 删除文件夹中的所有文件包括子目录
		for (int i = 0; files != null && i < files.length; i++) {
			//删除子文件
			if (files[i].isFile()) {
				// The loop stops at the first failure, leaving later entries in place, and the
				// directory itself is then kept.
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} //删除子目录
			else if (files[i].isDirectory()) {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}

		if (!flag) {
			System.out.println("删除目录失败！");
			return false;
		}

		//删除当前目录
		if (dirFile.delete()) {
			System.out.println("删除目录" + dir + "成功！");
			return true;
		} else {
			return false;
		}
	}

	
	
	/**
	 * 删除文件或目录 成功返回true，不存在或被占用返回false
	 */
	public static  boolean delete(String sPath)
	{
		File file = new File(sPath);
		if (!file.exists())
		{
			System.out.println("删除文件失败:" + sPath + "不存在！");
			return false;
		}
		else
		{
			// Files and directories are routed to their own helper; anything else that exists goes
			// to deleteDirectory.
			if (file.isFile())
				return CutPhoneUtil.deleteFile(sPath);
			return CutPhoneUtil.deleteDirectory(sPath);
		}
	}
			
	

	
	
}
