package logging;

/**
 * Takes debug lines from the network client (the main activity writes them to the log).
 */
public interface LogSink {
    void logDebug(String msg);
}
