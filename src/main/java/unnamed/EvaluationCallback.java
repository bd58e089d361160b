/*
 * Reports an upload's outcome as one of two calls: success or failure.
 */
package unnamed;

public interface EvaluationCallback {
    void onSuccess();
    void onFailure();
}
