/*
 * Edits the order comment and entrance held by the RootPage screen, which is found through the
 * screen manager and cached. onCreateView fills the text field and the entrance wheel from that
 * model. Nothing is written back until the main button is pressed; then both values are stored and
 * the model's save() is called. A text watcher hides the clear button while the text is blank, and
 * the soft keyboard is hidden when the fragment is destroyed.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import adapters.EntranceAdapter;
import app.order.RootPage;
import app.resources.ArrayRes;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel;
import app.logging.Logger;
import util.StringUtils;

/**
 * This fragment allows to enter comment to order.
 */
public class CommentFragment extends BaseFragment {

	
	public static CommentFragment newInstance() {
		return new CommentFragment();
	}
	

    EditText commentView;
    InputMethodManager inputMethodManager;
	private View clearButton;
	AbstractWheel entranceWheel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here so that onDestroy can hide the keyboard later.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    static void onClearClick(CommentFragment page) {
		page.clearComment();
	}
	
	/**
	 * Gives the inner text watcher access to the private clear button.
	 */
	static View getClearButton(CommentFragment page) {
		return page.clearButton;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(Layout.fragment__create_order__comment, container, false);
		
		commentView = page.findViewById(ViewIds.comment_text);
		if(commentView != null) {
            commentView.setText(getCommentModel().getComment());
            commentView.addTextChangedListener(new CommentTextWatcher());
		}

		
		clearButton = page.findViewById(ViewIds.clear);
		if(clearButton != null) {
			// INVISIBLE rather than GONE keeps the button's space in the layout while there is no
			// comment.
			clearButton.setVisibility(StringUtils.isBlank(getCommentModel().getComment()) ? View.INVISIBLE : View.VISIBLE);
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClearClick(CommentFragment.this);
				}
			});
		}

        entranceWheel = page.findViewById(ViewIds.wvEntrance);
        if (entranceWheel != null) {
            String[] entrances = getResources().getStringArray(ArrayRes.entrances);
            List entranceList = Arrays.asList(entrances);
            EntranceAdapter adapter = new EntranceAdapter(getActivity(), entrances);
            entranceWheel.setViewAdapter(adapter);
            // The wheel starts at the saved entrance's position in the entrances array resource.
            // saveComment uses the same array to map the wheel position back to a string.
            entranceWheel.setCurrentItem(entranceList.indexOf(getCommentModel().getEntrance()));
        }
		
		View btn = page.findViewById(ViewIds.btnMain);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick(CommentFragment.this, v);
			}
		});
		
		return page;
	}

	 static void onSubmitClick(CommentFragment page, View view) {
		page.saveComment(view);
	}

	/**
	 * Clearing goes through the text field, so the watcher also hides the clear button.
	 */
	private void clearComment() {
		commentView.setText("");
	}

	/**
	 * Each value is written only when its view exists, but save() runs in every case.
	 */
	private void saveComment(View view) {
        if(commentView != null) {
            getCommentModel().setComment(commentView.getText().toString());
        }

        if (entranceWheel != null) {
            getCommentModel().setEntrance(getResources().getStringArray(ArrayRes.entrances)[entranceWheel.getCurrentItem()]);
        }

		getCommentModel().save();
	}
	
	class CommentTextWatcher implements TextWatcher {
		@Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

		@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

		/**
		 * Only afterTextChanged does anything: it repeats the blank check on the whole new text
		 * and shows or hides the clear button to match.
		 */
		@Override
        public void afterTextChanged(Editable edit) {
			getClearButton(CommentFragment.this).setVisibility(StringUtils.isBlank(edit.toString()) ? View.INVISIBLE : View.VISIBLE);
		}
	};

    /**
     * The keyboard is hidden using the comment field's window token. Any failure is shown to the
     * user, and super.onDestroy still runs afterwards.
     */
    @Override
    public void onDestroy() {
        try{
            if(inputMethodManager != null)
            {
                inputMethodManager.hideSoftInputFromWindow(commentView.getWindowToken(), 0);
                inputMethodManager = null;
            }
        } catch(Exception ex) {
            Logger.showError(getActivity(), ex);
        }
        super.onDestroy();
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady();
	}
	
	private void onViewReady() {

	}
	
	private RootPage commentModel;
	RootPage getCommentModel() {
		if(commentModel==null){
			commentModel = (RootPage) 
					ScreenManager.getInstance().findScreen( RootPage.class);
		}
		return commentModel;
	}
}
