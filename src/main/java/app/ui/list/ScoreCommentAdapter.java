/*
 * Lists feedback comments and marks those whose id is in a list of selected ids supplied by the
 * caller. The id list is held by reference, so the caller changes the selection by editing it and
 * then refreshing the adapter.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.feedback.OrderComment;
import app.feedback.OtherOrderComment;
import app.resources.Layout;
import app.resources.ViewIds;

/**
 * Адаптер для списка комментариев.
 */
public class ScoreCommentAdapter extends BaseAdapter {
    /** список */
    List comments;

    /** контекст */
    Context context;

    int mode;

    /**
     * Checked with List.contains on getCommentId, so equality of the id objects decides selection.
     */
    private final List selectedIds;

    public ScoreCommentAdapter(Context context, List selectedIds) {
        this.context = context;
        mode = 0;
        this.selectedIds = selectedIds;
    }

    /**
     * Установить список
     */
    public void setComments(List comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setComments is called there are no rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every visible state is set on each call, since convertView may come from a row that
        // showed other values.
        OrderComment dto = (OrderComment) getItem(position);

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(Layout.score_comment_item, parent, false);

        // Selected and unselected text are two separate views; exactly one is visible, and the
        // check mark shows only with the selected one.
        if (selectedIds.contains(dto.getCommentId())) {
            convertView.findViewById(ViewIds.idCommentMain).setVisibility(View.GONE);
            convertView.findViewById(ViewIds.idCommentMainSelected).setVisibility(View.VISIBLE);
            convertView.findViewById(ViewIds.check).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(ViewIds.idCommentMain).setVisibility(View.VISIBLE);
            convertView.findViewById(ViewIds.idCommentMainSelected).setVisibility(View.GONE);
            convertView.findViewById(ViewIds.check).setVisibility(View.GONE);
        }

        // Only OtherOrderComment rows show the detail line with its free text; for others it is
        // hidden, so a recycled row shows none.
        if (dto instanceof OtherOrderComment){
            convertView.findViewById(ViewIds.idCommentDetail).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.idCommentDetail)).setText(((OtherOrderComment)dto).otherText);
        } else {
            convertView.findViewById(ViewIds.idCommentDetail).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.idCommentMain)).setText(dto.getText());
        ((TextView) convertView.findViewById(ViewIds.idCommentMainSelected)).setText(dto.getText());

        return convertView;
    }
}
