/*
 * Shows messages as title and body rows, either as plain text or rendered from HTML. The adapter
 * owns its Vector, filled by copying in the constructor and grown by addNewMessages, which puts
 * new messages at the top.
 */
package app.ui.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import app.message.Message2;
import app.resources.Layout;
import app.resources.ViewIds;

/**
 * Адаптер для списка сообщений.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Список.
     */
    Vector messages = new Vector();
    /**
     * Контекст.
     */
    Context context;
    boolean showHtml;

    /**
     * Конструктор.
     *
     * @param context контекст
     * @param messages сообщения
     */
    public MessageAdapter(Context context, Vector messages) {
        // A null Vector gives an empty list.
        if (messages != null) {
            this.messages.addAll(messages);
        }
        this.context = context;
    }

    /**
     * No redraw is requested; the mode applies to rows drawn after the next refresh.
     */
    public void setHtmlEnabled(boolean show){
        this.showHtml = show;
    }

    public void addNewMessages(Vector newMessages){
        Vector unique = new Vector();
        unique.addAll(newMessages);
        // Walks backwards so removeElementAt(i) only shifts entries already checked.
        for (int i=unique.size()-1; i >= 0; i--){
            Message2 msg = (Message2)unique.elementAt(i);
            for (int j=0; j<messages.size(); j++){
                // A new message is dropped when an existing one has the same id. Id 0 never counts
                // as a match, so such messages are kept. Example: existing ids [5, 3] and new ids
                // [7, 5, 0] leave [7, 0], and the list becomes [7, 0, 5, 3].
                if (msg.id != ((Message2)messages.elementAt(j)).id || msg.id==0) continue;
                unique.removeElementAt(i)  ;
                break;
            }
        }
        // The list is only notified when something was actually added.
        if (unique.size() > 0) {
            messages.addAll(0, unique);
            notifyDataSetChanged();
        }
    }

    /**
     * Получить количество позиций.
     */
    public int getCount() {
        return messages.size();
    }

    /**
     * Получить позицию.
     */
    public Object getItem(int location) {
        return messages.elementAt(location);
    }

    /**
     * Получить id позиции.
     */
    public long getItemId(int position) {
        return ((Message2) messages.elementAt(position)).id;
    }


    /**
     * Получить представление.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context)
                    .inflate(Layout.list_item__message, parent, false);
        Message2 message = (Message2) getItem(position);
        if (showHtml) {
            ((TextView) view.findViewById(ViewIds.title)).setText(Html.fromHtml(message.title));
            ((TextView) view.findViewById(ViewIds.content)).setText(Html.fromHtml(message.body));
        }else {
            ((TextView) view.findViewById(ViewIds.title)).setText(message.title);
            ((TextView) view.findViewById(ViewIds.content)).setText(message.body);
        }
        return view;
    }
}
