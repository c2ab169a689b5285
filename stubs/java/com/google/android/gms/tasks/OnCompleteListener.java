// Stand-in for Play services Tasks' OnCompleteListener: hears that a Task has finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
