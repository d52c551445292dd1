/*
 * Shows the replies held by the NewMessageScreen found in ScreenManager as a list, and keeps that
 * list current from bus events. onCreateView looks the screen up once and stores it together with
 * the MessageAdapter it builds. processMessage later uses both of them: it appends replies on
 * event type 35 and schedules a new reply request on type 57. The close button and the navigation
 * click both end in resetAnswers. When no such screen exists, an empty view is returned and the
 * screen is dismissed.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.R;
import app.events.AppEvent;
import app.order.NewMessageScreen;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.ui.list.MessageAdapter;
import app.logging.Logger;

public class FeedbackAnswersFragment extends BaseFragment {
    NewMessageScreen feedbackService;
    private MessageAdapter answersAdapter;
    public static BaseFragment newInstance() {
        return new FeedbackAnswersFragment();
    }
    /**
     * Every NewMessageScreen is removed before the dismiss call, so none of them is left in
     * ScreenManager afterwards; an error is shown to the user rather than thrown.
     */
    private void resetAnswers(){
    	try{
    	    ScreenManager.getInstance().removeScreensOfType(NewMessageScreen.class);
    	    ScreenManager.getInstance().dismissScreen(null);
    	}catch(Exception ex){
    		Logger.showError(getActivity(), ex);
    	}
    }
    private void onCloseRequested(){
    	resetAnswers();
    }
    @Override
    protected void onNavigationClick() {
    	resetAnswers();
    }

    @Override
    public String getTitle() {
        return "Обратная связь: Ответы";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(app.resources.Layout.fragment__messages, container, false);

        feedbackService = (NewMessageScreen) ScreenManager.getInstance().findScreen(NewMessageScreen.class);

        // On this path answersAdapter stays null, which is why processMessage checks it before
        // appending.
        if (feedbackService == null) {
            ScreenManager.getInstance().dismissScreen(null);
        } else {
        	((TextView) view.findViewById(R.id.title)).setText(app.resources.StringResources.service_desk__answers_title);
            bindNavigation(view);
            View close = view.findViewById(R.id.btnClose);
            if(close != null){
            	close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onCloseRequested();
					}
				});
            }
            ListView lvMessages = view.findViewById(R.id.items);
    		lvMessages.setAdapter(answersAdapter = new MessageAdapter(
    				getActivity(), feedbackService.getReplies()));
        }
        return view;
    }

	@Override
	protected void processMessage(AppEvent e) {
		if(e.type == 35){	
            // Passes the full current reply list; the adapter's addNewMessages decides what counts
            // as new.
            if(answersAdapter != null && feedbackService != null){
            	answersAdapter.addNewMessages(feedbackService.getReplies());
            }
		}
		if(e.type == 57){	
			// asks for the replies again after a delay; the event is not passed on
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Runs 15 seconds (15 * 1000 ms) after the event and requests only while
					// AppSettings.isEnabled() holds; any exception is logged, not shown.
					try{
						if(AppSettings.isEnabled())
			    			feedbackService.requestReplyList();
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}
			},15 * 1000);
			return;
		}
		super.processMessage(e);
	}

}
