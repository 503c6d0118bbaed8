package app.sync;

import f3.i_2;

import m3.b_2;

public abstract class Operation {

    public enum OperationType {
        Overwrite,
        Merge,
        AckUserWrite,
        ListenComplete
    }

    protected final Operation.OperationType type;
    protected final OperationSource source;
    protected final i_2 path;

    protected Operation(Operation.OperationType type, OperationSource source, i_2 path) {
        this.type = type;
        this.source = source;
        this.path = path;
    }

    public i_2 getPath() {
        return path;
    }

    public OperationSource getSource() {
        return source;
    }

    /**
     * Rebases this operation onto childKey. Implementations may return null when the child is
     * unaffected, or this when nothing changes.
     */
    public abstract Operation operationForChild(b_2 childKey);
}
