package app.writer;

import java.io.IOException;

/**
 * Every put returns a FieldWriter so calls can chain, and each may throw IOException.
 */
public interface FieldWriter {
    FieldWriter putDouble(FieldKey key, double v) throws IOException;
    FieldWriter putObject(FieldKey key, Object v) throws IOException;
    FieldWriter putBoolean(FieldKey key, boolean v) throws IOException;
    FieldWriter putInt(FieldKey key, int v) throws IOException;
    FieldWriter putLong(FieldKey key, long v) throws IOException;
}
