// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-basement): a result
// that is handed to a ResultCallback on the looper of the thread that sets the callback (the main
// looper when that thread has none).
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
