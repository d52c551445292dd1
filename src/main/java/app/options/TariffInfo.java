/*
 * Holds an on/off order option. The constructor records the server's state twice: as the mutable
 * checked flag and as the fixed initial flag, so reset() can undo the user's toggles. toJson
 * writes the shape OrderOption.fromJson reads back as kind "check".
 */
package app.options;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An option that is on or off.
 */
public class TariffInfo extends OrderOption {

    private final String value;
    /**
     * Snapshot of the state the server sent; reset() copies it back into checked.
     */
    private final boolean initial;
    private boolean checked;
    /**
     * Left out of toJson, so a round trip through JSON brings it back as "".
     */
    private String comment = "";

    public TariffInfo(String code, String title, boolean checked, String value) {
        super(code, title);
        this.checked = checked;
        this.initial = checked;
        this.value = value;
    }

    public String getText() { return title; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isEnabled() { return checked; }
    public void setEnabled(boolean enabled) { this.checked = enabled; }

    @Override
    public boolean isSelected() { return checked; }

    @Override
    public void reset() { checked = initial; }

    /**
     * Fixed at construction and returned whether or not the switch is on.
     */
    @Override
    public String getValue() { return value; }

    @Override
    public String getLabel() { return title; }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", "check");
        json.put("code", code);
        json.put("name", title);
        json.put("value", value);
        json.put("selected", checked);
        return json;
    }
}
