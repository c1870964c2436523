/*
 * Describes a walk from a root file in top-down order with unlimited depth (Integer.MAX_VALUE).
 * Each iterator() call starts a new, independent FileTreeIterator.
 */
package app.files;

import java.io.File;
import java.util.Iterator;

import kotlin.io.FileWalkDirection;
import kotlin.sequences.Sequence;

public final class FileTreeWalk implements Sequence {
    public final File root;
    public final FileWalkDirection direction;
    public final int maxDepth;

    public FileTreeWalk(File root) {
        FileWalkDirection direction = FileWalkDirection.TOP_DOWN;
        this.root = root;
        this.direction = direction;
        this.maxDepth = Integer.MAX_VALUE;
    }

    @Override
    public final Iterator iterator() {
        return new FileTreeIterator(this);
    }
}
