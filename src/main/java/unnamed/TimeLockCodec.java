/*
 * Turns a hex time-lock string into a UTC start and end and compares them with the current time.
 * hexToBytes parses the string; decodeWindows checks an XOR checksum over the bytes after the
 * first and unmasks the ten date bytes in place; buildDate turns each group of five bytes into a
 * Date; checkValidity maps the outcome to 0, -1 or -99. Independent helpers for a random 16-byte
 * key, XOR, MD5 and a slot-width table sit alongside.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * This class performs coding and decoding operations on the lock validity data.
 * </p>
 */

public class TimeLockCodec {

    /**
     * Retrieve the width of the given slot
     *
     * @param slot slot with width to retrieve
     * @return width of the slot
     */
    public static int getSlotWidth(int slot) {
        // Piecewise table: slots up to 5 rise by 2 from 75 (slot 3 gives 81), slots 6 to 11 rise
        // by 1 from 86, slots 12 to 14 rise by 2 from 93, and everything from 15 up gives 100;
        // negative slots use the first branch, so -1 gives 73.
        if (slot < 6) {
            return 75 + 2 * slot;
        } else if (slot > 5 && slot < 12) {
            return 85 + (slot - 5);
        } else if (slot > 11 && slot < 15) {
            return 91 + 2 * (slot - 11);
        } else {
            return 100;
        }
    }

    private static final char[] HEX_DIGITS = new char[]
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Pads only to two characters; a value already two or more characters long, including a
     * negative one such as -5, passes through unchanged.
     */
    private static String padTwoDigits(String value) {
        if (value.length() < 2) {
            return "0" + value;
        } else {
            return value;
        }
    }

    private static Date buildDate(int year, int month, int day,
                                  int hour, int min) {
        String strYear = padTwoDigits(String.valueOf(year));
        String strMonth = padTwoDigits(String.valueOf(month));
        String strDay = padTwoDigits(String.valueOf(day));
        String strHour = padTwoDigits(String.valueOf(hour));
        String strMin = padTwoDigits(String.valueOf(min));
        // With a two-digit year, SimpleDateFormat places the year within 80 years before and 20
        // years after the current time. Parsing is lenient by default, so an out-of-range field
        // such as month 13 rolls over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(strYear + strMonth + strDay + strHour + strMin);

        } catch (ParseException e) {

            // A parse failure gives null instead of an exception.
            return null;
        }
    }


    /**
     * Retrieves a random 16 bytes key
     *
     * @return a random 16 bytes key
     */
    public static byte[] newRandomKey() {
        SecureRandom rng = new SecureRandom();
        byte[] key = new byte[16];
        rng.nextBytes(key);
        return key;
    }

    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        // Two characters make one byte. An odd-length string reads past its end and throws
        // StringIndexOutOfBoundsException. A character that is not hex counts as digit -1, so "G0"
        // gives (-1 << 4) + 0 = -16.
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {

            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));

        }

        int[] ints = new int[len / 2];
        for (int i = 0; i < len; i += 2) {

            ints[i / 2] = ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }

        return bytes;
    }

    public static byte[] applyHeaderMask(byte[] bytes) {
        // Changes the first byte of the caller's array in place and returns that same array; an
        // empty array throws.
        bytes[0] ^= (byte) 93;
        return bytes;
    }

    public static byte[] xorBytes(byte[] input, byte[] input2) {
        // The result has the length of input, so input2 must be at least that long or
        // ArrayIndexOutOfBoundsException is thrown.
        byte[] result = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = (byte) (input[i] ^ input2[i]);
        }

        return result;
    }

    public static byte[] md5(byte[] input) {
        try {
            // Every Java platform must provide MD5, so the null return at the end is not expected
            // in practice.
            MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
            mdAlgorithm.update(input);
            return mdAlgorithm.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] xorWithKey(byte[] input, byte[] key) {
        byte[] result = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            // i & 15 cycles through key indices 0 to 15, so key needs at least 16 bytes; for
            // example, input byte 17 uses key[1].
            result[i] = (byte) (input[i] ^ key[i & 15]);
        }

        return result;
    }

    /**
     * Checks the timelock data validity against the current UTC time.
     * Call {@link #parseValidity(String)} to retrieve the corresponding
     * validity window.
     *
     * @param lock_data : hex String representation of the timelock data
     * @return 0 if the current time lies within the validity window, -1 if
     * the window has not started yet, -99 otherwise
     */
    public static int checkValidity(String lock_data) {
        // A null result from a failed checksum, or a result with fewer than two entries, goes
        // straight to -99.
        Calendar[] validityWindows = parseValidity(lock_data);
        Calendar currentTime = Calendar.getInstance();
        // The time zone only changes how calendar fields are read; before and after compare
        // instants, so it does not change the result.
        currentTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (validityWindows != null && validityWindows.length > 1) {
            // Both bounds are exclusive: a current time exactly equal to the start or the end
            // gives -99.
            if (currentTime.before(validityWindows[1])
                    && currentTime.after(validityWindows[0])) {

                return 0;

            } else {
                if (currentTime.before(validityWindows[0])) {
                    // validity window has not started yet
                    return -1;
                }
            }

        }

        return -99;
    }

    /**
     * Retrieves the lock validity window
     *
     * @param lock_data : hex String representation of the timelock data
     * @return start and end of the validity window as {@link Calendar}
     * instances, or {@code null} if the checksum does not match
     */
    public static Calendar[] parseValidity(String lock_data) {
        // hexToBytes returns a new array, so the in-place unmasking in decodeWindows never touches
        // the caller's data.
        return decodeWindows(hexToBytes(lock_data));
    }


    private static Calendar[] decodeWindows(byte[] data) {
        Calendar[] result = new Calendar[2];
        // The checksum starts from a fixed seed and is XORed with every byte from index 1 on; each
        // byte is folded in before it is unmasked on the same step, so the sum covers the masked
        // form.
        byte checksum = (byte) 174;
        for (int i = 1; i < data.length; i++) {
            checksum ^= data[i];
            if (i >= 3 && i <= 12) {
                // Bytes 3 to 12 are unmasked in place, odd indices with data[2] and even ones with
                // data[1]; for example, i = 3 uses data[2] and i = 4 uses data[1]. Bytes 1 and 2
                // themselves are never changed.
                data[i] ^= data[(i % 2) + 1];
            }
        }
        // Byte 0 holds the expected checksum, and any mismatch returns null; matching data shorter
        // than 13 bytes throws when the date bytes are read.
        if (checksum == data[0]) {
            result[0] = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Bytes 3 to 7 give the start as year (last two digits), month, day, hour and minute;
            // bytes 8 to 12 give the end in the same order.
            Date validityStartDate = buildDate(data[3], data[4], data[5], data[6], data[7]);
            result[0].clear();
            result[0].setTimeZone(TimeZone.getTimeZone("UTC"));
            result[0].setTime(validityStartDate);

            result[1] = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            result[1].clear();
            Date validityEndDate = buildDate(data[8], data[9], data[10], data[11], data[12]);
            result[1].setTimeZone(TimeZone.getTimeZone("UTC"));
            result[1].setTime(validityEndDate);

            return result;
        }
        return null;
    }

}
