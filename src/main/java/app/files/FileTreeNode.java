/*
 * Holds a node's non-null root; next gives its entries one per call and null once it is used up.
 */
package app.files;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public abstract class FileTreeNode {
    public final File root;

    public FileTreeNode(File root) {
        Intrinsics.checkNotNullParameter(root, "root");
        this.root = root;
    }

    public abstract File next();
}
