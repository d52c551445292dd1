package diagnostics;

import app.logging.Logger;

/**
 * The diagnostics of the debug build's test button: the app's diagnostics are its log, so a reset
 * marks in the log where a new test run starts.
 */
public final class DiagnosticsManager {
    private static DiagnosticsManager instance;

    private DiagnosticsManager() {
    }

    public static synchronized DiagnosticsManager getInstance() {
        if (instance == null) {
            instance = new DiagnosticsManager();
        }
        return instance;
    }

    public void reset() {
        Logger.info("Diagnostics reset");
    }
}
