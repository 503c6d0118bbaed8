package d7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Map;

public class StringJsonLexerTest {
    private static z_2 lexer(boolean allowComments, String source) {
        return A_2.a(new c7.b_2(new c7.JsonConfiguration(allowComments, false), new e7.b_2(Map.of())), source);
    }

    @Test
    public void withCommentsTheLexerSkipsBlockAndLineComments() {
        z_2 lexer = lexer(true, "/* list */ [ // one\n 1 ] // end");
        assertEquals(b_2.BEGIN_LIST, lexer.j());
        assertTrue(lexer.e());
        assertEquals(b_2.OTHER, lexer.j());
        lexer.k(']');
        assertEquals(b_2.EOF, lexer.C());

        assertEquals(b_2.OTHER, lexer(false, "/* list */ [").j());
    }

    @Test
    public void anUnclosedBlockCommentFails() {
        z_2 lexer = lexer(true, "[ /* open");
        assertEquals(b_2.BEGIN_LIST, lexer.j());
        try {
            lexer.j();
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("block comment"));
        }
    }
}
