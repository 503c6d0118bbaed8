package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import f3.a_2;
import f3.i_2;
import m3.b_2;
import m3.m_2;

public class MergeOperationTest {
    private static b_2 key(String name) {
        return new b_2(name);
    }

    @Test
    public void aMergeRebasedOntoAChildKeepsOnlyThatChildsWrites() {
        a_2 children = new a_2(null)
                .put(key("name"), new a_2(new m_2("Carlos")))
                .put(key("taxi"), new a_2(null).put(key("plate"), new a_2(new m_2("ABC123"))));
        MergeOperation merge = new MergeOperation(OperationSource.USER, i_2.D(), children);

        Operation name = merge.operationForChild(key("name"));
        assertTrue(name instanceof OverwriteOperation);
        assertEquals("Overwrite { path=/, source=" + OperationSource.USER + ", snapshot=Carlos }", name.toString());
        Operation taxi = merge.operationForChild(key("taxi"));
        assertTrue(taxi instanceof MergeOperation);
        assertTrue(taxi.operationForChild(key("plate")) instanceof OverwriteOperation);
        assertNull(merge.operationForChild(key("phone")));

        MergeOperation deep = new MergeOperation(OperationSource.SERVER, new i_2(key("drivers"), key("7")), children);
        assertEquals("/7", deep.operationForChild(key("drivers")).getPath().toString());
        assertNull(deep.operationForChild(key("taxis")));
    }
}
