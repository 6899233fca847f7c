/*
 * Checks two shared pieces: the greenDAO book table across the DevOpenHelper upgrade from version
 * 3 to 4, and how the RelativeLayoutC widget draws. The first test rebuilds the table in its older
 * shape with one row, runs the upgrade on the session's own database, then inserts and queries
 * through BookDao. The second lays the widget out in a 40 by 40 frame and reads one rendered
 * pixel.
 */
package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.jq.arenglish.bean.Book;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.dao.BookDao;
import com.jq.arenglish.dao.DaoMaster;
import com.jq.arenglish.dao.DaoSession;
import com.jq.arenglish.widget.RelativeLayoutC;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** What the screens stand on: the database and its upgrade, the widgets. */
public class SharedLayerTest extends ControlTest {

    @Test
    public void books_queriedByUserAndCode_keptOverTheSchemaUpgrade() throws Exception {
        DaoSession session = GreenDaoManage.getInstance(activity).getSession();
        Database db = session.getDatabase();
        // a version-3 book table, without the version column
        db.execSQL("DROP TABLE \"BOOK\"");
        // Recreated without the version column, so the upgrade starts from the older shape with a
        // row already in it.
        db.execSQL("CREATE TABLE \"BOOK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"B_SID\" TEXT, \"B_NAME\" TEXT,"
                + " \"U_ID\" TEXT, \"IS_READY\" INTEGER NOT NULL, \"ROLE\" TEXT)");
        db.execSQL("INSERT INTO \"BOOK\" (B_SID, B_NAME, U_ID, IS_READY, ROLE) VALUES ('b1', 'Starters', '1', 1, '1')");
        // The upgrade runs on the session's own database, so the session's DAOs then work on the
        // upgraded table.
        new DaoMaster.DevOpenHelper(activity, "arenglish.db").onUpgrade(db, 3, 4);

        BookDao dao = session.getBookDao();
        dao.insert(new Book(null, "b1", "", "Starters", "", "", "", "", "2", false, "", "", "1", "1"));
        dao.insert(new Book(null, "b2", "", "Movers", "", "", "", "", "1", false, "", "", "2", "1"));
        // unique() finds exactly one row for user 1 and code b1: the row from before the upgrade,
        // still ready and with a null version, while the b1 inserted afterwards belongs to another
        // user.
        Book book = dao.queryBuilder().where(BookDao.Properties.UId.eq("1"), BookDao.Properties.BSid.eq("b1")).build().unique();
        assertEquals("Starters", book.getBName());
        assertTrue(book.getIsReady());
        assertNull(book.getVersion());
        // Two rows for user 1: the row kept over the upgrade and the b2 inserted afterwards.
        assertEquals(2, dao.queryBuilder().where(BookDao.Properties.UId.eq("1")).build().list().size());
    }

    /**
     * Native graphics mode makes the canvas really rasterize, so pixel values can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedLayout_drawsItsBorderWithoutABackground() {
        FrameLayout parent = new FrameLayout(activity);
        // Fixed 40 by 40 layout params plus exact measure specs make the widget draw at that size.
        parent.addView(new RelativeLayoutC(activity), 40, 40);
        parent.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        // Pixel (20, 1) sits on the top edge in the middle; with no background set, a non-zero
        // alpha there is taken as the drawn border.
        assertTrue(Color.alpha(bitmap.getPixel(20, 1)) > 0);
    }
}
