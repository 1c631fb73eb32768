package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;

import com.lorvovan.android.ImeHost;
import com.lorvovan.android.SetupWizardActivity;
import com.lorvovan.android.TrialActivity;
import com.lorvovan.android.preference.SettingsActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, with Robolectric as the host: the launcher activity, the
 * settings and test screens, then the keyboard service on an EditText of a plain host activity
 * (ImeHost does the system's part). It types the keys given in -Dkeys by touching the keyboard
 * view (a space presses the space bar), prints the field's text and the candidates shown, and
 * writes a PNG of each screen under target/start/. Run it with: mvn -B -Pstart -Dkeys=hqi test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final File OUT = new File("target/start");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        snap(Robolectric.buildActivity(SetupWizardActivity.class).setup().get(), "setup_wizard");
        snap(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "settings");
        snap(Robolectric.buildActivity(TrialActivity.class).setup().get(), "test_screen");

        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        String keys = System.getProperty("keys", "");
        host.type(keys);
        System.out.println("Typed: " + keys);
        System.out.println("Field: " + host.field.getText());
        System.out.println("Candidates: " + host.candidates());
        snapView(host.ime.getWindow().getWindow().getDecorView(), 720, 0, "keyboard");
    }

    static void snap(Activity activity, String name) throws Exception {
        ImeHost.settle(300);
        snapView(activity.getWindow().getDecorView(), 720, 1280, name);
    }

    static void snapView(View view, int width, int height, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
