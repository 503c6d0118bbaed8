/*
 * Checks the escape tables: control characters, newline, quote and backslash get escape strings,
 * while ordinary letters get none and code 0.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonEscapesTest {
    @Test
    public void controlCharactersQuotesAndBackslashAreEscaped() {
        String[] escapes = JsonEscapes.getEscapes();
        assertEquals("\\u001f", escapes[0x1f]);
        assertEquals("\\n", escapes['\n']);
        assertEquals("\\\"", escapes['"']);
        assertEquals("\\\\", escapes['\\']);
        // 'a' − 32 is 'A', which needs no escape.
        assertNull(escapes['a' - 32]);
        // The code table gives 1 for control character 0x01, 't' for tab and 0 for a plain letter.
        assertEquals(1, JsonEscapes.getEscapeCodes()[0x01]);
        assertEquals('t', JsonEscapes.getEscapeCodes()['\t']);
        assertEquals(0, JsonEscapes.getEscapeCodes()['A']);
    }
}
