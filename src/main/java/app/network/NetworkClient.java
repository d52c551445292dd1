/*
 * Runs queued HTTP calls one at a time on a single background thread and reports each outcome to
 * its callback after a short delay. submit appends the request to pendingRequests and its id to
 * pendingIds, starts the worker if needed and wakes it. The worker takes requests in order,
 * executes them through performRequest and pushes the outcome onto queue, and each pass first
 * hands queue entries older than 500 ms to their callbacks. An id gone from pendingIds when its
 * call finishes means it was cancelled, and nothing is reported. Calls fail until restart has
 * built the OkHttp clients, and stop discards them and ends the worker.
 */
package app.network;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import logging.LogSink;
import app.logging.Logger;

public abstract class NetworkClient {
    public final static MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every POST body is sent with this type, whatever its content.
     */
    public final static MediaType textType = MediaType.parse("application/text; charset=utf-8");
    public final static MediaType formType = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Milliseconds, read only by restart, so a change takes effect at the next restart.
     */
    public static int connectTimeout = 30 * 1000;
    public static int readTimeout = 60 * 1000;
    public static int writeTimeout = 60 * 1000;

    /**
     * Null until restart runs, and null again after stop.
     */
    public static OkHttpClient mainClient;
    static OkHttpClient backupClient;

    static Thread workerThread;

    /**
     * Weak, so the log sink can be collected, and debug lines are dropped when it is gone or was
     * never set.
     */
    static WeakReference loggerRef;
    static Object loggerLock = new Object();

    /**
     * Guards pendingRequests, pendingIds and queue, and the worker never holds it while a call or
     * a callback runs.
     */
    final static Object queueLock = new Object();
    /**
     * Used only to let the idle worker sleep and to wake it.
     */
    final static Object workerLock = new Object();
    /**
     * Set on every request built here, so stop can cancel all in-flight calls of both clients at
     * once.
     */
    final static Object requestTag = new Object();

    /**
     * Requests not yet taken by the worker, oldest first.
     */
    static Vector pendingRequests = new Vector();
    /**
     * Ids still owed an outcome, and removing one makes the worker discard that request's result.
     */
    static Vector pendingIds = new Vector();

    static boolean stopped = false;

    /**
     * Finished outcomes as QueuedRequest, each stamped when queued, waiting for delivery.
     */
    static Vector queue = new Vector();

    /**
     * Prefixes each line and writes it only if a log sink is set and still reachable.
     */
    final static void log(String string) {

        synchronized (NetworkClient.loggerLock) {
            if (NetworkClient.loggerRef != null && NetworkClient.loggerRef.get() != null) {
                ((LogSink) NetworkClient.loggerRef.get()).logDebug("HttpUtils. " + string);

            }
        }
    }


    /**
     * Only queues the error, and the worker calls onError once the entry is older than 500 ms.
     */
    static void notifyError(HttpRequest request, String message) {
        enqueueWithMessage(request, message);
    }

    static void notifyResult(HttpRequest request) {
        enqueueResult(request);
    }

    private static void enqueueWithMessage(HttpRequest request, String message) {
        synchronized (queueLock) {
            queue.add(new QueuedRequest(System.currentTimeMillis(), message, request));
        }
    }

    private static void enqueueResult(HttpRequest request) {
        QueuedRequest queuedRequest = new QueuedRequest(System.currentTimeMillis(), request);
        synchronized (queueLock) {
            queue.add(queuedRequest);
        }
    }


    /**
     * Looks in three places and stops at the first hit. A waiting request is dropped unrun, an
     * undelivered outcome is dropped, and otherwise the id leaves pendingIds so a running call's
     * result is discarded. Each list is scanned from its end, so with duplicate ids the latest
     * entry goes.
     */
    public static void cancel(long requestId) {
        synchronized (queueLock) {
            for (int i = pendingRequests.size() - 1; i >= 0; i--) {
                HttpRequest currentRequest = (HttpRequest) pendingRequests.get(i);
                if (currentRequest.requestId == requestId) {
                    pendingRequests.removeElementAt(i);
                    return;
                }
            }

            for (int i = queue.size() - 1; i >= 0; i--) {
                QueuedRequest currentRequest = (QueuedRequest) queue.get(i);

                if (currentRequest.request.getRequestId() == requestId) {
                    queue.removeElementAt(i);
                    return;
                }
            }


            if (pendingIds.contains(requestId)) {
                pendingIds.removeElementAt(pendingIds.indexOf(requestId));
            }
        }

    }

    /**
     * Null requests are ignored, though the worker is still started first.
     */
    public static void submit(HttpRequest request) {
        synchronized (NetworkClient.queueLock) {
            ensureWorker();

            HttpRequest current = null;
            synchronized (NetworkClient.queueLock) {
                if (request != null) {
                    current = request;
                    NetworkClient.pendingRequests.add(current);
                    NetworkClient.pendingIds.add(current.getRequestId());
                } else return;
            }

            // Cuts short the worker's 500 ms idle wait so the request starts at once.
            synchronized (workerLock) {
                workerLock.notify();

            }
        }
    }

