package d7

class B_2(source: String) : z_2(source) {

    /**
     * Returns 10 at end of input or when the position is -1. Otherwise it moves a to the next
     * significant character without consuming it.
     */
    override fun C(): Byte {
        val source = A()
        val c = G()
        return if (c >= source.length || c == -1) 10 else {
            a = c
            b_2.a(source[c])
        }
    }

    // Skips whitespace as well as block and line comments
    override fun G(): Int {
        var i = a
        // A position of -1 stays -1; callers treat it like end of input.
        if (i == -1) return i
        val s = A()
        loop@ while (i < s.length) {
            when (s[i]) {
                ' ', '\n', '\r', '\t' -> i++
                '/' -> {
                    val n = i + 1
                    // A lone trailing '/' stops skipping and is left for the caller.
                    if (n >= s.length) break@loop
                    when (s[n]) {
                        '*' -> {
                            val endIndex = s.indexOf("*/", startIndex = i + 2)
                            if (endIndex == -1) {
                                a = s.length
                                v("Expected end of the block comment: \"*/\", but had EOF instead")
                            }
                            i = endIndex + 2
                        }
                        '/' -> {
                            val endIndex = s.indexOf('\n', startIndex = i + 2)
                            // A line comment ends just past its newline, or at end of input when
                            // there is none.
                            i = if (endIndex == -1) s.length else endIndex + 1
                        }
                        else -> break@loop
                    }
                }
                else -> break@loop
            }
        }
        a = i
        return i
    }

    override fun e(): Boolean {
        val position = G()
        return position < A().length && position != -1 && B(A()[position])
    }

    override fun j(): Byte {

        val source = A()
        val newPosition = G()
        if (newPosition >= source.length || newPosition == -1) return 10

        // Unlike C, this consumes the character.
        this.a = newPosition + 1
        return b_2.a(source[newPosition])
    }

    override fun k(c: Char) {
        val source = A()
        val newPosition = G()
        if (newPosition >= source.length || newPosition == -1) {
            a = -1
            M(c)
        }
        val ch = source[newPosition]
        a = newPosition + 1
        if (ch != c) M(c)
    }
}
