package pricing;

import java.util.Locale;

/**
 * One allowed price of an order and the time the car needs at that price.
 */
public class Price {

    private final double cost;
    private final int waitTimeSec;
    public boolean isDefault;
    public boolean selected;

    public Price(double cost, int waitTimeSec, boolean isDefault, boolean selected) {
        this.cost = cost;
        this.waitTimeSec = waitTimeSec;
        this.isDefault = isDefault;
        this.selected = selected;
    }

    public double getAmount() { return cost; }
    public int getValue() { return (int) cost; }
    public int getWaitTimeSec() { return waitTimeSec; }

    /** The cost less a discount. */
    public double priceWith(double discount) { return cost - discount; }

    public String formatValue() { return format(cost); }

    /** The cost sent as the base of a changed price. */
    public String getTariffCode() { return format(cost); }

    public String formatCost(double discount) { return format(priceWith(discount)); }

    public String formatDiscountedFrom(double discount) { return format(priceWith(discount)); }

    /** cost less bonus points, one point being one unit of money. */
    public static String formatDiscounted(double cost, int bonus) { return format(cost - bonus); }

    /** Whole amounts without decimals ("300"), others with two ("299.50"). */
    static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }
}
