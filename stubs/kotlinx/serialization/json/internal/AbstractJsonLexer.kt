// Stand-in for kotlinx.serialization-json's string lexer (StringJsonLexer, with the members of its
// base AbstractJsonLexer that the kept StringJsonLexerWithComments calls) and its token classes,
// which src/main/java/kotlinx/serialization/json/internal builds on: internal to that library,
// written from the callers.
package kotlinx.serialization.json.internal

/** The token classes of characters; TC_EOF is the end of the input. */
const val TC_OTHER: Byte = 0
const val TC_STRING: Byte = 1
const val TC_COMMA: Byte = 4
const val TC_COLON: Byte = 5
const val TC_BEGIN_OBJ: Byte = 6
const val TC_END_OBJ: Byte = 7
const val TC_BEGIN_LIST: Byte = 8
const val TC_END_LIST: Byte = 9
const val TC_EOF: Byte = 10

fun charToTokenClass(c: Char): Byte = when (c) {
    '"' -> TC_STRING
    ',' -> TC_COMMA
    ':' -> TC_COLON
    '{' -> TC_BEGIN_OBJ
    '}' -> TC_END_OBJ
    '[' -> TC_BEGIN_LIST
    ']' -> TC_END_LIST
    else -> TC_OTHER
}

/** Reads tokens of a JSON string, skipping whitespace; currentPosition is that of the next character. */
open class StringJsonLexer(protected val source: String) {
    protected var currentPosition: Int = 0

    /** Moves past whitespace and returns the new position (-1 stays -1). */
    open fun skipWhitespaces(): Int {
        var i = currentPosition
        if (i == -1) return i
        while (i < source.length && (source[i] == ' ' || source[i] == '\n' || source[i] == '\r' || source[i] == '\t')) i++
        currentPosition = i
        return i
    }

    /** The next token class, not consumed. */
    open fun peekNextToken(): Byte {
        val i = skipWhitespaces()
        return if (i >= source.length || i == -1) TC_EOF else charToTokenClass(source[i])
    }

    /** Whether a value can start at the next position. */
    open fun canConsumeValue(): Boolean {
        val i = skipWhitespaces()
        return i < source.length && i != -1 && isValidValueStart(source[i])
    }

    /** Consumes the next character and returns its token class. */
    open fun consumeNextToken(): Byte {
        val i = skipWhitespaces()
        if (i >= source.length || i == -1) return TC_EOF
        currentPosition = i + 1
        return charToTokenClass(source[i])
    }

    /** Consumes the next character, which must be expected. */
    open fun consumeNextToken(expected: Char) {
        val i = skipWhitespaces()
        if (i >= source.length || i == -1) {
            currentPosition = -1
            unexpectedToken(expected)
        }
        val ch = source[i]
        currentPosition = i + 1
        if (ch != expected) unexpectedToken(expected)
    }

    protected fun isValidValueStart(c: Char): Boolean = c != '}' && c != ']' && c != ':' && c != ','

    fun fail(message: String): Nothing = throw IllegalArgumentException("$message at position $currentPosition")

    fun unexpectedToken(expected: Char): Nothing {
        val had = if (currentPosition in 1..source.length) source[currentPosition - 1].toString() else "EOF"
        fail("Expected '$expected', but had '$had' instead")
    }
}
