/*
 * Parses a tariff reply into public fields for the plan, the algorithm and the way the price is
 * set. When extra_pricing is present, a fixed-price tariff may carry a list of allowed prices and
 * a bonus coefficient. A tariff that is not fixed-price is treated as metered and gets taxometer
 * details instead. A separate autochange_info object says whether an automatic change exists and
 * gives its text, and fromObject accepts only an HttpRequest body.
 */
package api.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequest;
import app.taxi.AppSettings;
import pricing.Price;
import util.JsonUtils;

public class Tariff extends JsonAnswer {

    public static Tariff fromObject(Object response) {
        if (!(response instanceof HttpRequest))
            throw new IllegalArgumentException();

        return new Tariff(((HttpRequest) response).getBody());
    }
    
    public String plan;
    public String algorithm;
    public boolean hasExtraPricing;
    public boolean fixPrice;
    public boolean hasTaxometer;
    public String taxometerDescription;
    public String taxometerFeed;
    public boolean hasAllowedPrices;
    public Vector allowedPrices;
    public double bonusCoefficient;
    public String defaultPrice;
    public int defaultPriceIndex;

    public boolean autochangeExists;
    public String autochangeInfo;

    public Tariff(String responseBody) {
        super(responseBody);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        
        if (json.has("plan"))
            this.plan = json.getString("plan");
        
        if (json.has("alg"))
            this.algorithm = json.getString("alg");

        if (!json.has("extra_pricing"))
            this.hasExtraPricing = false;
        else {
            JSONObject extra_pricing = json.getJSONObject("extra_pricing");
            this.hasExtraPricing = true;
            this.fixPrice = extra_pricing.getBoolean("is_fix_price");

            // defaultPrice starts at "0" and is replaced from the reply only in the fixed-price
            // branch.
            this.defaultPrice = "0";

            if (!this.fixPrice) {
                this.hasTaxometer = true;
                this.taxometerDescription = "";
                // The feed defaults to "0" when taxometer_info is missing. When the object exists
                // without a feed key, it becomes an empty string instead.
                this.taxometerFeed = "0";

                if (extra_pricing.has("taxometer_info")) {
                    JSONObject taxometer_info = extra_pricing.getJSONObject("taxometer_info");
                    this.taxometerDescription = JsonUtils.optString(taxometer_info, "description", "");
                    this.taxometerFeed = JsonUtils.optString(taxometer_info, "feed", "");
                }
            } else {
                // The price list is built only when the reply offers allow_prices and AppSettings
                // enables price selection. Otherwise only default_price is read, if present, and
                // hasAllowedPrices is not touched.
                if (extra_pricing.has("allow_prices") && AppSettings.isPriceSelectionEnabled()) {
                    this.hasAllowedPrices = true;
                    this.allowedPrices = new Vector();

                    JSONArray allow_prices = extra_pricing.getJSONArray("allow_prices");
                    for (int i = 0; i < allow_prices.length(); ++i) {
                        JSONObject price = allow_prices.getJSONObject(i);
                        this.allowedPrices.addElement(new Price(price.getDouble("cost"), price.getInt("wait_time_sec"), false, false));
                    }

                    this.defaultPrice = extra_pricing.getString("default_price");
                    // default_price_idx must index into allow_prices. With three prices and index
                    // 1, the second Price is marked both default and selected, while an index of 3
                    // would make elementAt throw.
                    this.defaultPriceIndex = extra_pricing.getInt("default_price_idx");

                    ((Price) allowedPrices.elementAt(defaultPriceIndex)).isDefault = true;
                    ((Price) allowedPrices.elementAt(defaultPriceIndex)).selected = true;
                } else {
                    if (extra_pricing.has("default_price")) {
                        this.defaultPrice = extra_pricing.getString("default_price");
                    }
                }

                // bonusCoefficient is set only for fixed-price tariffs, and it defaults to 1 when
                // bonus_koeff is absent.
                if (extra_pricing.has("bonus_koeff"))
                    this.bonusCoefficient = extra_pricing.getDouble("bonus_koeff");
                else
                    this.bonusCoefficient = 1;
            }
        }

        if (!json.has("autochange_info")) {
            this.autochangeExists = false;
            this.autochangeInfo = "";
        } else {
            JSONObject autochange_info = json.getJSONObject("autochange_info");
            // exists counts as true when it equals 1 or is missing, since optInt falls back to 1;
            // any other number means no autochange.
            this.autochangeExists = JsonUtils.optInt(autochange_info, "exists", 1) == 1;
            this.autochangeInfo = JsonUtils.optString(autochange_info, "info", "");
        }
    }
}
