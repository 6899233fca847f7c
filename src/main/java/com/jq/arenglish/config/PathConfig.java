/*
 * Builds folder paths under the app's area on external storage, creating each folder when it is
 * asked for, and checks free space before downloads and unzips. The storage root is static and
 * read once when the class loads; the constructor only trims its trailing slash, and all instances
 * share that root. getArPath and getGlideCache join the root with a fixed relative path, while
 * getArPath2 asks the platform for the app's external files directory. The space checks work in
 * KB, require a 10 MB margin and show a toast when space is short.
 */
package com.jq.arenglish.config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PathConfig {
    private static final String TAG ="PathConfig";

    private static final String pkg = "com.jq.arenglish";

    private static final String path = "/Android/data/" + pkg + "/files/";

    private static final String ar = "ar";
    private static final String glide_cache = "glide_cache";

    private static String root = Environment.getExternalStorageDirectory().getPath();//这里全局仅保存一份，那么外置卡一变，这里就不对了，要做判断
    private Context context;

    public PathConfig(Context context){
        this.context = context;
        // Trimming keeps root + path from containing a double slash: /sdcard/ becomes /sdcard, so
        // the ar folder is /sdcard/Android/data/com.jq.arenglish/files/ar.
        if(root.endsWith("/") && root.length()>=1){
            root = root.substring(0, root.length()-1);
        }
    }

    public String getArPath(){
        File file = new File(root + path + ar);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getPath();
    }

    //    /storage/emulated/0/Android/data/com.jq.arenglish/files/ar
    public String getArPath2(){
        File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/"+ar);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getPath();
    }
    public String getGlideCache(){
        File file = new File(root + path + glide_cache);
        if(!file.exists()){
            file.mkdirs();
        }
        return file.getPath();
    }


    /**
     * Free bytes on the root volume are the block size times the number of available blocks; API
     * 18 and newer use the long getters.
     */
    private static long getRomAvailableSize(Context context) {
        StatFs stat = new StatFs(root);
        long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        return blockSize * availableBlocks;
    }

    /**
     * sizetmp must be a decimal size in KB, or parseLong throws. A 10 MB margin is added: 50,000
     * KB needs at least 60,240 KB free.
     */
    public static boolean spaceVerify(Context cxt, String sizetmp) {
        boolean has_space = false;
        long space = 10 * 1024;//10M
        long size = getRomAvailableSize(cxt) / 1024;//unit=KB
        long file_size = Long.parseLong(sizetmp);
        Log.e(TAG, size + "--" + file_size);
        if (size < file_size + space) {
            Toast.makeText(cxt, "手机空间不足，不能下载", Toast.LENGTH_SHORT).show();
        } else {
            has_space = true;
        }
        return has_space;
    }
    //得到zip压缩文件解压后的真实size
    public static long getZipTrueSize(String filePath) {
        // Adds up the uncompressed size of every entry and converts the total to KB by integer
        // division: entries of 600,000 and 500,000 bytes give 1,074. If the file can't be opened,
        // the result is 0.
        long size = 0;
        ZipFile f;
        try {
            f = new ZipFile(filePath);
            Enumeration<?> en = f.entries();
            while (en.hasMoreElements()) {
                size += ((ZipEntry) en.nextElement()).getSize();
            }
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        size /= 1024;
        Log.e(TAG, "unzipsize--" + size);
        return size;
    }
    /**
     * 判断空间是否足够--用于解压
     */
    public static boolean checkZipSpace(Context cxt, String filePath) {
        boolean has_space = false;
        long space = 10 * 1024;//10M
        long size = getRomAvailableSize(cxt) / 1024;//unit=KB
        long file_size = getZipTrueSize(filePath);
        // When the zip can't be read its size counts as 0, so only the 10 MB margin has to be
        // free.
        if (size < file_size + space) {
            Toast.makeText(cxt, "手机空间不足，解压失败", Toast.LENGTH_SHORT).show();
        } else {
            has_space = true;
        }
        return has_space;
    }
}
