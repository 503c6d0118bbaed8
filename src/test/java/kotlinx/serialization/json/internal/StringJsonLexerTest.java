/*
 * Tests comment handling in StringJsonLexer: with comments allowed, block and line comments are
 * skipped between tokens; without them, '/' is an ordinary token; an unclosed block comment throws
 * an IllegalArgumentException that names it.
 */
package kotlinx.serialization.json.internal;

import static kotlinx.serialization.json.internal.AbstractJsonLexerKt.TC_BEGIN_LIST;
import static kotlinx.serialization.json.internal.AbstractJsonLexerKt.TC_EOF;
import static kotlinx.serialization.json.internal.AbstractJsonLexerKt.TC_OTHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Map;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

public class StringJsonLexerTest {
    private static StringJsonLexer lexer(boolean allowComments, String source) {
        // The first JsonConfiguration argument carries allowComments; the serializers module is
        // empty.
        return StringJsonLexerKt.StringJsonLexer(new Json(new JsonConfiguration(allowComments, false), new SerializersModule(Map.of())), source);
    }

    @Test
    public void withCommentsTheLexerSkipsBlockAndLineComments() {
        StringJsonLexer lexer = lexer(true, "/* list */ [ // one\n 1 ] // end");
        assertEquals(TC_BEGIN_LIST, lexer.consumeNextToken());
        // The line comment after '[' is skipped, so a value follows.
        assertTrue(lexer.canConsumeValue());
        assertEquals(TC_OTHER, lexer.consumeNextToken());
        lexer.consumeNextToken(']');
        // The trailing "// end" is skipped, leaving end of input.
        assertEquals(TC_EOF, lexer.peekNextToken());

        // With comments off, the leading '/' is returned as TC_OTHER instead of being skipped.
        assertEquals(TC_OTHER, lexer(false, "/* list */ [").consumeNextToken());
    }

    @Test
    public void anUnclosedBlockCommentFails() {
        StringJsonLexer lexer = lexer(true, "[ /* open");
        assertEquals(TC_BEGIN_LIST, lexer.consumeNextToken());
        try {
            lexer.consumeNextToken();
            // Reached only if no exception is thrown, which fails the test.
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("block comment"));
        }
    }
}
