/*
 * Enumerates eight trip states, with Unknown first in declaration order.
 */
package app.fragments;

public enum TripState {
    Unknown,
    Created,
    Leave,
    Wait,
    Running,
    Stop,
    Complited,
    Canceled
}
