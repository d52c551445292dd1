package pricing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The prices the client may choose from for an order, with the chosen one and the bonus rules: at
 * most coefficient * price may be paid with bonus points, one point being one unit of money.
 */
public class PriceList {

    private final Vector prices;
    private int bonusBalance;
    private double bonusCoefficient;

    public PriceList(Vector prices) {
        this.prices = prices == null ? new Vector() : prices;
    }

    /** Reads what toJson wrote. */
    public PriceList(String json) throws JSONException {
        this(new Vector());
        JSONObject obj = new JSONObject(json);
        JSONArray array = obj.getJSONArray("prices");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            prices.add(new Price(p.getDouble("cost"), p.optInt("wait", 0), p.optBoolean("default", false),
                    p.optBoolean("selected", false)));
        }
        bonusBalance = obj.optInt("bonus_balance", 0);
        bonusCoefficient = obj.optDouble("bonus_koeff", 0.0);
    }

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < prices.size(); i++) {
                Price price = (Price) prices.elementAt(i);
                JSONObject p = new JSONObject();
                p.put("cost", price.getAmount());
                p.put("wait", price.getWaitTimeSec());
                p.put("default", price.isDefault);
                p.put("selected", price.selected);
                array.put(p);
            }
            obj.put("prices", array);
            obj.put("bonus_balance", bonusBalance);
            obj.put("bonus_koeff", bonusCoefficient);
            return obj.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Vector getPrices() { return prices; }

    public void clear() { prices.clear(); }

    public void select(int index) {
        for (int i = 0; i < prices.size(); i++) {
            ((Price) prices.elementAt(i)).selected = i == index;
        }
    }

    public void selectIndex(int index) { select(index); }

    private int indexOf(boolean selected) {
        for (int i = 0; i < prices.size(); i++) {
            Price price = (Price) prices.elementAt(i);
            if (selected ? price.selected : price.isDefault) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfDefault() { return indexOf(false); }

    /** The chosen price, or null. */
    public Price getSelectedPrice() {
        int index = indexOf(true);
        return index < 0 ? null : (Price) prices.elementAt(index);
    }

    /** The price the client offers: the chosen one (the default one when none is chosen). */
    public Price getMinPrice() {
        Price price = getSelectedPrice();
        return price != null ? price : getPrice();
    }

    /** The server's default price, or null. */
    public Price getPrice() {
        int index = indexOfDefault();
        return index < 0 ? null : (Price) prices.elementAt(index);
    }

    /** A price other than the default one is chosen. */
    public boolean isRange() {
        int selected = indexOf(true);
        return selected >= 0 && selected != indexOfDefault();
    }

    public boolean hasSelectedExtra() { return isRange(); }

    /** The index of the price shown as name; for null or an unknown name the chosen price. */
    public int indexByName(String name) {
        if (name != null) {
            for (int i = 0; i < prices.size(); i++) {
                if (name.equals(((Price) prices.elementAt(i)).formatValue())) {
                    return i;
                }
            }
        }
        int selected = indexOf(true);
        return selected >= 0 ? selected : indexOfDefault();
    }

    public void applyBonus(int balance, double coefficient) {
        this.bonusBalance = balance;
        this.bonusCoefficient = coefficient;
    }

    public boolean hasBonuses() { return bonusBalance > 0 && bonusCoefficient > 0; }

    public boolean isBonusApplied() { return hasBonuses(); }

    /** The points usable on a price: the balance, at most coefficient * price. */
    public int maxBonusFor(double amount) {
        if (!hasBonuses()) {
            return 0;
        }
        return Math.max(0, Math.min(bonusBalance, (int) Math.floor(amount * bonusCoefficient)));
    }

    public int maxBonusFor(int amount) { return maxBonusFor((double) amount); }

    public int bonusPointsFor(double amount) { return maxBonusFor(amount); }

    /** The money that points take off a price. */
    public double bonusFor(int points) { return points; }

    public double bonusDiscount(int points) { return bonusFor(points); }
}
