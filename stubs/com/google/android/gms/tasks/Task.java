// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a task completes once, with a
// result or an exception; its listeners and continuations run when it completes, at once if it already has.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners run synchronously on the completing thread, not on the main thread as in Play
 * services, or at once if already complete.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    void complete(TResult result, Exception exception) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        this.result = result;
        this.exception = exception;
        List<Runnable> run = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable r : run) r.run();
    }

    private Task<TResult> whenComplete(Runnable r) {
        if (complete) r.run();
        else waiting.add(r);
        return this;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /**
     * The activity is ignored, so the listener is not removed when the activity stops, unlike Play
     * services.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        Task<R> next = new Task<>();
        whenComplete(() -> {
            try {
                continuation.then(this).addOnCompleteListener(t -> next.complete(t.result, t.exception));
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }
}
