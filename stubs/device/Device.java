/*
 * Stand-in for a phone, the app's host: Robolectric runs the app as a device would, and this class
 * does only the device's part. It starts the launcher activity that the manifest names, lets its
 * version check against the station stand-in and its splash run, opens the activity that it starts
 * with that intent's extras, then shows each page of the pager: the text on screen is printed and
 * a PNG of the screen is written to target/device/. Run by the README's start command:
 * mvn test -Dtest=Device
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import pf.isi.TiareFM.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Device {

    private static final File SCREENS = new File("target/device");

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        show(splash, "0-" + splash.getClass().getSimpleName());

        Intent next = null;
        for (int turn = 0; turn < 200 && next == null; turn++) {
            settle(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                return;
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println(splash.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName()
                + " with " + next.getExtras());
        Activity home = open(next);
        ViewPager pager = home.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            settle(60);
            show(home, (page + 1) + "-" + pager.getAdapter().getPageTitle(page));
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1);
        return activity;
    }

    /** Lets the app's threads work, and the main looper and its clock run, for turns of 50 ms. */
    private static void settle(int turns) throws InterruptedException {
        for (int i = 0; i < turns; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        System.out.println("=== " + name + " ===" + text);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
