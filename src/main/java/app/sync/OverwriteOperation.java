/*
 * Represents writing a full Node snapshot at a path. It narrows toward descendants one child key
 * at a time until the path is empty, and after that it descends into the snapshot itself.
 */
package app.sync;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;
import com.google.firebase.database.snapshot.Node;

public class OverwriteOperation extends Operation {

    private final Node snapshot;

    public OverwriteOperation(OperationSource source, Path path, Node snapshot) {
        super(OperationType.Overwrite, source, path);
        this.snapshot = snapshot;
    }

    /**
     * Never returns null. With an empty path it returns snapshot.getImmediateChild(childKey) at
     * Path.getEmptyPath(); otherwise it keeps the same snapshot with path.popFront().
     */
    @Override
    public Operation operationForChild(ChildKey childKey) {
        if (path.isEmpty()) {
            return new OverwriteOperation(source, Path.getEmptyPath(), snapshot.getImmediateChild(childKey));
        } else {
            // The front key is not compared with childKey, so any child key simply drops the first
            // path segment.
            return new OverwriteOperation(source, path.popFront(), snapshot);
        }
    }

    @Override
    public String toString() {
        return String.format("Overwrite { path=%s, source=%s, snapshot=%s }",
                getPath(), getSource(), snapshot);
    }
}
