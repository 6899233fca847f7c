/*
 * Takes the logged-in user's avatar through the camera path: the popup's camera item starts a
 * capture into a FileProvider URI, the capture result starts a crop of that same URI, and the crop
 * result's bitmap is uploaded when the finish button is clicked. Results are fed back by hand
 * through receiveResult in the order the screen expects them. The test then checks that the new
 * image path is kept in UserSP, in the server's record and as a file on the server.
 */
package com.jq.arenglish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.jq.arenglish.R;
import com.jq.arenglish.Waits;
import com.jq.arenglish.activity.home.HeadActivity;
import com.jq.arenglish.config.PathConfig;
import com.jq.arenglish.config.UserSP;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The avatar: shot, cropped, uploaded, and kept as the user's image. */
public class HeadActivityTest extends BaseScreenTest {

    @Test
    public void shotIsCroppedAndUploaded_nothingChosenIsTipped() throws Exception {
        login("1");
        // PathConfig keeps the first external storage folder it saw in a static; each test has its own
        Field root = PathConfig.class.getDeclaredField("root");
        root.setAccessible(true);
        // Points root at this test's external storage folder.
        root.set(null, Environment.getExternalStorageDirectory().getPath());
        HeadActivity a = Robolectric.buildActivity(HeadActivity.class).setup().get();
        a.findViewById(R.id.btn_finish_up).performClick();
        // Finishing before any image is chosen is refused with a tip.
        assertEquals("请选择图片或拍照", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rl_add_head).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is told to write into a content URI from the app's own FileProvider
        // authority.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jq.arenglish.fileprovider", out.getAuthority());

        // A capture that writes to EXTRA_OUTPUT returns no data, so a null intent is the normal
        // success.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on the file the capture wrote, given by the same URI.
        assertEquals(out, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The cropped image comes back as a Bitmap under the "data" extra, here 300x300.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        a.findViewById(R.id.btn_finish_up).performClick();
        Waits.until(a::isFinishing);
        String image = new UserSP(app).get().getImage();
        // The uploaded name starts with the user's id, "1_", under the avatar folder.
        assertTrue(image, image.startsWith("/upload/avatar/1_"));
        assertEquals(image, stored("1").getString("image"));
        // The path kept for the user resolves to a real file in the server's "files" folder.
        assertTrue(server.file("files" + image).exists());
    }
}
