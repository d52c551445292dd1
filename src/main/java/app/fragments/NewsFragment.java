/*
 * Lists news items in a swipe-enabled list and lets the user open, delete or refresh them. The
 * adapter starts from the news Vector held by the service bridge. A pull-to-refresh sends a new
 * request tagged with a fresh id, and processMessage accepts only the result event carrying that
 * id, prepending its items. Deletion, by swipe or by the delete button, sends the item as a packet
 * through ScreenManager and then removes it from the adapter.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.events.AppEvent;
import app.events.RequestResultEvent;
import app.news.NewsItem;
import app.logging.Logger;
import app.network.IdGenerator;
import app.ui.swipe.SwipeListAdapter;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import java.util.List;
import java.util.Vector;

public class NewsFragment extends BaseFragment{

	private SwipeRefreshLayout swipeRefresh;
	private NewsAdapter adapter;
	private ListView list;
	/**
	 * Id of the latest news request; results carrying any other id are ignored, so a response to
	 * an older refresh cannot alter the list.
	 */
	private long requestId;
	private View emptyView;

	public static NewsFragment newInstance() {
		return new NewsFragment();
	}

	private void updateEmptyView(){
		emptyView.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
	}

	/**
	 * The packet is sent before the item is removed, so if sendPacket throws, the item stays
	 * listed and the user sees the exception message.
	 */
	private void deleteNewsItem(final NewsItem newsItem){
	    try
        {
            ScreenManager.getInstance().sendPacket(newsItem);
			adapter.removeItem(newsItem);
        }
        catch(Exception e)
		{
			Logger.logException(e);
			showToastAsync(e.getMessage());
		}
	}

	private void requestNews(){
		requestId = IdGenerator.nextLongId();
		MaximaServiceBridge.getInstance().requestNews(requestId);
	}

	private void onDeleteClick(final NewsItem newsItem){
		deleteNewsItem(newsItem);
	}

	private void onItemOpenClick(NewsItem newsItem){
		openNews(newsItem);
	}

	private void onListItemClick(int position, long id){
		openNews((NewsItem)adapter.getItem(position));
	}

	private void onRefreshAction(){
		try{
			requestNews();
		}
		catch(Exception e)
		{
			Logger.logException(e);
			showToastAsync(e.getMessage());
		}
	}

	/**
	 * Turning loading off also stops the swipe spinner and re-checks the empty view, since the
	 * list may have changed.
	 */
	public void setLoading(boolean loadingActive){
		if (loadingActive)
			waitingView.setVisibility(View.VISIBLE);
		else{
			swipeRefresh.setRefreshing(false);
			waitingView.setVisibility(View.GONE);
			updateEmptyView();
		}
	}

	private View waitingView;

	void openNews(NewsItem newsItem){
		showErrorDialog(newsItem.getTitle(), newsItem.getBody());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(Layout.fragment_news, container, false);
		swipeRefresh = rootView.findViewById(ViewIds.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshAction();
			}
		});
		list = rootView.findViewById(ViewIds.list);
		emptyView = rootView.findViewById(ViewIds.rlEmpty);
		emptyView.setVisibility(View.GONE);
		waitingView = rootView.findViewById(ViewIds.rlWaiting);
		adapter = new NewsAdapter(getActivity().getLayoutInflater(), MaximaServiceBridge.getInstance().getNews());
		list.setAdapter(adapter);
		updateEmptyView();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position, id);
            }
        });
		return rootView;
	}

	/**
	 * Only type-10 events that match requestId are handled here; every event, handled or not,
	 * still reaches super.processMessage afterwards.
	 */
	@Override
	protected void processMessage(AppEvent msg) {
		switch(msg.type)
		{

			case 10:
				RequestResultEvent resultEvent = (RequestResultEvent)msg;
				if (resultEvent.requestId==requestId)
				{
					setLoading(false);
					if (resultEvent.failed)
						showToastAsync(resultEvent.message);
					else
						adapter.prependItems((List)resultEvent.data);
				}
				break;
		}
		super.processMessage(msg);
	}

    /**
     * Works directly on the Vector passed in, or on a new empty one when that is null, so inserts
     * and removes act on that same object.
     */
    class NewsAdapter extends SwipeListAdapter {

		Vector items;
		LayoutInflater inflater;
		final int typeRead = 0;
		final int typeUnread = 1;
		final int typeSeparator = 2;

        public NewsAdapter(LayoutInflater inflater, Vector news){
            this.inflater = inflater;
            items = news==null?new Vector():news;
            setMode(SwipeListAdapter.Mode.Single);
        }

		@Override
		public int getSwipeLayoutId(int position) {
			return ViewIds.swipeItem;
		}


		@Override
		public void onItemSwiped(final int position) {
			// Deletion is posted to the handler instead of running inside the swipe callback. The
			// index is read when the Runnable runs, and a stale index throws and is only logged.
			handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        deleteNewsItem((NewsItem) items.get(position));
                    }
                    catch(Exception e)
                    {
                        Logger.logException(e);
                    }
                }
            });
		}

		@Override
		public void bindView(int position, View view) {
			// Tags on the content and delete views carry the current item, so the listeners set
			// once in createView act on whatever item a recycled view now shows.
			NewsItem newsItem = (NewsItem)items.get(position);
			view.findViewById(ViewIds.llContent).setTag(newsItem);
			view.findViewById(ViewIds.delete).setTag(newsItem);
			((TextView)view.findViewById(ViewIds.title)).setText(newsItem.getTitle());
		}

		@Override
		public View createView(int position, ViewGroup parent) {
			View itemView = inflater.inflate(Layout.news_item_unread, parent, false);
			View btn = itemView.findViewById(ViewIds.llContent);
			btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){onItemOpenClick((NewsItem)view.getTag());}
            });
            btn = itemView.findViewById(ViewIds.delete);
			btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){onDeleteClick((NewsItem)view.getTag());}
            });
			return itemView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 or 1, which stays below the getViewTypeCount of 2, as the adapter contract
			// requires.
			return ((NewsItem)items.get(position)).isUnread()?typeUnread:typeRead;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

        /**
         * Walks vals backwards and inserts each at index 0, so their order is kept: with old [c]
         * and vals [a, b], it inserts b and then a, giving [a, b, c]. A null list skips the change
         * notice but still refreshes the empty view.
         */
        public void prependItems(List vals){
            if (vals!=null){
                for(int i = vals.size()-1;i>=0;i--){
                    items.insertElementAt((NewsItem)vals.get(i), 0);
                }
                notifyDataSetChanged();
            }
            updateEmptyView();
        }

        public void removeItem(NewsItem item){
            items.remove(item);
			// The empty view is refreshed only when the list becomes empty; closeAllItems closes
			// any open swipe row before the list redraws.
			if (items.size()==0)
				updateEmptyView();
            closeAllItems();
            notifyDataSetChanged();
        }
	}
}
