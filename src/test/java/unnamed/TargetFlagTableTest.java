/*
 * Exercises TargetFlagTable, which keeps flags and pre and post ItemHolderInfo records for each
 * ViewHolder, under Robolectric because a ViewHolder needs a View built on a Context. The first
 * test gives seven targets distinct flag combinations. It checks that dispatch sends each one to
 * exactly one callback and leaves the table empty. The second test checks that getPre and getPost
 * hand each record out only once and drop the entry when both are taken. It also checks that a key
 * set by putKey survives dismiss but not remove.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TargetFlagTableTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty table.
     */
    private final TargetFlagTable table = new TargetFlagTable();
    /**
     * pre and post are compared by identity in the callback, so each report shows whether the
     * record handed back is the very one that was stored.
     */
    private final ItemHolderInfo pre = new ItemHolderInfo();
    private final ItemHolderInfo post = new ItemHolderInfo();

    /**
     * The anonymous subclass is needed because ViewHolder is abstract.
     */
    private static ViewHolder newTarget() {
        return new ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };
    }

    /** Records each report as "kind target-number pre post" */
    private List<String> dispatch(final List<ViewHolder> targets) {
        final List<String> reports = new ArrayList<>();
        table.dispatch(new TargetFlagTable.Callback() {
            String name(ViewHolder target, ItemHolderInfo p, ItemHolderInfo q) {
                // Reports use the target's position in the list, not the order dispatch visits
                // targets, which is why the test checks them with contains rather than by index.
                return targets.indexOf(target) + " " + (p == pre) + " " + (q == post);
            }

            public void onPrePending(ViewHolder target, ItemHolderInfo p, ItemHolderInfo q) {
                reports.add("pre " + name(target, p, q));
            }

            public void onPostPending(ViewHolder target, ItemHolderInfo p, ItemHolderInfo q) {
                reports.add("post " + name(target, p, q));
            }

            public void onBothPending(ViewHolder target, ItemHolderInfo p, ItemHolderInfo q) {
                reports.add("both " + name(target, p, q));
            }

            public void onComplete(ViewHolder target) {
                reports.add("complete " + targets.indexOf(target));
            }
        });
        return reports;
    }

    @Test
    public void dispatchReportsEachTargetByItsFlags() {
        List<ViewHolder> targets = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            targets.add(newTarget());
        }
        // Target 0 is present and delivered, and target 1 is only present; both end in onComplete
        // with no records.
        table.markPresent(targets.get(0));
        table.setDelivered(targets.get(0), pre);
        table.markPresent(targets.get(1));
        // Target 2 is present and has a pre record, so it is reported as pre-pending without a
        // post record.
        table.markPresent(targets.get(2));
        table.setPre(targets.get(2), pre);
        // Target 3 is delivered with a null record and also has pre and post; it is reported as
        // post-pending with both records, not as both-pending.
        table.setDelivered(targets.get(3), null);
        table.setPre(targets.get(3), pre);
        table.setPost(targets.get(3), post);
        // Target 4 has pre and post and no other flag, which is the only case that reaches
        // onBothPending.
        table.setPre(targets.get(4), pre);
        table.setPost(targets.get(4), post);
        // Target 5 has only pre and gives a pre report; target 6 has only post and gives a post
        // report whose pre record is not the stored one.
        table.setPre(targets.get(5), pre);
        table.setPost(targets.get(6), post);

        List<String> reports = dispatch(targets);
        // Seven reports for seven targets means no target is reported twice or skipped.
        assertEquals(7, reports.size());
        assertTrue(reports.contains("complete 0"));
        assertTrue(reports.contains("complete 1"));
        assertTrue(reports.contains("pre 2 true false"));
        assertTrue(reports.contains("post 3 true true"));
        assertTrue(reports.contains("both 4 true true"));
        assertTrue(reports.contains("pre 5 true false"));
        assertTrue(reports.contains("post 6 false true"));
        // Dispatch consumes every entry, including the ones that only ended in onComplete.
        assertEquals(0, table.entries.size());
    }

    @Test
    public void pendingActionsAreTakenOnceAndKeysRemoved() {
        ViewHolder target = newTarget();
        table.putKey(7L, target);
        table.setPre(target, pre);
        table.setPost(target, post);
        assertTrue(table.hasPre(target));
        assertSame(pre, table.getPre(target));
        // A second getPre gives null: the record is taken out, not peeked.
        assertNull(table.getPre(target));
        assertSame(post, table.getPost(target));
        // The entry is gone once both records are taken, yet the key from putKey stays mapped, so
        // keys are kept apart from entries.
        assertEquals(0, table.entries.size());

        table.markPresent(target);
        // dismiss clears the present flag but leaves the key in place; only remove drops the key.
        table.dismiss(target);
        assertFalse(table.isPresent(target));
        assertSame(target, table.getKey(7L));
        table.remove(target);
        assertNull(table.getKey(7L));
        assertEquals(0, table.entries.size());
    }
}
