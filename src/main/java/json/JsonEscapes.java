package json;

public abstract class JsonEscapes {
    public static final byte[] getEscapeCodes() {
        return escapeCodes;
    }

    public static final String[] getEscapes() {
        return escapes;
    }

    private static final char toHexDigit(final int value) {
        final int digit = value & 0xF;
        // Digits 10 to 15 map to a to f, since 'W' plus 10 is 'a'.
        return (char)((digit < 10 ? '0' : 'W') + digit);
    }

    private static final String[] escapes;

    static {
        final String[] es = new String['\\' + 1];
        // control characters are written as \\uXXXX
        for (int i = 0; i < 0x20; ++i) {
            es[i] = "\\u" + toHexDigit(i >> 12) + toHexDigit(i >> 8) + toHexDigit(i >> 4) + toHexDigit(i);
        }
        es['\"'] = "\\\"";
        es['\\'] = "\\\\";
        es['\t'] = "\\t";
        es['\b'] = "\\b";
        es['\n'] = "\\n";
        es['\r'] = "\\r";
        es['\f'] = "\\f";
        escapes = es;
    }

    static {
        byte[] b = new byte['\\' + 1];
        // 1 marks characters that need a unicode escape
        for (int i = 0; i < 0x20; ++i) {
            b[i] = 1;
        }
        b['\"'] = '\"';
        b['\\'] = '\\';
        b['\t'] = 't';
        b['\b'] = 'b';
        b['\n'] = 'n';
        b['\r'] = 'r';
        b['\f'] = 'f';
        escapeCodes = b;
    }

    private static final byte[] escapeCodes;
}
