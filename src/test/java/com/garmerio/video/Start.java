/*
 * A runner rather than a check: it passes whenever the chosen activity builds and draws. Its
 * results are the console text and the image file.
 */
package com.garmerio.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The Android host's part of a start, and no more: Robolectric creates MyApplication from the manifest,
 * then this starts the launcher activity (or -Dstart.activity with -Dstart.extras=key=value,...),
 * lets the main looper run, prints the texts that the screen shows and saves it as a PNG under target/.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // An empty property means the package's launcher activity, looked up through the package
        // manager.
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garmerio.video")
                : new Intent().setClassName("com.garmerio.video", name);
        // Pairs split on commas, then on the first '=' only, so values may contain '='. For
        // example, "a=1,b=x=y" gives a="1" and b="x=y". Pieces without '=', including the single
        // empty piece when the property is unset, are skipped. Every value is put as a string.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The first call moves the clock three seconds and runs the delayed tasks due by then. The
        // second runs whatever those tasks posted.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and draw renders the whole window into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from start.out, defaulting to target, and mkdirs creates it if needed;
        // the file is named after the activity's simple name.
        File out = new File(System.getProperty("start.out", "target"), "screen-" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screen saved to " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, so text inside a hidden parent
        // is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their labels and contents print as well;
        // empty texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, in child order, so the printout follows the layout's order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
