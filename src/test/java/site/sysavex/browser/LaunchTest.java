/*
 * First launch checks under Robolectric, against the backend stand-in: MainActivity opens on its
 * home stage, and MobilePlayerActivity opens from an intent with video_url and title and shows the title.
 */
package site.sysavex.browser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.PrefsStore;
import stubs.BackendStub;

/**
 * Checks the first screen of each activity under Robolectric against a BackendStub server that
 * setUp starts and tearDown stops. setUp stores that server's base URL through PrefsStore before
 * any activity is built. The first test checks that MainActivity opens with stage 0 shown and
 * stage 1 hidden. The second test checks that MobilePlayerActivity shows the title extra it was
 * started with.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    public BackendStub backend;

    @Before
    public void setUp() {
        backend = BackendStub.start(0);
        // Runs before the test builds its activity, so the activity finds this URL already stored
        // when it is created.
        new PrefsStore(RuntimeEnvironment.getApplication()).setBaseUrl(backend.baseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void mainActivityShowsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.stage);
        assertEquals(View.VISIBLE, activity.stages[0].getVisibility());
        assertEquals(View.GONE, activity.stages[1].getVisibility());
    }

    @Test
    public void playerShowsTitle() {
        // The video_url points at an HLS playlist path on the server, and the title extra is what
        // tvTitle must show once setup() has run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePlayerActivity.class)
                .putExtra("video_url", backend.baseUrl() + "/video/master.m3u8")
                .putExtra("title", "Phim thử");
        MobilePlayerActivity activity = Robolectric.buildActivity(MobilePlayerActivity.class, intent).setup().get();
        assertEquals("Phim thử", activity.tvTitle.getText().toString());
    }
}
