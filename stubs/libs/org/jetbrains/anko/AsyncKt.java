package org.jetbrains.anko;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Small replacement for Anko's doAsync (org.jetbrains.anko AsyncKt, not served): runs the task on a
 * background thread, in an AnkoAsyncContext. A failure of the task goes to the exception handler,
 * or is printed when there is none.
 */
public final class AsyncKt {
    private static final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "doAsync");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncKt() {
    }

    public static <T> Future<Unit> doAsync(T receiver, final Function1<? super Throwable, Unit> exceptionHandler,
                                           final Function1<? super AnkoAsyncContext<T>, Unit> task) {
        // The receiver is not kept, so the context cannot reach it, unlike Anko, whose context
        // holds a weak reference to it for uiThread.
        final AnkoAsyncContext<T> context = new AnkoAsyncContext<>();
        return executor.submit(() -> {
            try {
                task.invoke(context);
            } catch (Throwable failure) {
                if (exceptionHandler != null) {
                    exceptionHandler.invoke(failure);
                } else {
                    failure.printStackTrace();
                }
            }
            return Unit.INSTANCE;
        });
    }
}
