/*
 * Holds a pick-one order option. options is a Vector of TariffOption, and tariffId names the
 * chosen entry by its id, with -1 for none. Lookups scan options linearly for a matching id.
 * toJson mirrors the list shape OrderOption.fromJson reads, and initial keeps the server's choice
 * for reset().
 */
package app.options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

import app.model.TariffOption;

/**
 * An option chosen from a list of TariffOption; tariffId is the id of the chosen one, -1 when none
 * is chosen.
 */
public class TariffList extends OrderOption {

    public Vector options;
    public int tariffId;
    private final int initial;

    public TariffList(String code, String title, int tariffId, Vector options) {
        super(code, title);
        this.options = options;
        this.tariffId = tariffId;
        this.initial = tariffId;
    }

    /**
     * Clears to -1, unlike reset(), which restores the server's choice.
     */
    public void resetSelection() { tariffId = -1; }

    /** The name of the chosen entry, "" when none is chosen. */
    public String getSelectedText() {
        // A null list, or an id that matches no entry (including -1), gives ""; with duplicate ids
        // the first match wins.
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                TariffOption option = (TariffOption) options.elementAt(i);
                if (option.getId() == tariffId) {
                    return option.getName();
                }
            }
        }
        return "";
    }

    public String getSelectedValue() { return getSelectedText(); }
    public String getSelectedTariffName() { return getSelectedText(); }

    @Override
    public boolean isSelected() { return tariffId != -1; }

    @Override
    public void reset() { tariffId = initial; }

    /**
     * E.g. code "tariff" with tariffId 3 gives "tariff:3"; with nothing chosen it gives
     * "tariff:-1".
     */
    @Override
    public String getValue() { return code + ":" + tariffId; }

    @Override
    public String getLabel() { return getSelectedText(); }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", "list");
        json.put("code", code);
        json.put("name", title);
        JSONArray items = new JSONArray();
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                TariffOption option = (TariffOption) options.elementAt(i);
                JSONObject item = new JSONObject();
                item.put("id", option.getId());
                item.put("name", option.getName());
                // Written under "comment", the key OrderOption.fromJson reads for each item.
                item.put("comment", option.getDescription());
                items.put(item);
            }
        }
        json.put("items", items);
        json.put("selected_id", tariffId);
        return json;
    }
}
