/*
 * Counts items into a shared MediaCounter. countEntry adds one for each ZIP entry whose name does
 * not end in a slash, so directory entries are skipped. transform adds one for every string it
 * sees and passes the string through unchanged. The variant only decides whether a null check on
 * the counter runs first; both branches count the same way.
 */
package app.backup2;

import java.util.zip.ZipEntry;

import counter.MediaCounter;

import mapping.Transformer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ZipEntryCounter implements Transformer {
    public final int variant;
    public final MediaCounter counter;

    public ZipEntryCounter(MediaCounter mediaCounter, int i) {
        this.variant = i;
        this.counter = mediaCounter;
    }

    public final void countEntry(ZipEntry zipEntry) {
        int i = this.variant;
        MediaCounter mediaCounter = this.counter;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(mediaCounter, "$mediaCount");
                String name = zipEntry.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                // Example: entries media/ and media/a.png add one in total, since the first ends
                // with a slash.
                if (!StringsKt.endsWith(name, "/", false)) {
                    mediaCounter.count++;
                    return;
                }
                return;
            default:
                String name2 = zipEntry.getName();
                Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                if (!StringsKt.endsWith(name2, "/", false)) {
                    mediaCounter.count++;
                    return;
                }
                return;
        }
    }

    @Override // mapping.Transformer
    public final String transform(String str) {
        this.counter.count++;
        return str;
    }
}
