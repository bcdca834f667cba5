package com.jb.hive.bga;

/**
 * Outcome of a background task: either its result or the exception that ended it.
 */
public class AsyncTaskResult<T> {

    private T result;
    private Exception error;

    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    /**
     * Null when the task succeeded.
     */
    public Exception getError() {
        return error;
    }
}
