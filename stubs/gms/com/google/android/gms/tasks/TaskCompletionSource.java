/* Stand-in for Google Play services' TaskCompletionSource (play-services-tasks); written for this project for the
 * other stand-ins (sign-in, Places) that hand out tasks. */
package com.google.android.gms.tasks;

/** Makes a Task and completes it once, with a result or an exception. */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }
}
