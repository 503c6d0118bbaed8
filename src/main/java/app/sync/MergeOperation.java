package app.sync;

import f3.a_2;
import f3.i_2;

import m3.b_2;

public class MergeOperation extends Operation {
    private final a_2 children;

    public MergeOperation(OperationSource source, i_2 path, a_2 children) {
        super(OperationType.Merge, source, path);
        this.children = children;
    }

    /**
     * Returns null when childKey is outside this merge: either path starts with another key, or
     * children holds nothing under it.
     */
    @Override
    public Operation operationForChild(b_2 childKey) {
        if (path.isEmpty()) {
            a_2 childTree = children.o(new i_2(childKey));
            if (childTree.isEmpty()) {
                // This child is unaffected.
                return null;
            } else if (childTree.B() != null) {
                // We have a snapshot for the child in question.  This becomes an overwrite of the
                // child.
                return new OverwriteOperation(source, i_2.D(), childTree.B());
            } else {
                // This is a merge of a deeper level of the tree.
                return new MergeOperation(source, i_2.D(), childTree);
            }
        } else {
            // With a non-empty path the whole children tree is kept; only the path is shortened
            // via path.I().
            if (path.E().equals(childKey)) {
                return new MergeOperation(source, path.I(), children);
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
