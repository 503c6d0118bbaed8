/*
 * Declares a chained writer for unkeyed string or flag values, either of which may throw
 * IOException.
 */
package app.writer;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter putString(String value) throws IOException;
    ValueWriter putFlag(boolean v) throws IOException;
}
