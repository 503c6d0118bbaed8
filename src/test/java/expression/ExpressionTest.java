/*
 * Checks the array form that Expression values serialize to, and that get of a literal name equals
 * property of that name.
 */
package expression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionTest {
    @Test
    public void anExpressionIsWrittenAsItsArrayForm() {
        assertArrayEquals(new Object[]{"get", "name"}, Expression.property("name").toArray());
        assertArrayEquals(new Object[]{"get", new Object[]{"get", "a"}}, Expression.get(Expression.property("a")).toArray());
        assertEquals(Expression.property("name"), Expression.get(Expression.literal("name")));
    }
}
