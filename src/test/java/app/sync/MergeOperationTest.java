/*
 * Builds a compound write with a leaf at name and a nested write at taxi/plate, then checks how a
 * MergeOperation narrows to one child. At the empty path, a leaf child becomes an
 * OverwriteOperation at path /, a subtree stays a MergeOperation, and an absent key gives null.
 * With a non-empty path, the child key must match the path's first key, which is consumed instead:
 * drivers/7 narrows to /7, and any other key gives null.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.firebase.database.core.CompoundWrite;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Node;

public class MergeOperationTest {
    private static ChildKey key(String name) {
        return new ChildKey(name);
    }

    @Test
    public void aMergeRebasedOntoAChildKeepsOnlyThatChildsWrites() {
        // A CompoundWrite built on null holds only the children put into it.
        CompoundWrite children = new CompoundWrite(null)
                .put(key("name"), new CompoundWrite(new Node("Carlos")))
                .put(key("taxi"), new CompoundWrite(null).put(key("plate"), new CompoundWrite(new Node("ABC123"))));
        MergeOperation merge = new MergeOperation(OperationSource.USER, Path.getEmptyPath(), children);

        Operation name = merge.operationForChild(key("name"));
        assertTrue(name instanceof OverwriteOperation);
        // The overwrite's path is / because the child key has been consumed.
        assertEquals("Overwrite { path=/, source=" + OperationSource.USER + ", snapshot=Carlos }", name.toString());
        Operation taxi = merge.operationForChild(key("taxi"));
        assertTrue(taxi instanceof MergeOperation);
        // The nested merge narrows again, down to the leaf at plate.
        assertTrue(taxi.operationForChild(key("plate")) instanceof OverwriteOperation);
        assertNull(merge.operationForChild(key("phone")));

        MergeOperation deep = new MergeOperation(OperationSource.SERVER, new Path(key("drivers"), key("7")), children);
        assertEquals("/7", deep.operationForChild(key("drivers")).getPath().toString());
        // The key taxis does not match the path's first key drivers, so no operation applies to
        // it.
        assertNull(deep.operationForChild(key("taxis")));
    }
}
