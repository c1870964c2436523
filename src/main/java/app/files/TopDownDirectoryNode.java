/*
 * Yields a directory first and then its immediate entries in listFiles order, so the walker
 * reports each directory before descending into it.
 */
package app.files;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class TopDownDirectoryNode extends DirectoryTreeNode {
    public final FileTreeIterator walker;
    public File[] children;
    public int childIndex;
    public boolean rootReturned;
    public TopDownDirectoryNode(FileTreeIterator walker, File file) {
        super(file);
        Intrinsics.checkNotNullParameter(file, "rootDir");
        this.walker = walker;
    }
    @Override
    public final File next() {
        // The first call returns the root without listing it, so a directory that cannot be read
        // is still reported.
        if (!this.rootReturned) {
            this.rootReturned = true;
            return this.root;
        } else if (this.children != null) {
            int index = this.childIndex;
            File[] children = this.children;
            Intrinsics.checkNotNull(children);
            // Once every listed child has been returned, null tells the walker to pop this node.
            if (index >= children.length) {
                return null;
            }
        }

        // The directory is listed on the second call. A null listing (not a directory, or an I/O
        // error) or an empty one ends the node with null.
        if (this.children == null) {
            this.children = this.root.listFiles();
            File[] children2 = this.children;
            if (children2 == null) {
                return null;
            } else {
                Intrinsics.checkNotNull(children2);
                if (children2.length == 0) {
                    return null;
                }
            }
        }
        File[] children3 = this.children;
        Intrinsics.checkNotNull(children3);
        return children3[this.childIndex++];
    }
}
