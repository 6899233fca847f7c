/*
 * Checks three controls against StubServer: fetching one book with its sections and local paths,
 * requesting a page of video sections, and uploading a picture for a share page. Each test starts
 * a control with the shared Handler, then reads the next message through reply, so requests and
 * replies pair up in order. One test replaces the stub's get_zip action mid-test to control the
 * zip URL in the answer.
 */
package com.jq.arenglish.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;
import com.jq.arenglish.bean.ShareBean;
import com.tools.httputils.download.download.DownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The area controls that no screen calls yet: one book by its code, the video pages, a point-reading share. */
public class AreaControlsTest extends ControlTest {

    @Test
    public void getBook_theBookWithItsSections_anUnknownCodeFails_aZipNamedWithoutADot() throws Exception {
        new GetBookControl(handler, activity).get(activity, "101", user("1"));
        Book book = reply(200);
        // The paths the control sets are built from the download manager's target folder plus a
        // slash.
        String folder = DownloadManager.getInstance(activity).getTargetFolder() + "/";
        assertEquals("101", book.getBSid());
        assertEquals(folder + "101", book.getUnzipPath());
        // The zip path is the target folder plus the last segment of the zip URL, taken after the
        // final slash.
        assertEquals(folder + book.getBZipUrl().substring(book.getBZipUrl().lastIndexOf('/') + 1), book.getZipPath());
        assertEquals(3, book.getSections().size());
        assertEquals("1012", book.getSections().get(1).getSSid());

        // Code 999 comes back with what 500.
        new GetBookControl(handler, activity).get(activity, "999", user("1"));
        reply(500);

        // a zip named without an extension
        server.action("get_zip", req -> StubServer.ok("", new JSONObject().put("id", "103")
                .put("zip_url", "/upload/ar/flyers").put("list", new JSONArray())));
        // After the override, get_zip answers with id 103, the URL /upload/ar/flyers and an empty
        // list, so the expected zip path is folder + "flyers", the whole last segment with no
        // extension.
        new GetBookControl(handler, activity).get(activity, "103", user("1"));
        assertEquals(folder + "flyers", ((Book) reply(200)).getZipPath());
    }

    @Test
    public void getAudio_theLastPageOfVideoSections() throws Exception {
        List<Section> list = new ArrayList<>();
        // Page 1 with a size of 10; the reply has what 505 and its one section is appended to the
        // passed list.
        new GetAudioControl(handler, activity, list).get(activity, user("1"), 1, 10);
        reply(505);
        assertEquals(1, list.size());
        assertEquals("1011", list.get(0).getSSid());
        assertEquals("101", list.get(0).getBId());
    }

    @Test
    public void dianDuShare_uploadsThePictureAndGetsItsPage() throws Exception {
        File picture = new File(activity.getCacheDir(), "page.png");
        // Only the file's path is passed to submit, so three bytes of content are enough to have a
        // file to upload.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        new DianDuShareControl(handler, activity).submit("1", "L1", picture.getPath(), "我的点读");
        ShareBean share = reply(200);
        assertTrue(share.getHtml(), share.getHtml().length() > 0);

        // Empty user and id arguments make the submission end with what 500.
        new DianDuShareControl(handler, activity).submit("", "", picture.getPath(), "我的点读");
        reply(500);
    }
}
