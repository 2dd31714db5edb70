package com.elnomex.seats;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the app from its launcher, with the server stand-in running, and a
 * PNG of each screen it reaches under target/screens. Not part of the test run; start it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws IOException {
        System.out.println("Server stand-in at " + TestSeatsApp.server.getBaseUrl());
        AppRunner.grantPermissions();
        Activity splash = AppRunner.launch();
        save(splash, "1-splash");
        MainActivity main = AppRunner.next(MainActivity.class);
        save(main, "2-home");
        MainNavigateTabBar tabBar = (MainNavigateTabBar) main.findViewById(R.id.main_tab_bar);
        String[] tabs = {"3-mall", "4-service", "5-me"};
        for (int i = 0; i < tabs.length; i++) {
            // Tab 0 is Home, already saved as 2-home, so i=0 selects tab 1, saved as 3-mall, and
            // i=2 selects tab 3, saved as 5-me.
            tabBar.setCurrentSelectedTab(i + 1);
            AppRunner.waitUntil("tab " + tabs[i], () -> true);
            save(main, tabs[i]);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out by hand at exactly the bitmap's 720 by 1280 pixels makes the
        // drawing fill the PNG, whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory may already exist from an earlier run; the files in it are overwritten.
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
