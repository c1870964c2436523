/*
 * Walks a file tree lazily as an Iterator of File, keeping one node per open directory on a stack.
 * The constructor seeds the stack from the root, or marks the walk Done when the root is neither a
 * directory nor a file, for example when it does not exist. hasNext asks the top node for an
 * entry, pops nodes that are used up and pushes a node for each subdirectory until one entry is
 * buffered. next hands out that entry and resets the state.
 */
package app.files;

import kotlin.NoWhenBranchMatchedException;

import app.files.IteratorState;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileTreeIterator implements Iterator, KMappedMarker {
    public final FileTreeWalk walk;
    public final ArrayDeque stack = new ArrayDeque();
    public Object nextFile;
    public IteratorState state;


    public FileTreeIterator(FileTreeWalk walk) {
        this.walk = walk;
        this.state = IteratorState.NotReady;

        File root = this.walk.root;
        if (root.isDirectory()) {
            this.stack.push(this.createNode(root));
        } else if (root.isFile()) {
            this.stack.push(new SingleFileNode(root));
        } else {
            this.state = IteratorState.Done;
        }

    }

    /**
     * Picks the node type from the direction's ordinal. TOP_DOWN (0) returns a directory before
     * its entries, and BOTTOM_UP (1) returns it after them.
     */
    public final DirectoryTreeNode createNode(File rootDir) {
        int ordinal = this.walk.direction.ordinal();
        DirectoryTreeNode directoryNode;
        if (ordinal == 0) {
            directoryNode = new TopDownDirectoryNode(this, rootDir);
        } else if (ordinal == 1) {
            directoryNode = new BottomUpDirectoryNode(this, rootDir);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return directoryNode;
    }

    public final boolean computeNext() {
        if (!(this.state != IteratorState.Failed)) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            boolean hasNext;
            // Ordinal 0: a file is already buffered; ordinal 2: the walk is finished.
            switch (this.state.ordinal()) {
                case 0:
                    hasNext = true;
                    break;
                case 2:
                    hasNext = false;
                    break;
                default:
                    // The state is set to Failed before walking. If a node or a listing throws
                    // midway, the iterator stays Failed, and each later call fails the requirement
                    // check above instead of resuming from a half-updated stack.
                    this.state = IteratorState.Failed;

                    File file;
                    while (true) {
                        FileTreeNode topNode = (FileTreeNode) this.stack.peek();
                        if (topNode == null) {
                            file = null;
                            break;
                        } else {
                            file = topNode.next();
                            if (file == null) {
                                this.stack.pop();
                                continue;
                            } else if (Intrinsics.areEqual(file, topNode.root) || !file.isDirectory() || this.stack.size() >= this.walk.maxDepth) {
                                break;
                            }

                            // The loop then lets the new node supply the next entry: a top-down
                            // node gives its own directory at once, while a bottom-up node gives
                            // its children first.
                            this.stack.push(this.createNode(file));
                        }
                    }

                    if (file != null) {
                        this.nextFile = file;
                        this.state = IteratorState.Ready;
                    } else {
                        this.state = IteratorState.Done;
                    }

                    hasNext = this.state == IteratorState.Ready;
            }

            return hasNext;
        }
    }

    public final Object consumeNext() {
        if (!this.computeNext()) {
            throw new NoSuchElementException();
        } else {
            // Resetting to NotReady makes the next hasNext walk on. Calling hasNext twice without
            // next keeps the same buffered file.
            this.state = IteratorState.NotReady;
            return this.nextFile;
        }
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean hasNext() {
        return this.computeNext();
    }

    @Override
    public Object next() {
        return consumeNext();
    }

    @Override
    public void remove() {
        throwReadOnly();
    }
}
