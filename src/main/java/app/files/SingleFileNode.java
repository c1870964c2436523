/*
 * Node for a root that is a plain file: next returns that file once and then null, after which the
 * walker pops the node.
 */
package app.files;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class SingleFileNode extends FileTreeNode {
    public boolean visited;
    public SingleFileNode(File file) {
        super(file);
        Intrinsics.checkNotNullParameter(file, "rootFile");
    }
    @Override
    public final File next() {
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return this.root;
    }
}
