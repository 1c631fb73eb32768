/*
 * Checks that every drawable given a fixed id in public.xml loads under Robolectric when fetched
 * by that raw number, and that the icon loads by its R field.
 */
package com.lorvovan.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyDrawableTheCodeNamesByNumberLoads() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String pins = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // The pattern matches only entries whose type, name and id attributes appear in that
        // order; group 2 is the hex digits after 0x.
        Matcher drawable = Pattern.compile("type=\"drawable\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pins);
        int loaded = 0;
        while (drawable.find()) {
            // parseUnsignedInt also accepts ids with the high bit set, which parseInt would
            // reject; the drawable name is the failure message.
            assertNotNull(drawable.group(1), resources.getDrawable(Integer.parseUnsignedInt(drawable.group(2), 16), null));
            loaded++;
        }
        assertNotNull(resources.getDrawable(R.drawable.icon, null));
        // The lower bound fails the test if the pattern stops matching, since an empty loop would
        // otherwise pass.
        assertTrue(loaded >= 40);
    }
}
