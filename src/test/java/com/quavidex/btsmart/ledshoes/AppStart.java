package com.quavidex.btsmart.ledshoes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README: mvn -B test -Dtest=AppStart): runs the real app as a phone would,
 * follows the screens it opens, saves a picture of each under target/screens and prints the
 * texts shown. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        AppHost.phoneReady();
        Activity screen = AppHost.launch();
        while (screen != null) {
            show(screen);
            screen = AppHost.next();
        }
    }

    /** The same start with a shoe saved by an earlier connect, answering: the main screen, then each tab tapped. */
    @Test
    public void startWithSavedShoe() throws IOException {
        Activity main = AppHost.launchWith("11:22:33:44:55:66");
        AppHost.answer("11:22:33:44:55:66");
        show(main);
        for (int position : new int[]{1, 2, 3}) {
            AppHost.tab(main, R.id.main_bottombar_container, position);
            show(main, "-tab" + position);
        }
    }

    private static void show(Activity screen) throws IOException {
        show(screen, "");
    }

    private static void show(Activity screen, String suffix) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", screen.getClass().getSimpleName() + suffix + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + suffix + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
