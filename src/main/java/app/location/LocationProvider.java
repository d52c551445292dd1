/*
 * Lifecycle contract that LocationManager2 drives for each location source.
 */
package app.location;

public interface LocationProvider {
    void start();
    void resume();
    void stop();
}
