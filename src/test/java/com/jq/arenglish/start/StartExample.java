/*
 * Drives the app from launch for 30000 ms of looper time while StubServer answers, one AppHost
 * step at a time, and reports each screen once it has settled. screen() builds a fingerprint
 * string of what is up, and the loop compares it after every step. When the fingerprint has stayed
 * the same for 20 steps, show() prints the visible texts and writes a PNG of the activity with its
 * dialogs drawn over it. StubServer is stopped in a finally block, so a failing step still frees
 * it.
 */
package com.jq.arenglish.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with the server stand-in answering: the launcher activity, its
 * looper, the services and screens it starts. Each screen it reaches is shown: its visible texts on
 * stdout and a picture under target/start/. Nobody touches the screen, so it stops where the app
 * waits for the user. Run: mvn -B -o test -Dtest=StartExample (a 720x1280 phone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            AppHost host = new AppHost();
            host.launch();
            String shown = "";
            int quiet = 0;
            int n = 0;
            // At 100 ms per step this is 300 steps, whatever happens on screen.
            for (long t = 0; t < 30000; t += AppHost.STEP) {
                host.step();
                String now = screen(host);
                if (!now.equals(shown)) {
                    shown = now;
                    quiet = 0;
                } else if (++quiet == 20) {
                    // quiet only hits exactly 20 once per unchanged stretch, after 2000 ms of
                    // looper time, so each settled screen is shown once and gets the next number.
                    show(host, ++n);
                }
            }
            System.out.println("== the app now waits for the user");
        } finally {
            StubServer.stop();
        }
    }

    /** What is on the screen: the top activity, the dialogs over it, what the system was asked. */
    private static String screen(AppHost host) {
        // String.valueOf gives "null" when no activity is open, so an empty stack is a state of
        // its own.
        StringBuilder s = new StringBuilder(String.valueOf(host.top()));
        for (Dialog d : dialogs()) {
            s.append(' ').append(d);
        }
        if (host.top() != null) {
            s.append(' ').append(shadowOf(host.top()).getLastRequestedPermission());
        }
        // The count of intents for other apps is part of the fingerprint, so a new outside request
        // counts as a change.
        return s.append(' ').append(host.external.size()).toString();
    }

    private static List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        // The shown list can hold dialogs that are no longer up; only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                list.add(d);
            }
        }
        return list;
    }

    private static void show(AppHost host, int n) throws Exception {
        Activity activity = host.top();
        String name = activity == null ? "none" : activity.getClass().getSimpleName();
        System.out.println("== screen " + n + ": " + name);
        // With no activity there is nothing to draw; only the heading is printed.
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the picture size; 360dp by 640dp at xhdpi (2x) gives
        // 720x1280 pixels.
        int w = decor.getWidth();
        int h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        texts(decor, "   ");
        for (Dialog d : dialogs()) {
            System.out.println("  dialog:");
            View view = d.getWindow().getDecorView();
            texts(view, "   ");
            // Each dialog first dims everything drawn so far with black at alpha 120, so a second
            // dialog dims the first again.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centers the dialog: a 600-pixel-wide dialog on 720 pixels is shifted right by (720 -
            // 600) / 2 = 60.
            canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("  the system asks for permissions: " + String.join(", ", request.requestedPermissions));
        }
        for (android.content.Intent intent : host.external) {
            // Intents with the permission-request action are left out, as the request is printed
            // above from the activity's shadow.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("  for another app: " + intent);
            }
        }
        // For example target/start/3-LoginActivity.png.
        File file = new File("target/start/" + n + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    private static void texts(View view, String indent) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text.length() > 0) {
                System.out.println(indent + text);
            } else if (view instanceof EditText && tv.getHint() != null) {
                System.out.println(indent + "[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are walked depth-first in layout order, all at the same indent.
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
