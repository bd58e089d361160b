/*
 * Uploads a user evaluation with a comment and a video part, then reports the outcome through an
 * EvaluationCallback. The request runs on the IO scheduler and its events arrive on the main
 * thread, so callback methods can update the UI. Without a network connection it only shows a
 * toast and never calls the callback.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationResponse;

import okhttp3.MultipartBody;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EvaluationSubmitter {
    EvaluationCallback listener;

    public void submitEvaluation(String guid,
                                 String comment,
                                 MultipartBody.Part video,
                                 Context context,
                                 EvaluationCallback callback) {
        if (NetworkUtils.isConnected(context)) {
            listener = callback;

            new VideoUploadClient().getApi(context)
                    .upload(guid, comment, video)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        // Holds the last emitted response; it starts as a new EvaluationResponse,
                        // so a stream that completes with no item is judged by that object's
                        // isSuccess.
                        EvaluationResponse response = new EvaluationResponse();

                        @Override
                        public void onNext(Object result) {
                            setResponse((EvaluationResponse) result);
                        }

                        public void setResponse(EvaluationResponse response) {
                            this.response = response;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error ends the stream without onComplete, so only one of the
                            // callback methods runs.
                            callback.onFailure();
                        }

                        @Override
                        public void onComplete() {
                            // Success needs a non-null response whose isSuccess is true; anything
                            // else is reported as a failure.
                            if (response == null || !response.isSuccess())
                                callback.onFailure();
                            else
                                callback.onSuccess();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        } else
            Toast.makeText(context, context.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
    }
}
