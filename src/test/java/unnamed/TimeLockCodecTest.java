/*
 * Tests TimeLockCodec against keys built by Keys. parseValidity decodes the validity window into
 * two Calendars, and checkValidity compares that window with the current time. Changing the last
 * character of a key makes the checksum fail, and both methods then reject it. The remaining tests
 * pin the byte helpers and getSlotWidth to fixed expected values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeLockCodecTest {

    @Test
    public void decodesTheWindowAndChecksItAgainstNow() {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() wipes the current time's seconds and milliseconds, so start and end are exact
        // instants that the round trip must reproduce to the millisecond.
        start.clear();
        start.set(2026, Calendar.MARCH, 4, 5, 6);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 40);
        Calendar[] window = TimeLockCodec.parseValidity(Keys.key(start.getTimeInMillis(), end.getTimeInMillis()));
        assertEquals(start.getTimeInMillis(), window[0].getTimeInMillis());
        assertEquals(end.getTimeInMillis(), window[1].getTimeInMillis());

        // A window spanning now gives 0, one that has not begun gives -1, and one already over
        // gives -99.
        assertEquals(0, TimeLockCodec.checkValidity(Keys.fromNow(-1, 1)));
        assertEquals(-1, TimeLockCodec.checkValidity(Keys.fromNow(1, 2)));
        assertEquals(-99, TimeLockCodec.checkValidity(Keys.fromNow(-2, -1)));
    }

    @Test
    public void aChecksumMismatchGivesNoWindow() {
        String key = Keys.fromNow(-1, 1);
        // The replacement always differs from the original: a final 0 becomes 1, and any other
        // last character becomes 0.
        String tampered = key.substring(0, key.length() - 1) + (key.endsWith("0") ? "1" : "0");
        assertNull(TimeLockCodec.parseValidity(tampered));
        // -99 covers an unreadable key as well as an expired one.
        assertEquals(-99, TimeLockCodec.checkValidity(tampered));
    }

    @Test
    public void byteHelpers() {
        // Mixed-case hex is accepted: "a5" and "A5" both become 0xA5.
        assertArrayEquals(new byte[]{0x00, 0x7F, (byte) 0xA5, (byte) 0xFF}, TimeLockCodec.hexToBytes("007fA5FF"));
        // XOR works byte by byte: 0x05 ^ 0x03 = 0x06 and 0x0F ^ 0x0F = 0x00.
        assertArrayEquals(new byte[]{0x06, 0x00}, TimeLockCodec.xorBytes(new byte[]{0x05, 0x0F}, new byte[]{0x03, 0x0F}));
        byte[] key = new byte[16];
        key[1] = 0x10;
        // The 16-byte key repeats over the 18 bytes. Index 1 gives 0x02 ^ 0x10 = 0x12, index 16
        // meets key[0] = 0 and stays 0x11, and index 17 meets key[1] again, so 0x12 ^ 0x10 = 0x02.
        assertArrayEquals(new byte[]{0x01, 0x12, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x02},
                TimeLockCodec.xorWithKey(new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x12}, key));
        // Only the first byte is masked, with 93; the second passes through unchanged.
        assertArrayEquals(new byte[]{(byte) (0x01 ^ 93), 0x02}, TimeLockCodec.applyHeaderMask(new byte[]{0x01, 0x02}));
        // Compares md5 with the well-known MD5 digest of "abc".
        assertArrayEquals(TimeLockCodec.hexToBytes("900150983CD24FB0D6963F7D28E17F72"), TimeLockCodec.md5("abc".getBytes()));
    }

    @Test
    public void slotWidths() {
        // Sampled slots are paired with their widths by index, so slot 12 must give 93 and slot 15
        // must give 100.
        int[] widths = {75, 85, 86, 91, 93, 97, 100};
        int[] slots = {0, 5, 6, 11, 12, 14, 15};
        for (int i = 0; i < slots.length; i++) {
            assertEquals("slot " + slots[i], widths[i], TimeLockCodec.getSlotWidth(slots[i]));
        }
    }
}
