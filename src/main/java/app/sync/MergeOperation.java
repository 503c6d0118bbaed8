package app.sync;

import com.google.firebase.database.core.CompoundWrite;
import com.google.firebase.database.core.Path;

import com.google.firebase.database.snapshot.ChildKey;

public class MergeOperation extends Operation {
    private final CompoundWrite children;

    public MergeOperation(OperationSource source, Path path, CompoundWrite children) {
        super(OperationType.Merge, source, path);
        this.children = children;
    }

    /**
     * Returns null when childKey is outside this merge: either path starts with another key, or
     * children holds nothing under it.
     */
    @Override
    public Operation operationForChild(ChildKey childKey) {
        if (path.isEmpty()) {
            CompoundWrite childTree = children.childCompoundWrite(new Path(childKey));
            if (childTree.isEmpty()) {
                // This child is unaffected.
                return null;
            } else if (childTree.rootWrite() != null) {
                // We have a snapshot for the child in question.  This becomes an overwrite of the
                // child.
                return new OverwriteOperation(source, Path.getEmptyPath(), childTree.rootWrite());
            } else {
                // This is a merge of a deeper level of the tree.
                return new MergeOperation(source, Path.getEmptyPath(), childTree);
            }
        } else {
            // With a non-empty path the whole children tree is kept; only the path is shortened
            // via path.popFront().
            if (path.getFront().equals(childKey)) {
                return new MergeOperation(source, path.popFront(), children);
            } else {
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return String.format("Merge { path=%s, source=%s, children=%s }",
                getPath(), getSource(), children);
    }
}
