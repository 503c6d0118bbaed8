// Stand-in for kotlinx.serialization-json's string lexer base (d7.z_2) and its token classes
// (d7.b_2), which d7/A_2 and d7/B_2 build on: internal to that library, written from the callers.
package d7

/** The token class of a character; 10 is the end of the input. */
object b_2 {
    const val OTHER: Byte = 0
    const val STRING: Byte = 1
    const val COMMA: Byte = 4
    const val COLON: Byte = 5
    const val BEGIN_OBJ: Byte = 6
    const val END_OBJ: Byte = 7
    const val BEGIN_LIST: Byte = 8
    const val END_LIST: Byte = 9
    const val EOF: Byte = 10

    fun a(c: Char): Byte = when (c) {
        '"' -> STRING
        ',' -> COMMA
        ':' -> COLON
        '{' -> BEGIN_OBJ
        '}' -> END_OBJ
        '[' -> BEGIN_LIST
        ']' -> END_LIST
        else -> OTHER
    }
}

/** Reads tokens of a JSON string, skipping whitespace; `a` is the position of the next character. */
open class z_2(private val source: String) {
    var a: Int = 0

    fun A(): String = source

    /** Moves past whitespace and returns the new position (-1 stays -1). */
    open fun G(): Int {
        var i = a
        if (i == -1) return i
        while (i < source.length && (source[i] == ' ' || source[i] == '\n' || source[i] == '\r' || source[i] == '\t')) i++
        a = i
        return i
    }

    /** The next token class, not consumed. */
    open fun C(): Byte {
        val i = G()
        return if (i >= source.length || i == -1) b_2.EOF else b_2.a(source[i])
    }

    /** Whether a value can start at the next position. */
    open fun e(): Boolean {
        val i = G()
        return i < source.length && i != -1 && B(source[i])
    }

    /** Consumes the next character and returns its token class. */
    open fun j(): Byte {
        val i = G()
        if (i >= source.length || i == -1) return b_2.EOF
        a = i + 1
        return b_2.a(source[i])
    }

    /** Consumes the next character, which must be c. */
    open fun k(c: Char) {
        val i = G()
        if (i >= source.length || i == -1) {
            a = -1
            M(c)
        }
        val ch = source[i]
        a = i + 1
        if (ch != c) M(c)
    }

    fun B(c: Char): Boolean = c != '}' && c != ']' && c != ':' && c != ','

    fun v(message: String): Nothing = throw IllegalArgumentException("$message at position $a")

    fun M(c: Char): Nothing {
        val had = if (a in 1..source.length) source[a - 1].toString() else "EOF"
        v("Expected '$c', but had '$had' instead")
    }
}
