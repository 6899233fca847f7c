/*
 * Runs unzip requests one after another on a single background thread. For each start intent it
 * builds an UnZipRunable around the zip and target paths, and the callback turns its reports into
 * local broadcasts. On completion the files are moved out of the zip-named folder, the database
 * rows are marked ready and the zip is deleted; an error report instead marks the rows not ready.
 * The ZIP_OR_MOVE extra tells receivers which phase a broadcast belongs to.
 */
package com.jq.arenglish.unzip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.config.Config;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.DaoSession;
import com.jq.arenglish.dao.SectionDao;
import com.jq.arenglish.unzip.strg.DefaultUnziper;
import com.jq.arenglish.utils.WLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unzips a downloaded AR book (type 17) or section (type 18) into the book's folder, then installs
 * it: the content of a top folder named like the zip is moved up into the book's folder. Progress,
 * success, install and errors go out by local broadcast, each carrying the request's type as
 * "broadtype"; the Book or Section rows are marked ready and the zip is deleted.
 */
public class UnZipService extends Service {
    /**
     * 17 and 18 do double duty: as the TYPE extra they mean book or section, and as the
     * ZIP_OR_MOVE extra they mean the unzip or the move phase.
     */
    public final static int UNZIP = 17;
    public final static int MOVE = 18;

    private LocalBroadcastManager localBroadcastManager;

    public final static String UNZIP_SUCCESS = "unzip_success";
    public final static String UNZIP_PROGRESS = "unzip_progress";
    public final static String UNZIP_ERROR = "unzip_error";
    public final static String UNZIP_MAX = "unzip_max";
    public final static String ZIP_FILE_NAME = "file_name";
    public final static String ZIP_PATH = "file_path";
    public final static String UNZIP_PATH = "unzip_path";
    public final static String BROADTYPE = "broadtype";
    public final static String ZIP_OR_MOVE = "zip_or_move";
    public final static String INSTALLED = "install";
    public final static String TYPE = "type";
    public final static String BOOKID = "bookid";
    public final static String SECTIONID = "sectionid";

    /**
     * Negative progress values, which the callback reads as errors rather than progress.
     */
    public final static int UNZIP_ERROR_ZIPEXCEPTION = -1;
    public final static int UNZIP_ERROR_IOEXCEPTION = -2;
    private DaoSession daoSession;
    /**
     * One worker thread, so requests run in the order they arrive and two never run at once.
     */
    private ExecutorService executorService = Executors
            .newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        daoSession = GreenDaoManage.getInstance(this).getSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no work and returns 0.
        int result = 0;
        if (intent != null) {
            // 17 = a book, 18 = a section of the book
            final int type = intent.getIntExtra(TYPE, UNZIP);
            final String bookid = intent.getStringExtra(BOOKID);
            final String sectionid = intent.getStringExtra(SECTIONID);
            final String zip_path = intent.getStringExtra(ZIP_PATH);
            final String zip_name = intent.getStringExtra(ZIP_FILE_NAME);
            final String unzip_path = intent.getStringExtra(UNZIP_PATH);
            WLog.printe(zip_path);
            UnZipRunable runable = new UnZipRunable(zip_path, unzip_path,
                    new UnZipper(new DefaultUnziper()), new UnZipCallBack() {

                @Override
                public void run(int max, int progress, String dirName) {
                    switch (progress) {
                        case UNZIP_ERROR_IOEXCEPTION:
                        case UNZIP_ERROR_ZIPEXCEPTION:
                            // An error marks the rows not ready and ends the report. The error
                            // broadcast carries only the type and phase, not the code.
                            setReady(type, bookid, sectionid, false);
                            sendBroadcast(UNZIP_ERROR, type, progress, max, UNZIP);
                            return;
                        default:
                            sendBroadcast(UNZIP_PROGRESS, type, progress, max, UNZIP);
                            break;
                    }
                    // Order matters: files are moved into place before the rows are marked ready,
                    // the zip is deleted only after that, and INSTALLED is sent last.
                    if (progress >= max) {
                        sendBroadcast(UNZIP_SUCCESS, type, progress, max, UNZIP);
                        // install looks for the unpacked files in unzip_path/zip_name and moves
                        // them up into unzip_path.
                        install(type, new File(unzip_path, zip_name), new File(unzip_path));
                        setReady(type, bookid, sectionid, true);
                        Config.deleteFile(new File(zip_path));
                        sendBroadcast(INSTALLED, type, progress, max, MOVE);
                    }
                }

                @Override
                public void throwBook(Object b) {
                }

                @Override
                public void throwType(int type) {
                }

                @Override
                public void throwSection(Section section) {
                }
            });
            executorService.execute(runable);
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    /**
     * Moves the files of the zip's top folder, if it has one, into the book's folder.
     */
    private void install(int type, File top, File folder) {
        // listFiles gives null when the top folder is missing or is not a folder; then nothing is
        // moved.
        File[] files = top.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File target = new File(folder, files[i].getName());
            // Any earlier copy is deleted first, so the rename can put the new file or folder in
            // its place.
            Config.deleteFile(target);
            files[i].renameTo(target);
            // Move progress counts files: with 4 entries, receivers get 1/4 through 4/4.
            sendBroadcast(UNZIP_PROGRESS, type, i + 1, files.length, MOVE);
        }
        // Deletes the emptied top folder.
        top.delete();
    }

    /**
     * Marks every stored row of the book (type 17) or of the section (type 18) ready or not; the
     * unzipped folder is shared by all users.
     */
    private void setReady(int type, String bookid, String sectionid, boolean ready) {
        // A section row is matched on book id and section id together. Every match gets the flag,
        // and updateInTx writes them all in one transaction.
        if (type == MOVE) {
            SectionDao sectionDao = daoSession.getSectionDao();
            List<Section> ss = sectionDao.queryBuilder()
                    .where(SectionDao.Properties.BId.eq(bookid), SectionDao.Properties.SSid.eq(sectionid))
                    .build().list();
            for (Section section : ss) {
                section.setIsReady(ready);
            }
            sectionDao.updateInTx(ss);
        } else {
            // Any type other than MOVE is handled as a book, matched on BSid.
            BookDao bookDao = daoSession.getBookDao();
            List<Book> bs = bookDao.queryBuilder()
                    .where(BookDao.Properties.BSid.eq(bookid))
                    .build().list();
            for (Book book : bs) {
                book.setIsReady(ready);
            }
            bookDao.updateInTx(bs);
        }
    }

    private void sendBroadcast(String action, int type, int progress, int max,
                               int unzip) {
        Intent intent = new Intent(action);
        intent.putExtra(BROADTYPE, type);
        intent.putExtra(ZIP_OR_MOVE, unzip);
        // max and progress are added only to progress broadcasts.
        if (UNZIP_PROGRESS.equals(action)) {
            intent.putExtra(UNZIP_MAX, max);
            intent.putExtra(UNZIP_PROGRESS, progress);
        }
        localBroadcastManager.sendBroadcast(intent);
    }
}
