package app.taxi;

import util.StringUtils;

/**
 * Tests on the auction state the server sends ("none", "waiting", "active").
 */
public final class MessageFilter {

    private MessageFilter() {
    }

    /** No auction: a blank state or "none". */
    public static boolean isIdle(String state) {
        return StringUtils.isBlank(state) || "none".equalsIgnoreCase(state);
    }

    /** Offers are being collected. */
    public static boolean isActive(String state) {
        return "active".equalsIgnoreCase(state);
    }

    public static boolean isActiveAuction(String state) {
        return isActive(state);
    }
}
