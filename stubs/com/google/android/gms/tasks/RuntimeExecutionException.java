// Stand-in for Play services' RuntimeExecutionException: the unchecked wrapper of a failed task's cause.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
