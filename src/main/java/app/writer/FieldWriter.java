/*
 * Declares a writer that records typed values under FieldDescriptor keys; each put returns a
 * writer, so calls can be chained, and any put may throw IOException.
 */
package app.writer;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;

public interface FieldWriter {
    FieldWriter putDouble(FieldDescriptor key, double v) throws IOException;
    FieldWriter putObject(FieldDescriptor key, Object v) throws IOException;
    FieldWriter putBoolean(FieldDescriptor key, boolean v) throws IOException;
    FieldWriter putInt(FieldDescriptor key, int v) throws IOException;
    FieldWriter putLong(FieldDescriptor key, long v) throws IOException;
}
