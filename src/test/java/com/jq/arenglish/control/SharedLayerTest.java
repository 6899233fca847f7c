package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.jq.arenglish.MyApplication;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.DaoMaster;
import com.jq.arenglish.dao.DaoSession;
import com.jq.arenglish.unzip.UnZipCallBack;
import com.jq.arenglish.unzip.UnZipRunable;
import com.jq.arenglish.unzip.UnZipper;
import com.jq.arenglish.unzip.strg.DefaultUnziper;
import com.jq.arenglish.wxapi.WxShareUtils;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the screens stand on: logging out, closing the app, the database and its upgrade, unzipping. */
public class SharedLayerTest extends ControlTest {

    @Test
    public void unLogin_blanksTheIdAndOpensLogin_closesEveryScreen() throws Exception {
        MyApplication app = (MyApplication) activity.getApplication();
        new UserSP(app).save(user("1"));
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        app.add(activity);
        app.add(other);
        app.unLogin(activity);
        assertEquals("", new UserSP(app).get().getId());
        assertEquals("the account stays for the next login", "10001", new UserSP(app).get().getCode());
        assertEquals("com.jq.arenglish.activity.home.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing() && other.isFinishing());
    }

    @Test
    public void books_queriedByUserAndCode_keptOverTheSchemaUpgrade() throws Exception {
        DaoSession session = GreenDaoManage.getInstance(activity).getSession();
        Database db = session.getDatabase();
        // a version-3 book table, without the version column
        db.execSQL("DROP TABLE \"BOOK\"");
        db.execSQL("CREATE TABLE \"BOOK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"B_SID\" TEXT, \"B_NAME\" TEXT,"
                + " \"U_ID\" TEXT, \"IS_READY\" INTEGER NOT NULL, \"ROLE\" TEXT)");
        db.execSQL("INSERT INTO \"BOOK\" (B_SID, B_NAME, U_ID, IS_READY, ROLE) VALUES ('b1', 'Starters', '1', 1, '1')");
        new DaoMaster.DevOpenHelper(activity, "arenglish.db").onUpgrade(db, 3, 4);

        BookDao dao = session.getBookDao();
        dao.insert(new Book(null, "b1", "", "Starters", "", "", "", "", "2", false, "", "", "1", "1"));
        dao.insert(new Book(null, "b2", "", "Movers", "", "", "", "", "1", false, "", "", "2", "1"));
        Book book = dao.queryBuilder().where(BookDao.Properties.UId.eq("1"), BookDao.Properties.BSid.eq("b1")).build().unique();
        assertEquals("Starters", book.getBName());
        assertTrue(book.getIsReady());
        assertNull(book.getVersion());
        assertEquals(2, dao.queryBuilder().where(BookDao.Properties.UId.eq("1")).build().list().size());
        // a fresh book equals a stored one of the same user and code
        Book fresh = new Book(null, "b1", "", "", "", "", "", "", "1", false, "", "", "", "");
        assertTrue(dao.loadAll().contains(fresh));
    }

    @Test
    public void unzip_reportsEachEntry_andABrokenZip() throws Exception {
        File zip = File.createTempFile("book", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"Unit 1/Hello.mp3", "targets.xml"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        List<String> calls = new ArrayList<>();
        UnZipCallBack back = new UnZipCallBack() {
            @Override
            public void run(int max, int progress, String path) {
                calls.add(max + "/" + progress);
            }

            @Override
            public void throwType(int type) {
            }

            @Override
            public void throwBook(Object b) {
            }

            @Override
            public void throwSection(Section section) {
            }
        };
        new UnZipRunable(zip.getPath(), dir.getPath(), new UnZipper(new DefaultUnziper()), back).run();
        assertEquals("[2/1, 2/2]", calls.toString());
        assertEquals("Unit 1/Hello.mp3", new String(Files.readAllBytes(new File(dir, "Unit 1/Hello.mp3").toPath()), "UTF-8"));

        calls.clear();
        Files.write(zip.toPath(), "not a zip".getBytes("UTF-8"));
        new UnZipRunable(zip.getPath(), dir.getPath(), new UnZipper(new DefaultUnziper()), back).run();
        assertEquals("[0/-1]", calls.toString());
    }

    @Test
    public void wxShare_choiceOfChatOrMoments_saysWhenWeChatIsMissing() throws Exception {
        Bitmap thumb = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        WxShareUtils.showAlert(activity, "http://share.example:9700/s/1.html", "分享", "text", thumb, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
