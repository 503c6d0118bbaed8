package json;

/**
 * Lookup tables indexed by char code, running only up to '\\'. Characters above that code have no
 * entry.
 */
public abstract class JsonEscapes {
    public static final byte[] getEscapeCodes() {
        return escapeCodes;
    }

    public static final String[] getEscapes() {
        return escapes;
    }

    private static final char toHexDigit(final int value) {
        final int digit = value & 0xF;
        return (char)((digit < 10 ? '0' : 'W') + digit);
    }

    private static final String[] escapes;

    static {
        final String[] es = new String['\\' + 1];
        // control characters are written as \\uXXXX
        for (int i = 0; i < 0x20; ++i) {
            final int value = i;
            es[i] = "\\u" + toHexDigit(value >> 12) + toHexDigit(value >> 8) + toHexDigit(value >> 4) + toHexDigit(value);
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
            b[i] = (byte)1;
        }
        b['\"'] = (byte)'\"';
        b['\\'] = (byte)'\\';
        b['\t'] = (byte)'t';
        b['\b'] = (byte)'b';
        b['\n'] = (byte)'n';
        b['\r'] = (byte)'r';
        b['\f'] = (byte)'f';
        escapeCodes = b;
    }

    private static final byte[] escapeCodes;
}
