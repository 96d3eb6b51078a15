/*
 * Drives one full app start under Robolectric and records three screens: the splash, the first-run
 * instructions after the splash hands over and Bluetooth init completes, and the set-up screen
 * after a unit is connected on each leg. Each capture prints every visible non-empty text in
 * view-tree order and saves the rendered window as a PNG. The steps must run in order, because
 * each screen is the one the previous step's activity started or returned to.
 */
package telverio.com.telverio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import telverio.com.telverio.model.Enums;
import telverio.com.telverio.testunit.WornUnit;

/**
 * The start command (see README): starts the app as a phone does, with a stand-in unit on each
 * leg, prints what each screen shows and writes a PNG of it to target/screens/.
 * Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Clears singletons first, since an earlier run in the same JVM would otherwise leave its
        // state behind.
        AppHost.reset();
        Activity splash = AppHost.launch();
        show(splash, "1-splash");

        // Three seconds of looper time let the splash start the next activity, which next then
        // builds.
        AppHost.idleFor(Duration.ofSeconds(3));
        Activity main = AppHost.next(splash);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.manager() != null && AppHost.manager().isBluetoothInitCompleted();
            }
        });
        AppHost.idleFor(Duration.ofSeconds(2));
        // On the first run the set-up screen hands over to the instructions; back returns to it.
        show(main, "2-first-run-instructions");
        main.onBackPressed();
        AppHost.idle();

        // Connect returns only after each leg's connection processing has completed, and the extra
        // four seconds let the screen update before capture.
        AppHost.connect(WornUnit.create(Enums.LegType.LEFT_LEG, false), WornUnit.create(Enums.LegType.RIGHT_LEG, false));
        AppHost.idleFor(Duration.ofSeconds(4));
        show(main, "3-setup-units-connected");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window never attached to a display has width 0; it is laid out at 720 by 1280 pixels,
        // which is the 360 by 640 dp qualifier at xhdpi's density of 2.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // The bitmap takes its size from the laid-out root, so this needs the layout step above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    -> " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here and none of its texts are
        // printed.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("    " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
