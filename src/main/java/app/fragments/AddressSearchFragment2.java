/*
 * Abstract base for an address search screen, where each edit of the search field refilters the
 * service records from ScreenManager and, for queries longer than two trimmed characters,
 * schedules a remote search through the subclass-supplied searchService after one second. Each
 * scheduled search is tagged with a fresh id held in lastSearchTime, and result callbacks carrying
 * any other id are dropped, so only the newest query updates the adapter. Subclasses supply the
 * layout, title, hint, what happens when a place is chosen, and the next-button action. Tapping a
 * result of kind house or place opens it, while any other result writes its name back into the
 * field to refine the query. onCreateView must run before any text change, because onQueryChanged
 * uses the adapter, clear button and icons it binds.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.endpoints.GeoSource;
import app.geo.GeoPoint2;
import app.network.IdGenerator;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.screens.ScreenManager;
import app.ui.list.Address;
import app.ui.list.AddressListAdapter;
import app.ui.list.RecentAddressItem;
import ru.calbeto.maximaclient.ui.controls.CustomAutoCompleteTextView;
import app.logging.Logger;
import util.StringUtils;

public abstract class AddressSearchFragment2 extends BaseFragment {
	protected CustomAutoCompleteTextView searchField;
	ListView resultsList;
	View emptyView;
	View progressView;
	protected View nextView;
	View clearButton;
	SearchTextWatcher searchWatcher;
	
    AddressListAdapter adapter;
    String lastQuery;
    InputMethodManager inputMethodManager;
    protected GeoSource.RequestCallback searchService;
    /**
     * Id of the latest scheduled remote search, compared against requestId in result callbacks;
     * reset to 0 when the query becomes too short.
     */
    private long lastSearchTime = 0;
    /**
     * The delayed search for the most recent query, kept so a newer keystroke or a short query can
     * remove it from the handler before it fires.
     */
    Runnable pendingSearch = null;
    
    View progressIcon, searchIcon;
    protected View bottomView;
    protected TextView nextButton;
    
    @Override
    protected void onNavigationClick() {
    	loadItems();
    }

	protected abstract int getTitleResId();

	protected void onViewInflated(View view) {
	}
	
	protected abstract int getHintResId();

	protected abstract void openPlace(Place place);
    
    protected abstract int getLayoutResId();

    /**
     * Hook applied to every remote result batch before it reaches adapter.setSearchResults; the
     * default passes the vector through unchanged.
     */
    protected List adaptResults(Vector items) {
        return items;
    }

	protected abstract void performNextAction();
    
    protected abstract void loadItems();
    
    /**
     * When true, a finished remote search also adds the last known coordinates from AppSettings to
     * the list.
     */
    protected boolean shouldAddCurrentLocation() {
    	return true;
    }
    
    /**
     * Runs on the UI thread for every text change, local filtering first and remote search second;
     * any exception restores the search icon, hides the progress icon and logs.
     */
    protected void onQueryChanged(final String query) {
        try {
        	clearButton.setVisibility(StringUtils.isBlank(query) ? View.INVISIBLE : View.VISIBLE);
        	
        	// The adapter is emptied before refilling, so stale remote results never mix with the
        	// new local matches.
        	adapter.resetItems(null);
        	adapter.setItems(new Vector());
			Vector items = ScreenManager.getInstance().getServiceRecords();
			Vector filtered;
			if(StringUtils.isBlank(query)) {
				filtered = new Vector(items);
			} else {
				filtered = new Vector();
				for(Iterator it = items.iterator(); it.hasNext(); ) {
					RecentAddressItem item = (RecentAddressItem)it.next();
					// Case-insensitive substring match on either name, so query "Len" matches a
					// short name "lenina 5".
					if(item.getFullName().toLowerCase().contains(query.toLowerCase()) || item.getShortName().toLowerCase().contains(query.toLowerCase())) {
						filtered.add(item);
					}
				}
			}
			
            adapter.setItems(filtered);
            adapter.notifyDataSetChanged();
            
            // Remote search needs at least three trimmed characters: "ab " trims to length 2 and
            // stops here, "abc" continues. The queued search is cancelled and the icons reset.
            if(StringUtils.isBlank(query) || query.trim().length() <= 2) {
            	searchIcon.setVisibility(View.VISIBLE);
            	progressIcon.setVisibility(View.INVISIBLE);
            	lastSearchTime = 0;
            	if(pendingSearch != null) {
            		handler.removeCallbacks(pendingSearch);
            	}
            	return;
            }
            
            // Search is switched off only when the flag is set and the code is -1; any other code
            // still searches.
            if(AppSettings.disableSearch && AppSettings.disableSearchCode == -1) {
                return;
            }
            
			if(searchService == null) {
				return;
			}
			// A fresh id is taken before scheduling so results of any earlier query stop matching.
			lastSearchTime = IdGenerator.nextLongId();
			
            searchIcon.setVisibility(View.INVISIBLE);
            progressIcon.setVisibility(View.VISIBLE);
            // Removing the previous runnable means only the last keystroke within one second
            // starts a request.
            if(pendingSearch != null) {
            	handler.removeCallbacks(pendingSearch);
            }
            pendingSearch = new Runnable() {
				@Override
				public void run() {
					try {
						// lastSearchTime is read when the runnable fires, which is the id set for
						// this query, since any newer query would have removed this runnable.
						searchService.onResponse(lastSearchTime, query, new GeoSource.ResultCallback() {
							@Override
							public void onItems(final long requestId, final Vector items, final boolean done) {
								// results of outdated requests are ignored
								if(requestId != lastSearchTime) {
									return;
								}
								// UI changes are posted to the handler; the id is checked again
								// there because a newer query may change lastSearchTime between
								// posting and running.
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(requestId != lastSearchTime) {
											return;
										}
										// Partial batches with done false replace the results too;
										// the icons switch back and the current location is added
										// only on the final batch.
										adapter.setSearchResults(adaptResults(items));
										if(done) {
											searchIcon.setVisibility(View.VISIBLE);
											progressIcon.setVisibility(View.INVISIBLE);
											
											if(shouldAddCurrentLocation()) {
										        adapter.addCurrentLocation(new GeoPoint2(AppSettings.lastLatitude, AppSettings.lastLongitude));
											}
										}
									}
								});
							}
						});
					} catch (Exception e) {
					    app.logging.Logger.logException(e);
					}
				}
			};
            // remote search starts after a pause in typing
            handler.postDelayed(pendingSearch, 1000);
            
        } catch (Exception e) {
            searchIcon.setVisibility(View.VISIBLE);
            progressIcon.setVisibility(View.INVISIBLE);
            Logger.logError(getString(StringResources.error_on_address_search_light), e);
        }
    }
    
    /**
     * Only afterTextChanged is used, so each edit yields one onQueryChanged call with the whole
     * text.
     */
    class SearchTextWatcher implements TextWatcher {

        public SearchTextWatcher() {
		}
        
        @Override
        public void afterTextChanged(Editable editable) {
        	onQueryChanged(editable.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

	protected void onViewReady(View view) {
	}

	protected void updateNextVisibility(View view) {
	}

    /**
     * Only when the field is blank, the list is refilled with all service records; a non-empty
     * query keeps its current results.
     */
    protected void refreshResults() {
    	if(searchField != null && StringUtils.isBlankSequence(searchField.getText())) {
            if(adapter != null) {
                adapter.setItems(ScreenManager.getInstance().getServiceRecords());
            }
    	}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Held for focusSearchField, which shows the keyboard only when this is non-null.
    	inputMethodManager =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass layout must contain the title, search, clear, items and btnNext views,
		// since they are used without null checks.
		View view = inflater.inflate(getLayoutResId(), container, false);
		this.bindNavigation(view);
		
		((TextView)view.findViewById(ViewIds.title)).setText(getTitleResId());
		bottomView = view.findViewById(ViewIds.bottom);
		
		searchIcon = view.findViewById(ViewIds.searchIcon);
		progressIcon = view.findViewById(ViewIds.progressIcon);
		
		searchField = view.findViewById(ViewIds.search);
		searchField.setHint(getHintResId());
		searchField.addTextChangedListener(searchWatcher = new SearchTextWatcher());
		// The widget's own dropdown waits for four characters, separate from the three-character
		// remote search threshold in onQueryChanged.
		searchField.setThreshold(4);
		// Called after the search field is bound but before the clear button, adapter and list, so
		// the hook cannot use those.
		this.onViewInflated(view);
		progressView = view.findViewById(ViewIds.progress);
		emptyView = view.findViewById(ViewIds.empty);
		clearButton = view.findViewById(ViewIds.clear);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSearch();
			}
		});
		adapter = new AddressListAdapter(getActivity(), getActivity().getLayoutInflater(), null) {
		};
		resultsList = view.findViewById(ViewIds.items);
		resultsList.setAdapter(adapter);
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				selectResultAt(position);
				adapter.refresh();
			}
		});
		nextButton = view.findViewById(ViewIds.btnNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runNextAction();
			}
		});
		nextView = view.findViewById(ViewIds.btnNext);
		
		// Fills the list with all service records while the field is still empty.
		refreshResults();
		updateNextVisibility(view);
		onViewReady(view);
    	
    	// Keeps the keyboard visible and resizes the window while this screen is shown; onDestroy
    	// restores ADJUST_NOTHING.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	return view;
    }

	@Override
	public void onDestroy() {
		try {
		    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
		super.onDestroy();
	}

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        focusSearchField();
    }
    

	private void selectResultAt(int position) {
		try {
			Object entry = adapter.getItem(position);
			applyResult((Address)entry);
		} catch (Exception e) {
		    Logger.showError(getActivity(), e);
		}
	}
	
	private void applyResult(Address entry) {
		// Kinds are compared case-insensitively, so "House" opens the place; a street result
		// instead sets the field text, which fires the watcher and a new search.
		if("house".equalsIgnoreCase(entry.getKind()) || "place".equalsIgnoreCase(entry.getKind())) {
			openPlace(Place.fromAddress(entry));
		} else {
			String text = entry.getShortName();
			// Falls back to the full name when the short name is blank.
			if(StringUtils.isBlank(text)) {
				text = entry.getFullName();
			}
			searchField.setText(text);
			// Puts the cursor after the inserted text so typing continues at the end.
			searchField.setSelection(text.length());
			focusSearchField();
		}
	}

	private void focusSearchField() {
		if(searchField != null) {
	    	searchField.focusSearch(View.FOCUS_DOWN);
	    	searchField.requestFocus();
	    	if(inputMethodManager != null) {
	    		inputMethodManager.showSoftInput(searchField, 0);
	    	}
		}
	}

    private void runNextAction() {
        try {
            performNextAction();
        } catch (Exception e) {
            app.logging.Logger.logException(e);
            Logger.showError(getActivity(), e);
        }
	}

	/**
	 * Setting empty text fires the watcher, so onQueryChanged("") shows all records and cancels
	 * any queued search.
	 */
	private void resetSearch() {
        lastQuery = "";
        searchField.setText("");
        clearButton.setVisibility(View.INVISIBLE);
	}
}
