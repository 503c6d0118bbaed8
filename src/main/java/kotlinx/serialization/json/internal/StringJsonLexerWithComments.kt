/*
 * Extends the string-backed JSON lexer so that block comments and line comments count as
 * whitespace. Every token method first calls skipWhitespaces, which moves currentPosition past
 * blanks and comments and returns it. A position of -1 passes through unchanged and is treated
 * like end of input. The overrides then either peek at the character at that position or consume
 * it by moving one past it.
 */
package kotlinx.serialization.json.internal

class StringJsonLexerWithComments(source: String) : StringJsonLexer(source) {

    /**
     * Returns TC_EOF at end of input or when the position is -1. Otherwise it moves currentPosition
     * to the next significant character without consuming it.
     */
    override fun peekNextToken(): Byte {
        val c = skipWhitespaces()
        return if (c >= source.length || c == -1) TC_EOF else {
            currentPosition = c
            charToTokenClass(source[c])
        }
    }

    // Skips whitespace as well as block and line comments
    override fun skipWhitespaces(): Int {
        var i = currentPosition
        if (i == -1) return i
        val s = source
        loop@ while (i < s.length) {
            when (s[i]) {
                ' ', '\n', '\r', '\t' -> i++
                '/' -> {
                    val n = i + 1
                    // A slash as the last character cannot start a comment, so skipping stops on
                    // it.
                    if (n >= s.length) break@loop
                    when (s[n]) {
                        '*' -> {
                            val endIndex = s.indexOf("*/", startIndex = i + 2)
                            if (endIndex == -1) {
                                currentPosition = s.length
                                fail("Expected end of the block comment: \"*/\", but had EOF instead")
                            }
                            i = endIndex + 2
                        }
                        '/' -> {
                            val endIndex = s.indexOf('\n', startIndex = i + 2)
                            // A line comment with no trailing newline runs to the end of input.
                            i = if (endIndex == -1) s.length else endIndex + 1
                        }
                        else -> break@loop
                    }
                }
                else -> break@loop
            }
        }
        currentPosition = i
        return i
    }

    override fun canConsumeValue(): Boolean {
        val position = skipWhitespaces()
        return position < source.length && position != -1 && isValidValueStart(source[position])
    }

    override fun consumeNextToken(): Byte {

        val newPosition = skipWhitespaces()
        if (newPosition >= source.length || newPosition == -1) return TC_EOF

        // Unlike peekNextToken, this consumes the character.
        this.currentPosition = newPosition + 1
        return charToTokenClass(source[newPosition])
    }

    override fun consumeNextToken(c: Char) {
        val newPosition = skipWhitespaces()
        if (newPosition >= source.length || newPosition == -1) {
            // At end of input, the position becomes -1 before the missing character is reported,
            // and later skipWhitespaces calls return -1 unchanged.
            currentPosition = -1
            unexpectedToken(c)
        }
        val ch = source[newPosition]
        currentPosition = newPosition + 1
        if (ch != c) unexpectedToken(c)
    }
}
