package app.taxi;

/**
 * Where a finished trip is shared.
 */
public enum ShareTarget {
    Unknown, Twitter, FB, VK
}
