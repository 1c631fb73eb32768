/*
 * Checks how parseItem takes the first candidate out of the packed text and the first code as its
 * label.
 */
package app.keyboard.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class PendingCandidateTest {

    @Test
    public void theFirstItemOfThePackedTextIsTheCandidateSpaceCommits() {
        PendingCandidate pending = new PendingCandidate();
        ArrayList<String> codes = new ArrayList<>(Collections.singletonList("hqi"));
        // With no leading digit a candidate is one character, so 我們 gives 我.
        pending.parseItem(new StringBuffer("我們"), codes);
        assertEquals("我", pending.text);
        assertEquals("hqi", pending.label);
        pending.parseItem(new StringBuffer("2我們3你們好"), codes);
        assertEquals("我們", pending.text);
        // Two digits read as one length: 12 takes all twelve characters; null codes leave the
        // label null.
        pending.parseItem(new StringBuffer("12香港特別行政區政府的網站"), null);
        assertEquals("香港特別行政區政府的網站", pending.text);
        assertNull(pending.label);
        pending.parseItem(new StringBuffer(), codes);
        assertNull(pending.text);
    }
}
