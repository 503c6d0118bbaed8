package app.sync;

import com.google.firebase.database.core.Path;

import com.google.firebase.database.core.utilities.ImmutableTree;
import com.google.firebase.database.core.utilities.Utilities;

import com.google.firebase.database.snapshot.ChildKey;

public class AckUserWriteOperation extends Operation {
    private final ImmutableTree affectedTree;
    private final boolean revert;

    public AckUserWriteOperation(Path path, ImmutableTree affectedTree, boolean revert) {
        super(OperationType.AckUserWrite, OperationSource.USER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    /**
     * With a non-empty path, childKey must equal path.getFront(). The result keeps affectedTree
     * and revert unchanged; only the path moves to path.popFront().
     */
    @Override
    public Operation operationForChild(ChildKey childKey) {
        if (!path.isEmpty()) {
            Utilities.hardAssert(path.getFront().equals(childKey), "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(path.popFront(), affectedTree, revert);
        } else if (affectedTree.getValue() != null) {
            Utilities.hardAssert(affectedTree.getChildren().isEmpty(), "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // Neither the path nor a root value applies, so the ack narrows to this child's
            // subtree at Path.getEmptyPath().
            ImmutableTree childTree = affectedTree.subtree(new Path(childKey));
            return new AckUserWriteOperation(Path.getEmptyPath(), childTree, revert);
        }
    }

    @Override
    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }",
                getPath(), revert, affectedTree);
    }
}
