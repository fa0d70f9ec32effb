/*
 * Tracks per-ViewHolder state during item-animation bookkeeping: flag bits plus the before and
 * after ItemHolderInfo, kept in an ArrayMap of pooled FlagEntry objects, next to a separate
 * id-to-holder LongSparseArray. Callers mark targets present or delivered and record pre and post
 * actions. getPre and getPost each take one pending action and drop the entry once neither is
 * left. dispatch then sorts every remaining entry by its combination of flags, reports it once to
 * a Callback, and empties the map, giving entries back to a shared pool that holds at most 20.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import android.support.v7.widget.RecyclerView.ViewHolder;

class TargetFlagTable {

    /**
     * The flags are distinct powers of two so they can be combined in FlagEntry.flags; for
     * example, PRESENT|PRE_CALLBACK is 5.
     */
    static final int F_PRESENT = 1;
    static final int F_DELIVERED = 2;
    static final int F_PRE_CALLBACK = 4;
    static final int F_POST_CALLBACK = 8;
    /**
     * Keeps the existing targets mapped by id.
     */
    final LongSparseArray<ViewHolder> keysById;
    /**
     * map from targets to their state flags
     */
    final ArrayMap<ViewHolder, FlagEntry> entries;

    TargetFlagTable() {
        entries = new ArrayMap<>();
        keysById = new LongSparseArray<>();
    }

    /**
     * Put the target so that later, you can use
     * {@link #getKey(long)} to retrieve it.
     *
     * @param id     id of the object
     * @param target target object
     */
    void putKey(long id, ViewHolder target) {
        keysById.put(id, target);
    }

    /**
     * Tries to retrieve the target instance corresponding to the provided
     * key.
     *
     * @param key key
     * @return The target instance corresponding to the given
     * key or {@code null} if it does not exists.
     */
    ViewHolder getKey(long key) {
        return keysById.get(key);
    }

    /**
     * Removes given target from the table
     *
     * @param target target to remove
     */
    void remove(ViewHolder target) {
        // clear ID mapping as well
        for (int i = keysById.size() - 1; i >= 0; i--) {
            // Searches by identity because the array is keyed by id, not by target; only the first
            // matching id is removed, so a target stored under two ids keeps the other one.
            if (target == keysById.valueAt(i)) {
                keysById.removeAt(i);
                break;
            }
        }
        // The entry goes back to the pool, so it must not be used after this point: obtain may
        // hand it out again.
        FlagEntry flags = entries.remove(target);
        if (flags != null) {
            FlagEntry.recycle(flags);
        }
    }

    /**
     * Sets the present flag of the target
     *
     * @param target target to mark
     */
    void markPresent(ViewHolder target) {
        FlagEntry entry = entries.get(target);
        // Every marking method creates the entry lazily, so any of them makes the target tracked.
        if (entry == null) {
            entry = FlagEntry.obtain();
            entries.put(target, entry);
        }
        entry.flags |= F_PRESENT;
    }

    /**
     * Clears the present flag of the target, if it is tracked
     *
     * @param target target to unmark
     */
    void clearPresent(ViewHolder target) {
        FlagEntry entry = entries.get(target);
        if (entry == null) {
            return;
        }
        // Only the bit is cleared; the entry stays, so other flags and stored actions survive.
        entry.flags &= ~F_PRESENT;
    }

    /**
     * Returns whether the target is marked present
     *
     * @param target target to check
     * @return {@code false} if target is not tracked, otherwise whether
     * its present flag is set
     */
    boolean isPresent(ViewHolder target) {
        FlagEntry entry = entries.get(target);
        return entry != null && (entry.flags & F_PRESENT) != 0;
    }

    /**
     * Clears the present flag of the target
     *
     * @param target target to unmark
     */
    public void dismiss(ViewHolder target) {
        clearPresent(target);
    }

    /**
     * Marks item is delivered
     *
     * @param target Item which is delivered
     */
    void setDelivered(ViewHolder target, ItemHolderInfo pre) {
        FlagEntry entry = entries.get(target);
        if (entry == null) {
            entry = FlagEntry.obtain();
            entries.put(target, entry);
        }
        entry.flags |= F_DELIVERED;
        // Overwrites preAction without setting F_PRE_CALLBACK, so hasPre and getPre ignore this
        // value, while dispatch may still pass it to onPostPending.
        entry.preAction = pre;
    }

    /**
     * @param target target to check
     * @return {@code true} if a pre action is pending for the target, {@code false}
     * otherwise
     */
    boolean hasPre(ViewHolder target) {
        FlagEntry entry = entries.get(target);
        return entry != null && (entry.flags & F_PRE_CALLBACK) != 0;
    }

    /**
     * @param target target to retrieve the pending pre action for
     * @return pending pre action, or {@code null} if there is none
     */
    ItemHolderInfo getPre(ViewHolder target) {
        return takePending(target, F_PRE_CALLBACK);
    }

    /**
     * Stores the pre action of the given target
     *
     * @param target target to mark
     * @param pre    pre action
     */
    void setPre(ViewHolder target, ItemHolderInfo pre) {
        FlagEntry entry = entries.get(target);
        if (entry == null) {
            entry = FlagEntry.obtain();
            entries.put(target, entry);
        }
        // Replaces any earlier pre action; a later takePending with F_PRE_CALLBACK returns this
        // value once.
        entry.preAction = pre;
        entry.flags |= F_PRE_CALLBACK;
    }

    /**
     * @param target target to retrieve the pending post action for
     * @return pending post action, or {@code null} if there is none
     */
    ItemHolderInfo getPost(ViewHolder target) {
        return takePending(target, F_POST_CALLBACK);
    }

    /**
     * Stores the post action of the given target
     *
     * @param target The target instance
     * @param post   post action
     */
    void setPost(ViewHolder target, ItemHolderInfo post) {
        FlagEntry flags = entries.get(target);
        if (flags == null) {
            flags = FlagEntry.obtain();
            entries.put(target, flags);
        }
        flags.postAction = post;
        flags.flags |= F_POST_CALLBACK;
    }

    /**
     * Method which looks up against flags for a target, returns the action if available
     * and removes the related flag bit from the provided parameter
     *
     * @param target Target to look up
     * @param bit    Bit to reset on the target
     * @return Action if the target is in the list and bit is marked in target.flags
     */
    private ItemHolderInfo takePending(ViewHolder target, int bit) {
        // Looking up the index lets the entry be removed by position below without a second
        // search.
        int index = entries.indexOfKey(target);
        if (index < 0) {
            return null;
        }
        FlagEntry flags = entries.valueAt(index);
        if (flags == null || (flags.flags & bit) == 0) {
            return null;

        }
        // Clearing the bit means each action can be taken only once: a second call with the same
        // bit returns null.
        flags.flags &= ~bit;
        ItemHolderInfo result;
        // getPre and getPost pass only PRE or POST, so the else branch is not reached from within
        // this class.
        if (bit == F_PRE_CALLBACK) {
            result = flags.preAction;
        } else if (bit == F_POST_CALLBACK) {
            result = flags.postAction;
        } else {
            throw new IllegalArgumentException("Must provide flag PRE or POST");
        }
        // Example: with flags PRESENT|PRE|POST, getPre leaves PRESENT|POST and the entry stays;
        // getPost then leaves only PRESENT, so the entry is removed and recycled, and the present
        // mark is lost with it.
        if ((flags.flags & (F_PRE_CALLBACK | F_POST_CALLBACK)) == 0) {
            // all done, don't store it anymore
            entries.removeAt(index);
            FlagEntry.recycle(flags);
        }
        // result was read before recycle cleared the fields, so it is still valid after the entry
        // goes back to the pool.
        return result;
    }

    /**
     * Reports each tracked target to the callback according to its flags,
     * then removes and recycles all entries.
     *
     * @param callback The callback to call
     */
    void dispatch(Callback callback) {
        // traverse reversed since every entry is removed from the map
        for (int i = entries.size() - 1; i >= 0; i--) {
            ViewHolder key = entries.keyAt(i);
            FlagEntry flags = entries.removeAt(i);
            // Present-and-delivered comes first whatever actions are pending; for example, flags 7
            // (PRESENT|DELIVERED|PRE) go to onComplete.
            if ((flags.flags & (F_PRESENT | F_DELIVERED)) ==
                    (F_PRESENT | F_DELIVERED)) {
                callback.onComplete(key);
            } else if ((flags.flags & F_PRESENT) != 0) {
                // Present but not delivered: with no pre action the target completes; otherwise
                // the pre action is reported along with the stored post action, which may be null.
                if (flags.preAction == null) {
                    callback.onComplete(key);
                } else {
                    callback.onPrePending(key, flags.preAction, flags.postAction);
                }
            } else {
                // Not present: DELIVERED|PRE|POST (14) is checked before PRE|POST (12), so being
                // delivered turns a both-pending case into onPostPending.
                if ((flags.flags & (F_DELIVERED | F_PRE_CALLBACK | F_POST_CALLBACK)) ==
                        (F_DELIVERED | F_PRE_CALLBACK | F_POST_CALLBACK)) {
                    callback.onPostPending(key, flags.preAction, flags.postAction);
                } else if ((flags.flags & (F_PRE_CALLBACK | F_POST_CALLBACK)) ==
                        (F_PRE_CALLBACK | F_POST_CALLBACK)) {
                    callback.onBothPending(key, flags.preAction, flags.postAction);
                } else if ((flags.flags & (F_PRE_CALLBACK)) != 0) {
                    // Pre only: null is passed as the post action even if the postAction field is
                    // set.
                    callback.onPrePending(key, flags.preAction, null);
                } else if ((flags.flags & F_POST_CALLBACK) != 0) {
                    callback.onPostPending(key, flags.preAction, flags.postAction);
                }
            }
            // Every entry is recycled, including one that matched no branch, such as DELIVERED
            // alone, which reaches no callback.
            FlagEntry.recycle(flags);
        }
    }

    /**
     * Clears the pool of flag entry objects
     */
    void clearPool() {
        // The pool is static, so this empties it for every table; live entries in the map are not
        // affected.
        FlagEntry.drainPool();
    }

    /**
     * Clears the list items
     */
    void clear() {
        // The entries are cleared without recycle, so they do not go back to the pool and are
        // simply dropped.
        entries.clear();
        keysById.clear();
    }

    /**
     * Interface for passing the target details
     */
    interface Callback {
        void onPrePending(ViewHolder target, ItemHolderInfo preAction, ItemHolderInfo postAction);

        void onPostPending(ViewHolder target, ItemHolderInfo preAction, ItemHolderInfo postAction);

        void onBothPending(ViewHolder target, ItemHolderInfo preAction, ItemHolderInfo postAction);

        void onComplete(ViewHolder target);
    }

    /**
     * Flag class, for the entries
     */
    static class FlagEntry {
        /**
         * Static, so every table shares this pool of at most 20 spare entries; SimplePool.release
         * throws if an instance already in the pool is released again.
         */
        static Pools.Pool<FlagEntry> POOL = new Pools.SimplePool<>(20);

        int flags;
        ItemHolderInfo preAction;
        ItemHolderInfo postAction;

        private FlagEntry() {
        }

        static FlagEntry obtain() {
            FlagEntry flags = POOL.acquire();
            // An empty pool just allocates a new entry, so obtain never returns null.
            return flags == null ? new FlagEntry() : flags;
        }

        static void recycle(FlagEntry flags) {
            // The fields are reset before release, so a reused entry starts with no flags and no
            // actions.
            flags.flags = 0;
            flags.preAction = null;
            flags.postAction = null;
            POOL.release(flags);
        }

        /**
         * Acquires until the pool is empty; each object taken out is dropped.
         */
        static void drainPool() {
            while (POOL.acquire() != null) ;
        }
    }
}
