/*
 * Static helpers over the private preferences file "keys". save and remove commit with apply,
 * which updates the in-memory values at once and writes to disk later. load returns null for a
 * missing name. isValid checks only the shape of a key, not its validity window.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the time-limited keys by name in the app's shared preferences.
 */
public final class KeyStorage {

    /** Hex characters of the validity header that TimeLockCodec decodes; the lock key follows it */
    public static final int HEADER_LENGTH = 26;

    private KeyStorage() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("keys", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String name, String value) {
        preferences(context).edit().putString(name, value).apply();
    }

    public static String load(Context context, String name) {
        return preferences(context).getString(name, null);
    }

    public static void remove(Context context, String name) {
        preferences(context).edit().remove(name).apply();
    }

    /**
     * A key is well-formed when it is hex text of whole bytes, longer than its validity header.
     *
     * @param key key text
     * @return true if the key can be decoded
     */
    public static boolean isValid(String key) {
        // For example, 26 header hex characters plus 32 key characters gives 58: longer than 26,
        // even and all hex, so the key is valid. "not a key" fails on length, and 59 hex
        // characters fail on odd length.
        return key.length() > HEADER_LENGTH && key.length() % 2 == 0 && key.matches("[0-9A-Fa-f]+");
    }
}
