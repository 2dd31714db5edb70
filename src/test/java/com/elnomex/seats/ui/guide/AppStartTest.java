/*
 * Robolectric tests start the app from the launcher and follow it through SplashActivity to
 * MainActivity's Home tab. They check the started ForegroundService and the logged-out Home and Me
 * tabs, and they wait for the catalog and error-code files to be written. They also check that the
 * splash start image is cached, and that a stopped test server still lets the app reach Home.
 * Tests that stop TestSeatsApp.server restart it on the same port in a finally block. setUp grants
 * permissions and points startImage at image/adImg.
 */
package com.elnomex.seats.ui.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.errorcode.ErrorCodeManager;
import com.elnomex.seats.service.ForegroundService;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.MainFragment;
import com.elnomex.seats.ui.main.MeFragment;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, from the manifest's launcher to the Home tab of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The file where the splash screen caches its downloaded start image.
     */
    private File startImage;

    @Before
    public void setUp() {
        AppRunner.grantPermissions();
        startImage = new File(FileUtils.getOrCreateDir(AppRunner.app(), "image"), "adImg");
    }

    @Test
    public void launcherLeadsToHomeTabLoggedOut() {
        Activity splash = AppRunner.launch();
        assertTrue(splash instanceof SplashActivity);

        MainActivity main = AppRunner.next(MainActivity.class);
        // The splash screen finishes once it has opened MainActivity.
        assertTrue(splash.isFinishing());
        MainNavigateTabBar tabBar = (MainNavigateTabBar) main.findViewById(R.id.main_tab_bar);
        assertTrue(tabBar.getCurrentFragment() instanceof MainFragment);
        assertNotNull("four fragment tabs", tabBar.getTabView(3));
        // The first service the app started must be ForegroundService.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());

        // Logged out, Home offers "to login" and Me offers login.
        View toLogin = tabBar.getCurrentFragment().getView().findViewById(R.id.to_login_layout);
        assertEquals(View.VISIBLE, toLogin.getVisibility());
        // Index 3 selects the Me tab; the switch happens asynchronously, hence the wait below.
        tabBar.setCurrentSelectedTab(3);
        AppRunner.waitUntil("the Me tab", () -> tabBar.getCurrentFragment() instanceof MeFragment);
        TextView loginText = (TextView) tabBar.getCurrentFragment().getView().findViewById(R.id.me_login_txt);
        assertEquals(main.getString(R.string.login_immediately), loginText.getText().toString());

        // The base info leads to the catalog and the error-code table.
        File catalog = new File(FileUtils.getOrCreateDir(AppRunner.app(), "catalog"), "2_en/2.json");
        AppRunner.waitUntil("the catalog", catalog::exists);
        File errorCodes = new File(ErrorCodeManager.fileDir, "errorcodes_en_US.properties");
        AppRunner.waitUntil("the error codes", errorCodes::exists);
    }

    @Test
    public void firstStartFetchesTheStartImageAndTheNextShowsIt() throws Exception {
        // Clears an image left by an earlier run, so this start has to download it; passes if the
        // file is absent or deleted.
        assertTrue(!startImage.exists() || startImage.delete());
        SplashActivity splash = (SplashActivity) AppRunner.launch();
        ImageView image = (ImageView) splash.findViewById(R.id.img_splash);
        AppRunner.waitUntil("the downloaded start image", () -> bitmapOf(image) != null);
        assertTrue(startImage.exists());

        // The next start shows the cached image at once, even with the server out of reach.
        int port = java.net.URI.create(TestSeatsApp.server.getBaseUrl()).getPort();
        TestSeatsApp.server.stop();
        try {
            SplashActivity second = (SplashActivity) AppRunner.launch();
            assertNotNull(bitmapOf((ImageView) second.findViewById(R.id.img_splash)));
        } finally {
            TestSeatsApp.server.start(port);
        }
    }

    @Test
    public void unreachableServerStillReachesHome() throws Exception {
        int port = java.net.URI.create(TestSeatsApp.server.getBaseUrl()).getPort();
        TestSeatsApp.server.stop();
        try {
            AppRunner.launch();
            MainActivity main = AppRunner.next(MainActivity.class);
            assertNotNull(main);
            // The failed connection shows tip_server_unconnect as a toast, yet Home still opens.
            assertEquals(main.getString(R.string.tip_server_unconnect), ShadowToast.getTextOfLatestToast());
        } finally {
            TestSeatsApp.server.start(port);
        }
    }

    /**
     * Gives null while the ImageView has no drawable or a non-bitmap one, which the waits treat as
     * "not shown yet".
     */
    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
