package com.jq.arenglish.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import java.util.HashMap;

public class GetBitmapFromVideo {

	/**
	 * 获取视频第一帧
	 * 
	 * @param srcPath
	 *            视频源地址
	 * @param w
	 *            输出宽度
	 * @param h
	 *            输出高度
	 * @return Bitmap
	 */
	public static Bitmap AbbreviationsIconForNetVideo(String srcPath,
			int w, int h) {
		Bitmap bm = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		// Any failure to read the source is swallowed, and the method returns null.
		try {
			// From API 14 onward, the header-map overload is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(srcPath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(srcPath);
			}
			// With no time argument, a frame near the start of the video is returned.
			bm = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}
		// kind is MICRO_KIND, so the frame is scaled and cropped to w by h.
		if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bm != null) {
			bm = ThumbnailUtils.extractThumbnail(bm, w,
					h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bm;
	}

}
