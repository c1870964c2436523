/*
 * Yields a directory's immediate entries one by one and then the directory itself, so a walker
 * that descends into each child directory reports the contents before their parent.
 */
package app.files;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class BottomUpDirectoryNode extends DirectoryTreeNode {
    public final FileTreeIterator walker;
    public File[] children;
    public int childIndex;
    public boolean rootReturned;
    public boolean listFailed;
    public BottomUpDirectoryNode(FileTreeIterator walker, File file) {
        super(file);
        Intrinsics.checkNotNullParameter(file, "rootDir");
        this.walker = walker;
    }
    @Override
    public final File next() {
        // The listing is taken once, on the first call. A null from listFiles (not a directory, or
        // an I/O error) is remembered so it is not retried, and the node then returns only its
        // root.
        if (!this.listFailed && this.children == null) {
            File[] children = this.root.listFiles();
            this.children = children;
            if (children == null) {
                this.listFailed = true;
            }
        }

        if (this.children != null) {
            int index = this.childIndex;
            File[] children = this.children;
            Intrinsics.checkNotNull(children);
            if (index < children.length) {
                File[] children2 = this.children;
                Intrinsics.checkNotNull(children2);
                return children2[this.childIndex++];
            }
        }
        if (!this.rootReturned) {
            this.rootReturned = true;
            return this.root;
        } else {
            return null;
        }
    }
}
