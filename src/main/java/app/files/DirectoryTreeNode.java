/*
 * Common base for nodes that walk one directory, which must be non-null.
 */
package app.files;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public abstract class DirectoryTreeNode extends FileTreeNode {
    public DirectoryTreeNode(File file) {
        super(file);
        Intrinsics.checkNotNullParameter(file, "rootDir");
    }
}
