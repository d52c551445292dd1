/*
 * Entry whose name is the label alone, or "label (comment)" when the comment is not blank, for
 * example "Home (gate)".
 */
package app.order2;

import util.StringUtils;

public class DisplayNamedEntry extends NamedEntry {

    public DisplayNamedEntry(String label) {
        super(label);
    }

    @Override
    public String getName() {
        if (StringUtils.isBlank(getComment())) {
            return getLabel();
        }
        return String.format("%s (%s)", getLabel(), getComment());
    }


}
