/*
 * Base type for a sync operation that carries its kind, its source and the path it targets. Each
 * subclass implements operationForChild to restate itself relative to one child key.
 */
package app.sync;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;

public abstract class Operation {

    public enum OperationType {
        Overwrite,
        Merge,
        AckUserWrite,
        ListenComplete
    }

    protected final Operation.OperationType type;
    protected final OperationSource source;
    protected final Path path;

    protected Operation(Operation.OperationType type, OperationSource source, Path path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public OperationSource getSource() {
        return source;
    }

    /**
     * Implementations may return null for an unaffected child, as MergeOperation does.
     */
    public abstract Operation operationForChild(ChildKey childKey);
}