    /**
     * Runs on the caller's thread and blocks until the whole body is read. HTTP error statuses do
     * not throw, and their body is returned like any other.
     */
    public static String performRequest(HttpRequest request) throws IOException {

        Logger.logMessage("HTTP CONTENT:" + request.url);

        if (request.method == 1) {
            return NetworkClient.postUrl(request.useSecondary, request.url, request.postBody);
        }

        Request httpRequest = new Request.Builder().url(request.url).tag(requestTag).build();
        OkHttpClient currentClient = mainClient;

        if (request.useSecondary)
            currentClient = backupClient;

        // With no client built this throws, and the worker turns that into an error outcome.
        return currentClient.newCall(httpRequest).execute().body().string();
    }


    /**
     * Callers hold queueLock. A new thread is made when none exists or when stop has flagged the
     * old one.
     */
    private static void ensureWorker() {

        NetworkClient.log("initOrUpdate if need");

        if (NetworkClient.workerThread == null || NetworkClient.stopped) {

            stopped = false;
            NetworkClient.workerThread = new Thread() {
                @Override
                public void run() {
                    NetworkClient.log("started");


                    while (!NetworkClient.stopped) {
                        try {

                            HttpRequest currentRequest = null;

                            // Collects every due entry, successes as well as errors.
                            Vector errorRequests = new Vector();

                            long currentTime = System.currentTimeMillis();
                            synchronized (queueLock) {

                                // Callbacks are delivered only once they have waited more than 500 ms
                                if (NetworkClient.queue.size() > 0) {
                                    // Scanning backwards keeps removeElementAt from shifting
                                    // unvisited entries, and it also means due entries are
                                    // delivered newest first: with entries queued at 0 and 300 and
                                    // a pass at 900, the one from 300 goes first.
                                    for (int i = NetworkClient.queue.size() - 1; i >= 0; i--) {

                                        QueuedRequest request = (QueuedRequest) NetworkClient.queue.get(i);

                                        if (currentTime - request.timestamp > 500) {
                                            errorRequests.add(request);
                                            NetworkClient.queue.removeElementAt(i);

                                        }
                                    }
                                }
                            }

                            // Callbacks run outside queueLock, so other threads can submit or
                            // cancel meanwhile, and one failing callback is logged while the rest
                            // still run.
                            for (int i = 0; i < errorRequests.size(); i++) {
                                try {
                                    QueuedRequest request = (QueuedRequest) errorRequests.get(i);
                                    // Success entries are only queued when a callback exists, and
                                    // an error entry without one is skipped.
                                    if (request.hasMessage && request.request.callback != null) {
                                        request.request.callback.onError(request.request, request.message);

                                    } else if (!request.hasMessage) {
                                        request.request.callback.onSuccess(request.request);
                                    }

                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            synchronized (queueLock) {

                                if (NetworkClient.pendingRequests.size() > 0) {
                                    currentRequest = (HttpRequest) NetworkClient.pendingRequests.get(0);
                                    NetworkClient.pendingRequests.remove(0);

                                }
                            }


                            if (currentRequest == null) {
                                // Waits up to 500 ms or until notified, then loops so due outcomes
                                // are still delivered. An interrupt from stop ends the wait early.
                                try {
                                    synchronized (workerLock) {
                                        workerLock.wait(500);
                                    }

                                } catch (InterruptedException e) {

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    Logger.logException(e);
                                }

                                continue;
                            }
                            String response = null;
                            try {
                                log("Exec request: " + currentRequest.url);

                                // Blocks this thread, so requests run strictly one at a time.
                                response = performRequest(currentRequest);
                                // setBody decrypts here when the request is marked encrypted.
                                currentRequest.setBody(response);

                                log("success");

                            } catch (Exception e) {
                                Logger.logException(e);

                                String error;
                                String message = e.getMessage();
                                log("error: " + e.getClass().getName() + "/" + message);

                                // Timeouts become the code word SocketTimeout, and EOF and refused
                                // connections get fixed user-facing texts. Other failures pass
                                // their own message, which may be null. postUrl also throws
                                // EOFException when stop has cleared the clients.
                                if (e instanceof SocketTimeoutException) {
                                    error = "SocketTimeout";
                                } else if (e instanceof EOFException) {
                                    error = "Сервис недоступен";
                                } else if (e instanceof ConnectException) {
                                    error = "Ошибка передачи данных. Проверьте подключение к сети.";
                                } else {
                                    error = e.getMessage();
                                }

                                boolean notifyError = false;

                                // Consumes the id, and if cancel removed it while the call ran, no
                                // outcome is reported.
                                synchronized (queueLock) {
                                    notifyError = pendingIds.contains(currentRequest.getRequestId());
                                    int pos = pendingIds.indexOf(currentRequest.getRequestId());
                                    if (pos >= 0)
                                        pendingIds.removeElementAt(pos);

                                    // A live callback receives the error through the delayed
                                    // queue, while one that reports itself cancelled is called
                                    // directly on this thread.
                                    if (currentRequest.callback != null && notifyError && !currentRequest.callback.isCancelled()) {
                                        notifyError(currentRequest, error);
                                        continue;
                                    }
                                }
                                if (currentRequest.callback != null && notifyError) {
                                    currentRequest.callback.onError(currentRequest, error);
                                }
                                continue;
                            }

                            boolean notifyResult;
                            synchronized (queueLock) {
                                notifyResult = pendingIds.contains(currentRequest.getRequestId());
                                if (notifyResult)
                                    pendingIds.removeElementAt(pendingIds.indexOf(currentRequest.getRequestId()));

                                if (currentRequest.callback != null && notifyResult && !currentRequest.callback.isCancelled()) {
                                    notifyResult(currentRequest);

                                    continue;
                                }
                            }
                            if (currentRequest.callback != null && notifyResult) {
                                currentRequest.callback.onSuccess(currentRequest);
                            }



                        } catch (Exception e) {
                            // Any unexpected failure is logged and the loop carries on with the
                            // next pass.
                            Logger.logException(e);

                        }


                    }
                }


            };

            NetworkClient.workerThread.setName("Sending queries to server");
            NetworkClient.workerThread.start();

        }
    }

    /**
     * Drops all requests not yet started. Running calls, undelivered outcomes and the dropped
     * requests' ids in pendingIds are kept.
     */
    public static void resetQueue() {
        Logger.info("Call reset requests queue");

        synchronized (queueLock) {
            ensureWorker();
            synchronized (queueLock) {
                pendingRequests.clear();
            }
            synchronized (workerLock) {
                workerLock.notify();
            }
        }
    }

    /**
     * Builds fresh clients from the timeout fields and clears stopped, but does not start the
     * worker. With the defaults, the backup client gets 3000 ms to connect and 6000 ms to read and
     * write.
     */
    public static void restart() {
        NetworkClient.log("restart");

        synchronized (queueLock) {

            NetworkClient.stopped = false;

            mainClient = new OkHttpClient();

            mainClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            mainClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
            mainClient.setWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);

            backupClient = new OkHttpClient();

            backupClient.setConnectTimeout(connectTimeout / 10, TimeUnit.MILLISECONDS);
            backupClient.setReadTimeout(readTimeout / 10, TimeUnit.MILLISECONDS);
            backupClient.setWriteTimeout(writeTimeout / 10, TimeUnit.MILLISECONDS);
        }
    }

    public static String getUrl(String url) throws IOException {
        return getUrlVia(false, url);
    }

    /**
     * Synchronous GET on the caller's thread, and useSecondary picks the backup client with
     * shorter timeouts.
     */
    public static String getUrlVia(boolean useSecondary, String url) throws IOException {
        Logger.logMessage("HTTP GET:" + url);
        Request httpRequest = new Request.Builder().url(url).tag(requestTag).build();
        OkHttpClient currentClient = mainClient;
        if (useSecondary)
            currentClient = backupClient;


        return currentClient.newCall(httpRequest).execute().body().string();
    }

    /**
     * Synchronous POST of postBody as text, throwing EOFException when the chosen client has not
     * been built.
     */
    public static String postUrl(boolean useSecondary, String url, String postBody) throws IOException {
        Logger.logMessage("HTTP POST:" + url);
        RequestBody post = RequestBody.create(textType, postBody);
        Request httpRequest = new Request.Builder().url(url).post(post).tag(requestTag).build();
        OkHttpClient currentClient;
        if (useSecondary)
            currentClient = backupClient;
        else
            currentClient = mainClient;
        if (currentClient == null)
            throw new EOFException();


        return currentClient.newCall(httpRequest).execute().body().string();
    }

    public static void setLogger(LogSink logger) {
        synchronized (loggerLock) {
            NetworkClient.loggerRef = new WeakReference<>(logger);
        }
    }

    /**
     * Flags the loop to end, cancels all in-flight calls on both clients and drops them, then
     * interrupts the worker to cut its wait short. Pending requests and undelivered outcomes stay
     * for the next worker. workerThread is cleared even if something throws, so ensureWorker can
     * start a new one.
     */
    public static void stop() {
        try {

            NetworkClient.log("stop");

            synchronized (queueLock) {
                NetworkClient.stopped = true;
                if (NetworkClient.mainClient != null) {
                    NetworkClient.mainClient.cancel(requestTag);
                    NetworkClient.mainClient = null;
                }
                if (NetworkClient.backupClient != null) {
                    NetworkClient.backupClient.cancel(requestTag);
                    NetworkClient.backupClient = null;
                }
                if (NetworkClient.workerThread != null)
                    NetworkClient.workerThread.interrupt();


            }
        } catch (Exception e) {
            Logger.logError(
                    "Ошибка при остановке \"Отправка запросов на сервер\"", e
            );
        } finally {
            NetworkClient.workerThread = null;
        }

    }
}
