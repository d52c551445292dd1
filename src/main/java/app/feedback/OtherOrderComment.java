/*
 * Free-form comment variant with zero id, score and order, shown through otherText and formatted
 * from a fixed string resource rather than its stored text.
 */
package app.feedback;

import android.content.res.Resources;

import app.resources.StringResources;

public class OtherOrderComment extends OrderComment {
    public String otherText = "";

    public OtherOrderComment(String text) {
        super(0, 0, 0, text);
    }

    @Override
    public String getDisplayText() {
        return otherText;
    }

    @Override
    public String formatText(Resources resources) {
        return resources.getString(StringResources.complited_order__score_comment_other);
    }
}
