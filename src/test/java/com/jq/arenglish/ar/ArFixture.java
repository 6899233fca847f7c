package com.jq.arenglish.ar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.ar.BookrackActivity;
import com.jq.arenglish.bean.User;
import com.jq.arenglish.config.GreenDaoManage;
import com.jq.arenglish.config.UserSP;
import com.jq.arenglish.dao.DaoSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** The state the AR screens start from: a signed-in user, the network, free space and the views. */
final class ArFixture {

    private ArFixture() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DaoSession dao() {
        return GreenDaoManage.getInstance(app()).getSession();
    }

    /**
     * Starts the server stand-in and signs in user 7 of level 1 on Wi-Fi with free space. The
     * process-wide LocalBroadcastManager is dropped, or the screens of an earlier test would still
     * receive the unzip broadcasts.
     */
    static StubServer start() throws Exception {
        // The instance is created on first use, so this must run before any screen is built.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        StubServer server = StubServer.start();
        user("1");
        space(100000);
        network(ConnectivityManager.TYPE_WIFI);
        return server;
    }

    /** Signs in user 7 of the given level(s); is_all "0" lets the shelf fetch on open. */
    static void user(String role) {
        // The arguments are positional: id "7" first, the role ninth, and is_all "0" right after
        // it.
        new UserSP(app()).save(new User("7", "c7", "", "", "小明", "", "", "", role, "0", "L7", "", "", ""));
        // Granted up front so screens open without asking; a test denies CAMERA again to reach the
        // explainer.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Free space of every volume, in 4 KB blocks. */
    static void space(int blocks) {
        // Total, free and available counts are all set to blocks; 100000 × 4 KB is about 400 MB.
        ShadowStatFs.registerStats("/", blocks, blocks, blocks);
    }

    /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for no network. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network; otherwise a connected, available network of the
        // given type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the shelf and waits until it shows its first book. */
    static BookrackActivity shelf() throws Exception {
        final BookrackActivity a = Robolectric.buildActivity(BookrackActivity.class).setup().get();
        // Books arrive through worker threads, so the first cover shows some time after setup.
        Waits.until(() -> cover(a, 0) != null);
        return a;
    }

    /** The tappable cover of the i-th book on the shelf's first row, or null. */
    static View cover(BookrackActivity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.lv_bookrack);
        if (lv.getChildCount() == 0) {
            return null;
        }
        // The first list row holds lv_gv; its first child is the row of books and its children are
        // the books.
        ViewGroup row = (ViewGroup) ((ViewGroup) lv.getChildAt(0).findViewById(R.id.lv_gv)).getChildAt(0);
        // Returns null past the end instead of throwing, so Waits can poll for a cover to appear
        // or go away.
        return i < row.getChildCount() ? row.getChildAt(i).findViewById(R.id.rl_book_mengban) : null;
    }

    /** The i-th row shown in a list, or null. */
    static View row(ListView lv, int i) {
        return i < lv.getChildCount() ? lv.getChildAt(i) : null;
    }
}
