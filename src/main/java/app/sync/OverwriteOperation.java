package app.sync;

import f3.i_2;

import m3.b_2;
import m3.m_2;

public class OverwriteOperation extends Operation {

    private final m_2 snapshot;

    public OverwriteOperation(OperationSource source, i_2 path, m_2 snapshot) {
        super(OperationType.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    /**
     * Never returns null. With an empty path it returns snapshot.z(childKey) at i_2.D(); otherwise
     * it keeps the same snapshot with path.I().
     */
    @Override
    public Operation operationForChild(b_2 childKey) {
        if (path.isEmpty()) {
            return new OverwriteOperation(source, i_2.D(), snapshot.z(childKey));
        } else {
            return new OverwriteOperation(source, path.I(), snapshot);
        }
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }",
                getPath(), getSource(), snapshot);
    }
}
