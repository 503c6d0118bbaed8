/*
 * Checks that CHILDREN_ALPHA reads 1 on a fresh group, and that setting 0.25 on the group writes
 * that alpha onto its child. The check reads 0.25 back from the group itself as well.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildrenAlphaPropertyTest {
    @Test
    public void theChildrenAlphaIsSetOnTheChildrenAndKeptOnTheGroup() {
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        group.addView(child);
        // A delta of 0 makes each float comparison exact.
        assertEquals(1f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0);
        ChildrenAlphaProperty.CHILDREN_ALPHA.set(group, 0.25f);
        assertEquals(0.25f, child.getAlpha(), 0);
        assertEquals(0.25f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0);
    }
}
