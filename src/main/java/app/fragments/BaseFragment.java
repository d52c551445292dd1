/*
 * Shared base for the app's fragments. It keeps a static list of weak references to attached
 * fragments, tells a FragmentListener host when a fragment attaches or detaches, and turns request
 * callbacks and app events into onResponse and onEvent calls run through the handler. onAttach and
 * onDetach are final, so subclasses hook in through onAttachActivity and onDetachCleanup. The
 * attached flag, set in onAttach and cleared in onDetach, decides whether handleMessage does
 * anything. Small helpers for toasts, dialogs and click binding skip views that are missing.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Vector;

import app.activities.FragmentListener;
import app.connection.RequestCallback;
import app.events.AppEvent;
import app.events.RequestResultEvent;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.logging.Logger;

public abstract class BaseFragment extends Fragment implements RequestCallback {
	/**
	 * attached gates handleMessage; viewDestroyed is set in onDestroyView and not reset here;
	 * created is true from onCreate until after super.onDetach.
	 */
	protected boolean attached = false, viewDestroyed = false, created = false;
	protected int fragmentId;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment, and every posted callback runs there.
	 */
	protected Handler handler = new Handler();
	private WeakReference ref;
	protected SharedPreferences prefs;
	private static final Field childFragmentsField, fragmentManagerField;

	static {
		// Looks up two private Fragment fields by name and opens them to reflection. If a lookup
		// fails, the error is logged, and a field found before the failure is kept without being
		// made accessible.
		Field childFragmentsField1 = null;
		Field fragmentManagerField1 = null;
		try {
			childFragmentsField1 = Fragment.class.getDeclaredField("mChildFragmentManager");
			fragmentManagerField1 = Fragment.class.getDeclaredField("mFragmentManager");

			childFragmentsField1.setAccessible(true);
			fragmentManagerField1.setAccessible(true);
		} catch(NoSuchFieldException e) {
			Logger.logError("Error getting mChildFragmentManager field", e);
		}

		childFragmentsField = childFragmentsField1;
		fragmentManagerField = fragmentManagerField1;
		// The static Vector is created in this same initializer, before any fragment can attach
		// and use it.
		activeFragments = new Vector();
	}

	/**
	 * Default action for the button wired by bindNavigation; tells ScreenManager the screen is
	 * loaded and shows any failure against the activity.
	 */
	protected void onNavigationClick() {
		try {
			ScreenManager.getInstance().notifyLoaded();
		} catch(Exception e) {
			Logger.showError(getActivity(), e);
		}
	}

	/**
	 * Called from onCreate, so instances are retained across configuration changes unless a
	 * subclass overrides this or onCreate.
	 */
	protected void retainInstance() {
		this.setRetainInstance(true);
	}

	protected void setVisibilityOf(View view, int visibility) {
		if(view != null)
			view.setVisibility(visibility);
	}

	public boolean canGoBack() {
		return false;
	}

	protected void showToast(String text) {
		Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posting through the handler lets callers on other threads show a toast.
	 */
	protected void showToastAsync(final String text) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				BaseFragment.this.showToast(text);
			}
		});
	}

	protected void showErrorDialog(String title, String text)
  {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		builder.setTitle(title);
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setPositiveButton(this.getString(android.R.string.ok), new DialogInterface.OnClickListener()
    {
			public void onClick(DialogInterface dialog, int which)
      {
				dialog.dismiss();
			}
		});

		builder.create().show();
		
	}

	protected void showDialog(String text)
  {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setNegativeButton(this.getString(StringResources.common_text_close), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });

		builder.create().show();
	}

	/**
	 * A missing id is ignored rather than throwing, so layouts without that view can share the
	 * code.
	 */
	protected void bindClick(View view, int id, View.OnClickListener clickListener) {
		View clickedButton = view.findViewById(id);

		if(clickedButton != null)
			clickedButton.setOnClickListener(clickListener);
	}

	protected final void bindNavigation(View view) {
		View btnNavigation = view.findViewById(ViewIds.cmdMainNavigation);

		if(btnNavigation != null)
			btnNavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseFragment.this.onNavigationClick();
				}
			});
	}

	/**
	 * Only type 10 is handled; it is cast to RequestResultEvent, and a failed result goes to
	 * onEvent with its message while a successful one goes to onResponse. Other types are ignored
	 * unless a subclass overrides this.
	 */
	protected void processMessage(AppEvent msg) {
		if(msg.type == 10) {
			final RequestResultEvent result = (RequestResultEvent) msg;

			if(result.failed)
				this.onEvent(result.requestId, result.message, result.data);
			else
				this.onResponse(result.requestId, result.data);
		}
	}

	protected void onEvent(long id, String message, Object data) {
	}

	protected void onResponse(long id, Object data) {
	}

	/**
	 * Request callbacks may arrive on another thread, so the result is posted to the handler. An
	 * exception from onResponse is logged and shown with a generic processing-error text instead
	 * of propagating.
	 */
	@Override
	public final void onRequestResult(final long id, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					BaseFragment.this.onResponse(id, data);
				} catch(Exception e) {
					Logger.logException(e);
					Logger.showErrorWithMessage(BaseFragment.this.getActivity(), BaseFragment.this.getString(StringResources.error_net_request_result_processing), e);
				}
			}
		});
	}

	/**
	 * Hands the failure id, message and data to onEvent on the handler's thread.
	 */
	@Override
	public final void onRequestFailed(final long id, final String message, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BaseFragment.this.onEvent(id, message, data);
			}
		});
	}

	/**
	 * Defaults to the class name; subclasses override it with a display title.
	 */
	public String getTitle() {
		return this.getClass().getName();
	}

	protected void registerFragment(BaseFragment fragment) {
		if(ref != null)
		{
		}
	}

	protected void unregisterFragment(BaseFragment fragment) {
		if(ref != null)
		{
		}
	}

	protected void onAttachActivity(Activity activity) {
	}

	protected void onDetachCleanup() {
	}

	protected void onClose() {
	}

	/**
	 * Events that arrive while detached are dropped. An exception from processing is logged and
	 * shown, with its message formatted into a localized error text.
	 */
	public final void handleMessage(final AppEvent message) {
		try {
			if(!attached)
				return;

			processMessage(message);
		} catch(Exception e) {
			Logger.logException(e);
			Logger.showErrorWithMessage(this.getActivity(), String.format(this.getString(StringResources.error_on_message_processing_fr), e.getMessage()), e);
		}
	}

	@Override
	public void onDestroyView() {
		viewDestroyed = true;

		super.onDestroyView();
	}

	/**
	 * Removes any existing entry for this fragment before adding a fresh weak reference, so
	 * repeated attaches leave one entry. Entries for collected fragments are not pruned. attached
	 * is set before onAttachActivity, so messages delivered from that hook are processed.
	 * Exceptions are logged, not rethrown.
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			synchronized(activeFragments) {
				for(int i = activeFragments.size() - 1; i >= 0; i--) {
					WeakReference ref = (WeakReference) activeFragments.get(i);

					if(ref.get() == this)
						activeFragments.remove(i);
				}
				
				activeFragments.add(new WeakReference(this));
			}
				
			// let the hosting activity track this fragment
			if(activity instanceof FragmentListener) {
				((FragmentListener) activity).attachFragment(this);
			}
			
			attached = true;
			this.onAttachActivity(activity);
			registerFragment(this);
		} catch(Exception e) {
			Logger.logError("onAttach", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.retainInstance();

		// The optional id comes from the arguments under "param_fragment_id"; without it
		// fragmentId stays 0.
		Bundle bundle = this.getArguments();
		
		if(bundle != null && bundle.containsKey("param_fragment_id"))
			this.fragmentId = bundle.getInt("param_fragment_id");

		created = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	}

	/**
	 * Runs registry removal, then subclass cleanup while attached is still true, then clears
	 * attached and tells the host. Exceptions are logged and swallowed so that super.onDetach,
	 * which the framework requires, still runs.
	 */
	@Override
	public final void onDetach() {
		try {
			synchronized(activeFragments) {
				for(int i = activeFragments.size() - 1; i >= 0; i--)
				{
					WeakReference ref = (WeakReference) activeFragments.get(i);

					if(ref.get() == this)
						activeFragments.remove(i);
				}
			}

			this.onDetachCleanup();

			FragmentActivity activity = this.getActivity();
			attached = false;
			this.unregisterFragment(this);
			
			// let the hosting activity stop tracking this fragment
			if(activity != null && activity instanceof FragmentListener) {
				((FragmentListener) activity).detachFragment(this);
			}
		} catch(Exception e) {
			Logger.logError("onDetach", e);
		}

		super.onDetach();

		// Cleared only after super.onDetach, so created stays true through the whole teardown
		// above.
		created = false;
	}

	/**
	 * Shared by all instances and locked on itself. It holds WeakReference entries, so a listed
	 * fragment can still be garbage-collected.
	 */
	static Vector activeFragments;

}
