package com.vtosters.lite;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import device.MediaDecoders;
import device.MediaStoreProvider;
import device.ShadowYuvImage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric: launches MainActivity through the manifest, opens the
 * screen named by -Dscreen (an entry's title), saves a PNG of it under target/ and prints its texts.
 * -Dapi.data names the API data file that the start hands to the program.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class Start {

    @Test
    public void start() throws Exception {
        // the device's parts that Robolectric lacks (stubs/device): video decoders, the media store over the
        // sample media, and the user's yes to the storage access that the manifest asks for
        MediaDecoders.INSTANCE.install();
        MediaStoreProvider.Companion.install(new File("stubs/gallery"), new File("stubs/video"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            ListView list = (ListView) activity.findViewById(android.R.id.content).getRootView().findViewWithTag(MainActivity.LIST_TAG);
            int position = -1;
            for (int i = 0; i < MainActivity.Companion.getSCREENS().size(); i++) {
                if (MainActivity.Companion.getSCREENS().get(i).getFirst().equalsIgnoreCase(screen)) position = i;
            }
            if (position < 0) throw new IllegalArgumentException("no screen named " + screen);
            list.performItemClick(null, position, position);
            Intent next = shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // frames over three seconds: what views load when drawn (images) and their animations settle
        for (int i = 0; i < 150; i++) {
            if (i % 10 == 0) root.draw(new android.graphics.Canvas(bitmap));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        bitmap.eraseColor(0);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target", "screen-" + (screen.isEmpty() ? "main" : screen.replaceAll("\\W", "_")) + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", saved " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
