/*
 * Card status carrying a one-letter code per constant.
 */
package app.payment.card;

public enum CardStatus2 {
    ACTIVE('A'),
    INACTIVE('I'),
    DELETED('D');

    private String value;

    private CardStatus2(char value) {
        this.value = String.valueOf(value);
    }

    /**
     * Matches the full name case-insensitively, so "Active" gives ACTIVE; letter codes are
     * rejected, so fromString("A") throws IllegalArgumentException.
     */
    public static CardStatus2 fromString(String status) {
        switch (status.toLowerCase()) {
            case "active":
                return ACTIVE;
            case "inactive":
                return INACTIVE;
            case "deleted":
                return DELETED;
            default:
                throw new IllegalArgumentException(String.format("Unknown string literal '%s'. Cannot construct BankCardStatus", status));
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
