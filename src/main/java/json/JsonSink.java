/*
 * Receives JSON output as strings, single characters, long numbers and raw text.
 */
package json;

public interface JsonSink {
    public void writeString(final String s);

    public void writeChar(final char c);

    public void writeLong(final long longValue);

    public void writeRaw(final String s);
}
