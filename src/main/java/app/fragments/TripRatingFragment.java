/*
 * Lets the user rate a trip with stars, choose comments that depend on the rating and share a
 * fixed message. A star change made by the user calls submitRating, which loads the comments for
 * that rating, appends one shared "other" item and hands the list to ScoreCommentAdapter. Taps on
 * list items go through toggleComment, which edits selectedScores, the same list the adapter was
 * given when it was built. Confirm turns scoring off on the order taken from the current
 * ActiveOrderState and closes the screen, while later only closes it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.R;
import app.feedback.OrderComment;
import app.feedback.OtherOrderComment;
import app.order.ActiveOrderState;
import app.order.BasePage;
import app.order2.Order2;
import app.screens.ScreenManager;
import app.taxi.ShareTarget;
import app.ui.list.ScoreCommentAdapter;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.logging.Logger;
import util.ShareHelper;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TripRatingFragment extends BaseFragment {
	TextView commentView;
	RatingBar ratingBar;
	
	Order2 ratingService;
	ScoreCommentAdapter commentsAdapter;
	View socialContainer, commentContainer;

   /**
    * Every share target gets the same fixed text.
    */
   private String buildShareMessage(){
	     return getString(app.resources.StringResources.score_ad_message);
    }
    
    /**
     * Empties the comment text and hides its container; nothing else is reset.
     */
    private void onClearClick(){
    	try{
    		commentView.setText("");
    		commentContainer.setVisibility(View.GONE);
    	}catch(Exception ex){
    		Logger.showError(getActivity(), ex);
    	}
    }
    private void onCommentItemClick(final int position) {
    	try{
    		toggleComment((OrderComment) commentsAdapter.getItem(position));
    	}catch(Exception ex){
    		Logger.showError(getActivity(), ex);
    	}
    }
    
    /**
     * Closes the current screen without calling setAllowScore, unlike onConfirm.
     */
    private void onLater(){
    	try{
    		BasePage currentPage = ScreenManager.getInstance().getCurrentScreen();
    		ScreenManager.getInstance().dismissScreen(currentPage);
    	}catch(Exception ex){
    		Logger.showErrorWithMessage(getActivity(), getString(app.resources.StringResources.error_trip_rating_on_click_later), ex);
    	}
    }
    
    /**
     * Uses ratingService, which onCreateView sets only when the current screen is an
     * ActiveOrderState.
     */
    private void onConfirm(){
    	try{
    		ratingService.setAllowScore(false);
    		BasePage currentPage = ScreenManager.getInstance().getCurrentScreen();
    		ScreenManager.getInstance().dismissScreen(currentPage);
    		ScreenManager.getInstance().showToastRes(app.resources.StringResources.error_trip_rating__cannot_set_rating);
    	}catch(Exception ex){
    		Logger.showErrorWithMessage(getActivity(), getString(app.resources.StringResources.error_trip_rating_on_click_ready), ex);
    	}
    }
    
	private void shareViaNetwork(ShareTarget socialNet, String message) {
		try{
			// Unknown, and any target not matched here, falls back to a plain text share.
			if (socialNet == ShareTarget.Twitter) ShareHelper.shareTwitter(getActivity(), message);
			else if (socialNet == ShareTarget.FB) ShareHelper.shareFacebook(getActivity(), message);
			else if (socialNet == ShareTarget.VK) ShareHelper.shareVk(getActivity(), message);
			else ShareHelper.shareText(getActivity(), message);
		}catch(Exception ex){
			Logger.showError(getActivity(), ex);
		}
	}

	public static TripRatingFragment newInstance(){
		TripRatingFragment result = new TripRatingFragment();
		return result;
	}

	/**
	 * Raw list of selected comment ids, shared by reference with the adapter. remove with an
	 * Integer argument deletes by value, with an int argument by index.
	 */
	List selectedScores = new ArrayList<Integer>();
	private void toggleComment(OrderComment orderComment) {
		Integer commentId = orderComment.getCommentId();
		// id 0 is the free-text "other" comment, which asks for its text first
		if(orderComment.getCommentId() == 0 && !  selectedScores.contains(commentId)){
			InputValueFragment connectedFragment = new InputValueFragment(getString(app.resources.StringResources.score_comment_other_input_prompt), "", ((OtherOrderComment)orderComment).otherText, new InputValueFragment.ValueCallback() {
				
				@Override
				public void onValueEntered(String value) {
					try{
						Integer otherId = 0;
						((OtherOrderComment)commentsAdapter.getItem(commentsAdapter.getCount() - 1)).otherText = value;
						// Non-blank text selects id 0 and blank text deselects it; the dialog
						// opens only while 0 is unselected, so this add does not create a
						// duplicate.
						if(!StringUtils.isBlank(value))
							selectedScores.add(otherId);
						else if(selectedScores.contains(otherId))
							selectedScores.remove(otherId);
						
						commentsAdapter.notifyDataSetInvalidated();
					}catch(Exception ex){
						Logger.showError(getActivity(), ex);
					}
				}
			});
			connectedFragment.show(getFragmentManager(), null);
		}else{
			// Tapping a selected item, including a filled "other" item, just deselects it, so [3,
			// 0] becomes [3] without the dialog.
			if(selectedScores.contains(commentId))
				selectedScores.remove(commentId);
			else
				selectedScores.add(commentId);
			commentsAdapter.notifyDataSetInvalidated();
		}
	}
	/**
	 * Created once and reused, so text entered for "other" survives later rating changes.
	 */
	OtherOrderComment otherCommentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(app.resources.Layout.fragment_trip_reiting_ex2, container, false);
		ratingBar = view.findViewById(R.id.ratingTotal);
		commentView = view.findViewById(R.id.tvComment);
		socialContainer = view.findViewById(R.id.social);
		commentContainer = view.findViewById(R.id.fComment);
		view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClearClick();
			}
		});
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				try{
					if(fromUser){
						// Only changes made by the user reach submitRating, and the int cast drops
						// any fraction of the rating.
						TripRatingFragment.this.submitRating((int)rating);
					}
				}catch(Exception ex){
					Logger.showError(getActivity(), ex);
				}
			}
		});
		ListView commentsView = view.findViewById(R.id.comments);
		commentsView.setAdapter(commentsAdapter = new ScoreCommentAdapter(getActivity(), selectedScores));
		commentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView av, View v, int position, long id) {
				onCommentItemClick(position);
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		view.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLater();
			}
		});
		view.findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareViaNetwork(ShareTarget.Twitter, buildShareMessage());
			}
		});
		view.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareViaNetwork(ShareTarget.FB, buildShareMessage());
			}
		});
		view.findViewById(R.id.btnVkontakte).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareViaNetwork(ShareTarget.VK, buildShareMessage());
			}
		});
		view.findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareViaNetwork(ShareTarget.Unknown, buildShareMessage());
			}
		});
		BasePage currentScreen = ScreenManager.getInstance().getCurrentScreen();
		// If the current screen is not an ActiveOrderState, ratingService stays null.
		if (currentScreen instanceof ActiveOrderState) ratingService = ((ActiveOrderState) currentScreen).getOrder();
		return view;
	}
	private void submitRating(int rating) {
		Vector comments =  MaximaServiceBridge.getInstance().getScoreComments( rating);
		if(otherCommentItem == null)
			otherCommentItem = new OtherOrderComment(getString(app.resources.StringResources.score_comment_other));
		// The Vector returned by the bridge is extended in place with the shared "other" item.
		comments.add(otherCommentItem);
		if(rating == 5){
			// the top rating keeps only the "other" comment selected
			for(int i = selectedScores.size() - 1; i >= 0; i--){
				Integer score = (Integer)selectedScores.get(i);
				if(score == 0)
					continue;
				selectedScores.remove(i);
			}
			if(socialContainer != null)
				socialContainer.setVisibility(View.VISIBLE);
		}else if(socialContainer != null)
			socialContainer.setVisibility(View.GONE);
		// The adapter gets the new comment list while selectedScores keeps any ids that were not
		// cleared above.
		commentsAdapter.setComments(comments);
	}

}
