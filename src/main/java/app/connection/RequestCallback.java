/*
 * Receives the outcome of a ServerApi request, either a failure with its text or a result, each
 * tagged with a long.
 */
package app.connection;

public interface RequestCallback {
    void onRequestFailed(long j, String str, Object obj);

    void onRequestResult(long j, Object obj);
}
