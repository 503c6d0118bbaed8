package app.sync;

import f3.i_2;

import i3.d_2;
import i3.l_2;

import m3.b_2;

public class AckUserWriteOperation extends Operation {
    private final d_2 affectedTree;
    private final boolean revert;

    public AckUserWriteOperation(i_2 path, d_2 affectedTree, boolean revert) {
        super(OperationType.AckUserWrite, OperationSource.USER, path);
        this.affectedTree = affectedTree;
        this.revert = revert;
    }

    /**
     * With a non-empty path, childKey must equal path.E(). The result keeps affectedTree and
     * revert unchanged; only the path moves to path.I().
     */
    @Override
    public Operation operationForChild(b_2 childKey) {
        if (!path.isEmpty()) {
            l_2.g(path.E().equals(childKey), "operationForChild called for unrelated child.");
            return new AckUserWriteOperation(path.I(), affectedTree, revert);
        } else if (affectedTree.getValue() != null) {
            l_2.g(affectedTree.x().isEmpty(), "affectedTree should not have overlapping affected paths.");
            // All child locations are affected as well; just return same operation.
            return this;
        } else {
            // Neither the path nor a root value applies, so the ack narrows to this child's
            // subtree at path i_2.D().
            d_2 childTree = affectedTree.G(new i_2(childKey));
            return new AckUserWriteOperation(i_2.D(), childTree, revert);
        }
    }

    @Override
    public String toString() {
        return String.format("AckUserWrite { path=%s, revert=%s, affectedTree=%s }",
                getPath(), revert, affectedTree);
    }
}
