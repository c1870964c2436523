/*
 * Callable whose work depends on kind. Kind 0 runs two queries against a WorkTask's database for
 * one key: it adds the first result into results and returns the second. Any other kind wraps a
 * Callable and a BundleBuilder in a DispatchTask and submits it to an ExecutorWrapper's executor
 * service, returning the Future.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import backnav.DispatchTask;

import bundle.BundleBuilder;

import executors.ExecutorWrapper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class WorkSpecQueryCallable implements Callable {
    public final int kind;
    public final Object results;
    public final Object owner;
    public final Object key;

    public WorkSpecQueryCallable(Object owner, Object results, Object key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.results = results;
        this.key = key;
    }

    @Override
    public final Object call() {
        switch(kind) {
            case 0:
                WorkTask workTask = (WorkTask) owner;
                ArrayList arrayList = (ArrayList) results;
                String str = (String) key;
                WorkDatabase workDatabase = workTask.workDatabase;
                // The caller receives the first query's rows through the list it passed in, while
                // the return value carries the second query's result.
                arrayList.addAll(workDatabase.v().y(str));
                return workDatabase.u().j(str);

            default:
                ExecutorWrapper executorCoroutineDispatcherImpl = (ExecutorWrapper) owner;
                java.util.concurrent.Callable callable = (java.util.concurrent.Callable) results;
                BundleBuilder builder = (BundleBuilder) key;
                // getClass() only acts as a null check on owner before its executor service is
                // used.
                executorCoroutineDispatcherImpl.getClass();
                DispatchTask task = new DispatchTask(callable, 14, builder);
                // submit returns a Future at once; the task runs later on the executor.
                return executorCoroutineDispatcherImpl.executorService.submit(task);
        }
    }
}
