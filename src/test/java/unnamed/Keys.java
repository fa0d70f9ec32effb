/*
 * Builds hex keys for tests in the layout that TimeLockCodec and KeyStorage.isValid expect. key
 * fills a 13-byte header (checksum, two mask bytes, masked start and end) followed by LOCK_KEY.
 * fromNow places the window relative to the current time.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Keys for the tests: the validity header that TimeLockCodec decodes (checksum, two mask bytes,
 * start and end as masked UTC year, month, day, hour, minute), then the lock key.
 */
public final class Keys {

    public static final String LOCK_KEY = "00112233445566778899AABBCCDDEEFF";
    private static final long HOUR = 3600000L;

    private Keys() {
    }

    /** A key valid from start to end, taken to the minute */
    public static String key(long startMillis, long endMillis) {
        // 13 header bytes plus 16 key bytes make 29 bytes, or 58 hex characters.
        byte[] data = new byte[13 + LOCK_KEY.length() / 2];
        // The two mask bytes sit at indexes 1 and 2; putTime reads them, so they are set first.
        data[1] = 0x5A;
        data[2] = (byte) 0xC3;
        putTime(data, 3, startMillis);
        putTime(data, 8, endMillis);
        System.arraycopy(TimeLockCodec.hexToBytes(LOCK_KEY), 0, data, 13, LOCK_KEY.length() / 2);
        // The checksum XORs every byte after index 0 onto the starting value and is stored at
        // index 0, so it must be computed last.
        byte checksum = (byte) 174;
        for (int i = 1; i < data.length; i++) {
            checksum ^= data[i];
        }
        data[0] = checksum;
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** A key whose window is now plus the given hours (negative: in the past) */
    public static String fromNow(long startHours, long endHours) {
        long now = Calendar.getInstance().getTimeInMillis();
        return key(now + startHours * HOUR, now + endHours * HOUR);
    }

    private static void putTime(byte[] data, int at, long millis) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.setTimeInMillis(millis);
        // Calendar months start at 0, so 1 is added. The year keeps two digits and seconds are
        // dropped.
        int[] fields = {time.get(Calendar.YEAR) % 100, time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int k = 0; k < fields.length; k++) {
            // Masks alternate by index: the start's year at index 3 uses data[2], its month at
            // index 4 uses data[1]. For example, month 1 XOR 0x5A gives 0x5B.
            data[at + k] = (byte) (fields[k] ^ data[((at + k) % 2) + 1]);
        }
    }
}
