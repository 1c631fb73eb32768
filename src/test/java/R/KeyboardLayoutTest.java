/*
 * Robolectric tests that build ThemedKeyboard instances on a hosted service. Every kb_ layout must
 * load with its keys inside the display width, and the mode id passed in decides which rows a
 * layout keeps. Touches must still land on the right keys after the view rescales them.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.text.InputType;

import com.lorvovan.android.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.ime.ThemedKeyboard;

@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest {

    /**
     * First code of each key, in layout order.
     */
    static ArrayList<Integer> codes(KeyboardLayout keyboard) {
        ArrayList<Integer> codes = new ArrayList<>();
        for (Object key : keyboard.keys) {
            codes.add(((Key) key).codes[0]);
        }
        return codes;
    }

    @Test
    public void everyKeyboardLoadsWithItsKeysInsideTheWidthAndRowsOfOtherModesLeftOut() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        Resources resources = host.ime.getResources();
        int loaded = 0;
        // Ids in the scanned range that have no resource, or whose name lacks the kb_ prefix, are
        // skipped; the count below pins how many loaded.
        for (int id = 0x7f120001; id <= 0x7f12004a; id++) {
            String name;
            try {
                name = resources.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                continue;
            }
            if (!name.startsWith("kb_")) {
                continue;
            }
            ThemedKeyboard keyboard = new ThemedKeyboard(host.ime, id, com.lorvovan.android.R.id.mode_normal, 0, false);
            assertFalse(name, keyboard.keys.isEmpty());
            for (Object o : keyboard.keys) {
                Key key = (Key) o;
                // A key may overrun the display width by at most 2 px.
                assertTrue(name, key.codes.length > 0 && key.x + key.width <= keyboard.displayWidth + 2);
            }
            loaded++;
        }
        assertEquals(66, loaded);

        int qwerty = com.lorvovan.android.R.xml.kb_cangjie_qwerty;
        ArrayList<Integer> email = codes(new ThemedKeyboard(host.ime, qwerty, com.lorvovan.android.R.id.mode_email, 0, false));
        ArrayList<Integer> url = codes(new ThemedKeyboard(host.ime, qwerty, com.lorvovan.android.R.id.mode_url, 0, false));
        // The same qwerty layout gives @ but no -101 in email mode, and -101 and / but no @ in url
        // mode.
        assertTrue(email.contains((int) '@') && !email.contains(-101));
        assertTrue(url.contains(-101) && url.contains((int) '/') && !url.contains((int) '@'));
    }

    @Test
    public void keysAreHitWhereTheyAreAfterTheKeyboardIsRescaled() throws Exception {
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.type("a");
        // The view gets narrower after the first touch, as on a rotation.
        BaseKeyboardView view = host.ime.keyboardView;
        // Halves the width and keeps the height. press and type then aim at the rescaled key
        // positions, so the field reads hqi only if hit detection follows the scaling and the -5
        // press leaves nothing of the earlier a.
        view.scaleKeysToSize(view.keyboard.displayWidth / 2, view.keyboard.displayHeight);
        host.press(-5);
        host.type("hqi");
        assertEquals("hqi", host.field.getText().toString());
    }
}
