/*
 * Unpacks a zip file on one background thread each time the service is started, and reports
 * progress to the app through local broadcasts. onStartCommand reads the book id and paths from
 * the intent, looks up the signed-in user's first Diandu record for that id, and queues an
 * UnZipRunable that wraps a DefaultUnziper. The anonymous UnZipCallBack gets that record from the
 * runnable's constructor. It then turns each progress report into a progress or error broadcast.
 * When progress reaches max it broadcasts success, marks the record ready, saves it and deletes
 * the zip; on an error it marks the record not ready.
 */
package com.jq.arenglish.unzip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jq.arenglish.bean.Diandu;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.DianDuDao;
import com.jq.arenglish.unzip.strg.DefaultUnziper;
import com.jq.arenglish.utils.WLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnZipDianuService extends Service {
    /**
     * Values for the ZIP_OR_MOVE extra; every broadcast this service sends carries UNZIP.
     */
    public final static int UNZIP = 17;
    public final static int MOVE = 18;

    private LocalBroadcastManager localBroadcastManager;
    private String tag = UnZipDianuService.class.getSimpleName();

    /**
     * Broadcast actions and intent extra keys; UNZIP_PROGRESS is both an action and the key of the
     * progress count.
     */
    public final static String UNZIP_SUCCESS = "dunzip_success";
    public final static String UNZIP_PROGRESS = "dunzip_progress";
    public final static String UNZIP_ERROR = "dunzip_error";
    public final static String UNZIP_MAX = "dunzip_max";
    public final static String ZIP_FILE_NAME = "file_name";
    public final static String ZIP_PATH = "file_path";
    public final static String UNZIP_PATH = "unzip_path";
    public final static String BROADTYPE = "dbroadtype";
    public final static String ZIP_OR_MOVE = "dzip_or_move";

    /**
     * Error codes arrive through the progress argument of UnZipCallBack.run; being negative, they
     * cannot clash with a real count.
     */
    public final static int UNZIP_ERROR_ZIPEXCEPTION = -1;
    public final static int UNZIP_ERROR_IOEXCEPTION = -2;
    public final static String INSTALLED = "dinstall";
    public final static String BOOKID = "bookid";
    /**
     * Created in onCreate, then used on the main thread and, through the callback, on the worker
     * thread.
     */
    DianDuDao bookDao;
    /**
     * A single worker thread runs jobs one at a time, in the order they are started; it ends with
     * the service, after the jobs already queued.
     */
    private ExecutorService executorService = Executors
            .newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so clients must start the service instead.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both need a Context, so they are made here, before any onStartCommand call uses them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        bookDao = new DianDuDao(this);

    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 for a null intent, which the system passes when it restarts a sticky service; no
        // job is queued then.
        int result = 0;
        if (intent != null) {
            final String bookid = intent.getStringExtra(BOOKID);

            UserSP userSP = new UserSP(this);
            String uid = userSP.get().getId();
            // Only the first matching record is used; with no match, book stays null and the
            // callback skips every ready-flag update.
            List<Diandu> temp = bookDao.getListBySidForUser(uid, bookid);
            Diandu book = null;
            if (temp != null && !temp.isEmpty()) {
                book = temp.get(0);
            }

            final String zip_path = intent.getStringExtra(ZIP_PATH);
            final String zip_name = intent.getStringExtra(ZIP_FILE_NAME);
            final String unzip_path = intent.getStringExtra(UNZIP_PATH);
            WLog.printe(zip_path);
            // The constructor calls throwType, throwBook and throwSection at once on this thread,
            // so rbook is set before the job is queued; type is 0 here and section stays null.
            UnZipRunable runable = new UnZipRunable(zip_path, unzip_path,
                    new UnZipper(new DefaultUnziper()), new UnZipCallBack() {
                Diandu rbook;
                int rtype;

                @Override
                public void run(int max, int progress, String dirName) {
                    WLog.printe("" + progress);
                    // Error codes take their own cases; any other value, including max itself,
                    // goes out as a progress broadcast.
                    switch (progress) {
                        case UNZIP_ERROR_IOEXCEPTION:
                            if (rbook != null) {
                                rbook.setReady(false);
                                bookDao.update(rbook);
                            }
                            sendBroadcast(UNZIP_ERROR,
                                    UNZIP_ERROR_IOEXCEPTION, max, UNZIP);

                            break;
                        case UNZIP_ERROR_ZIPEXCEPTION:
                            if (rbook != null) {
                                rbook.setReady(false);
                                bookDao.update(rbook);
                            }
                            sendBroadcast(UNZIP_ERROR,
                                    UNZIP_ERROR_ZIPEXCEPTION, max, UNZIP);

                            break;
                        default:
                            sendBroadcast(UNZIP_PROGRESS, progress, max, UNZIP);
                            break;
                    }
                    // This check also runs after an error case; an error code is negative and
                    // max, the zip's entry count, is not, so an error never counts as complete.
                    if (progress >= max) {
                        // With max 20, the report with progress 20 first sends a progress
                        // broadcast for 20, then this success broadcast.
                        sendBroadcast(UNZIP_SUCCESS, progress, max, UNZIP);
                        if (rbook != null) {
                            rbook.setReady(true);
                            bookDao.update(rbook);
                        }

                        // The zip is deleted only after success; after an error it stays on disk.
                        File delfile = new File(zip_path);
                        Config.deleteFile(delfile);

                    }

                }

                @Override
                public void throwBook(Object b) {
                    rbook = (Diandu) b;
                }

                @Override
                public void throwType(int type) {
                    rtype = type;
                }

                @Override
                public void throwSection(Section section) {

                }
            }, book, 0);

            // On the single worker, jobs from several start calls run one after another, never in
            // parallel.
            executorService.execute(runable);
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;

    }

    /**
     * Only progress broadcasts carry max and progress; success and error carry just ZIP_OR_MOVE,
     * so a receiver cannot tell which error code occurred. An action not listed here sends an
     * intent with no action set.
     */
    private void sendBroadcast(String action, int progress, int max,
                               int zip_or_move) {
        Intent intent = new Intent();
        intent.putExtra(ZIP_OR_MOVE, zip_or_move);
        switch (action) {
            case UNZIP_PROGRESS:
                intent.setAction(UNZIP_PROGRESS);
                intent.putExtra(UNZIP_MAX, max);
                intent.putExtra(UNZIP_PROGRESS, progress);
                break;
            case UNZIP_SUCCESS:
                intent.setAction(UNZIP_SUCCESS);
                break;
            case UNZIP_ERROR:
                intent.setAction(UNZIP_ERROR);
                break;
            case INSTALLED:
                intent.setAction(INSTALLED);
                break;
        }

        // LocalBroadcastManager delivers only to receivers registered in this app process.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Copies in 1024-byte chunks and prints the running byte total. Returns true once the whole
     * file is copied; false if the source does not exist or the copy fails.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                // Each stream is closed once opened, also when the copy throws.
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    // Opening the output creates newPath, or truncates it if it already exists.
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                return true;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
        // Reached when the source does not exist or when any exception was caught.
        return false;

    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * directory that is not empty; a null file is only logged.
     */
    public static void deleteFile(File file) {
        if (null == file) {
            Log.e("UnZipService.deleteFile", "File=null");
            return;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles can return null, for example when the directory cannot be read; its
                // children are then left and the directory's own delete fails.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File sf : files) {
                        deleteFile(sf);
                    }
                }
            }
            // The boolean result of delete is ignored, so a failure here passes silently.
            file.delete();
        }
    }

}
