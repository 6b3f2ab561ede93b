/*
 * Drives the first screen under Robolectric and asserts only that a launcher exists. It resolves
 * the launcher activity from the manifest, brings it through setup, drains the main looper, walks
 * the view tree for visible texts, and then renders the decor view into a PNG.
 */
package app.brinobex.contenu;

import static app.brinobex.contenu.Fixtures.idle;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command, not a test (surefire's default includes leave it out):
 * mvn -B surefire:test -Dtest=AppStart -Dcontenu.seed=stubs/data/seed.json -Dcontenu.storage=stubs/data/storage
 * Starts the manifest's launcher activity, prints the texts visible on the first screen and
 * saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The data properties are echoed so that the output shows which seed and storage were in
        // effect; an unset one prints as null.
        System.out.println("contenu.seed=" + System.getProperty("contenu.seed")
                + " contenu.storage=" + System.getProperty("contenu.storage"));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", launcher);
        // The class name comes from the manifest's launcher component, so the cast is unchecked;
        // this is why the method suppresses that warning.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Draining the looper lets posted database callbacks fill the screen before its texts are
        // read or drawn.
        idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("First screen (" + main.getSimpleName() + "):");
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size: with w360dp-h640dp at xhdpi (2x) that
        // is 720 by 1280 pixels. NATIVE graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not shown, or has no visible rectangle on screen, is skipped together
        // with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts that are empty or only whitespace are left out.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
