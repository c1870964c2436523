/*
 * Turns a restore step count into a percentage of totalCount and maps it into the first third of
 * the worker's progress scale. It reports the value only once it has risen by at least five
 * points. Each report goes to WorkManager progress data under "progress" and to the worker's
 * notification. It is then stored in the worker's progress field, which later calls compare
 * against.
 */
package app.backup2;

import androidx.work.Data;

import kotlin.Pair;
import kotlin.Unit;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class RestoreProgressCallback extends Lambda implements Function1 {
    public final BackupWorkerRestoreAsync this$0;
    public final int totalCount;

    public RestoreProgressCallback(BackupWorkerRestoreAsync backupWorkerRestoreAsync, int i) {
        super(1);
        this.this$0 = backupWorkerRestoreAsync;
        this.totalCount = i;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        // Worked example: with totalCount 200 and 50 steps done, 50*100/200 gives 25 percent.
        // Multiplying before dividing keeps integer division from truncating small fractions to
        // zero. A totalCount of zero makes this throw ArithmeticException.
        int longValue = (int) ((((Number) obj).longValue() * 100) / this.totalCount);
        BackupWorkerRestoreAsync backupWorkerRestoreAsync = this.this$0;
        // The restore progress occupies the first third of the overall range.
        int i2 = 0 + longValue / 3;
        // The five-point step throttles updates: with progress at 10, a value of 14 is dropped and
        // 15 is reported, becoming the new baseline.
        if (i2 >= backupWorkerRestoreAsync.progress + 5) {
            Data.Builder builder = new Data.Builder();
            Pair[] pairArr = {new Pair("progress", Integer.valueOf(i2))};
            Pair pair = pairArr[0];
            builder.put((String) pair.getFirst(), pair.getSecond());
            backupWorkerRestoreAsync.setProgressAsync(builder.build());
            backupWorkerRestoreAsync.updateProgressNotification(i2);
            backupWorkerRestoreAsync.progress = i2;
        }
        return Unit.INSTANCE;
    }
}
