/*
 * Outcome listener for NetworkClient requests, always called on its worker thread.
 */
package app.network;

public interface RequestCallback {
    boolean isCancelled();

    void onSuccess(HttpRequest request);

    void onError(HttpRequest request, String message);
}
