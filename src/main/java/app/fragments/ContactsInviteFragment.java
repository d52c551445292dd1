/*
 * Lets the user pick phone contacts to invite. Contacts are read from the phone content provider
 * after the view is returned, shown with multi-selection, and the send button's label and the
 * bottom bar follow the selection count. Sending hands the selected contacts to
 * ReferralPage.startInvite. processMessage handles two event types: 52 asks for the user's name
 * and then retries the submission, and 55 clears the selection and opens the SMS app with the
 * event's contacts and body. A RESULT_OK return from that SMS activity switches ReferralPage to
 * its Prefs screen.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import androidx.appcompat.app.AlertDialog;
import app.contacts.Contact;
import app.events.AppEvent;
import app.events.SendSmsCommand;
import app.order.ReferralPage;
import app.order.ReferralScreen;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.ClientSession;
import app.ui.list.ContactSelectAdapter;
import app.logging.Logger;
import util.StringUtils;

public class ContactsInviteFragment extends BaseFragment {
	/**
	 * Request code shared by startActivityForResult and onActivityResult.
	 */
	final int requestCode = 1;
	TextView sendButton;
	View waitingIndicator;
	ListView contactsList;
	LayoutInflater inflater;
	View bottomView;
	ContactSelectAdapter contactsAdapter;
	View rootView;

	public static ContactsInviteFragment newInstance() {
		return new ContactsInviteFragment();
	}

	public ContactsInviteFragment() {
		super();
	}
	
	/**
	 * Queries phone rows sorted by display name; each row is one number, so a contact with two
	 * numbers becomes two Contact entries.
	 */
	private void loadContacts() {
		try {
			Vector contacts = new Vector();
			
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		    String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		    
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int phoneIndex =  cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			String[] names = cursor.getColumnNames();
		    
			if (cursor.moveToFirst()) { // must check the result to prevent exception
			    do {
		            String name = cursor.getString(nameIndex);
		            String phone = cursor.getString(phoneIndex);
		            
		            contacts.add(new Contact(name, phone));
			    } while (cursor.moveToNext());
			}
			// The cursor is closed before the adapter is built; the Contact objects already hold
			// copied strings.
			cursor.close();
			
			// Hides the indicator shown in onCreateView once loading has finished.
			waitingIndicator.setVisibility(View.GONE);
			
			contactsAdapter = new ContactSelectAdapter(getActivity());
			contactsAdapter.setItems(contacts);
			contactsAdapter.setSelectionListener(new ContactSelectAdapter.SelectionListener() {
				@Override
				public void onSelectionChanged(Vector contacts) {
					try {
						// No selection hides the bottom bar and shows the plain label; e.g. three
						// selected shows the bar and formats send_sms_n with 3.
						if(contacts == null || contacts.size() == 0) {
							bottomView.setVisibility(View.GONE);
							sendButton.setText(getString(StringResources.references__send_sms));
						} else {
							bottomView.setVisibility(View.VISIBLE);
							sendButton.setText(getString(StringResources.references__send_sms_n, contacts.size()));
						}
					} catch (Exception e) {
						Logger.logException(e);
						return;
					}
				}
			});
			contactsList.setAdapter(contactsAdapter);
			contactsList.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    Logger.showError(getActivity(), e);
		}
	}

	private void onSendRequested() {
		submitSelection();
	}
	
	@Override
	protected void onNavigationClick() {
		try {
			ScreenManager.getInstance().goBack();
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}
	
	private void onContactClicked(AdapterView parent, View view, int pos, long id) {
		try {
			// Toggles the tapped contact in the adapter's selection.
			Contact contact = (Contact)parent.getItemAtPosition(pos);
			contactsAdapter.toggleSelection(contact);
		} catch (Exception e) {
		    app.logging.Logger.logException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for this fragment's request code are handled here; others go to the
		// superclass.
		if(requestCode == this.requestCode ) {
			if(resultCode == Activity.RESULT_OK) {
				// RESULT_OK from the SMS activity moves the referral page to its Prefs screen.
				ReferralPage ref = (ReferralPage) ScreenManager.getInstance().findScreen(ReferralPage.class);
				ref.setScreen(ReferralScreen.Prefs);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Joins numbers with ";" only between entries, e.g. "111" and "222" give "111;222".
	 */
	private void sendSmsIntent(Vector recipients, String text) {
		StringBuilder sb = new StringBuilder();
		// Every recipient's number goes into the address, separated by ";".
		for(int i = 0; i < recipients.size(); i++) {
			if(!StringUtils.isBlank(sb.toString())) {
				sb.append(";");
			}
			sb.append(((Contact)recipients.elementAt(i)).getPhone());
		}
		
		android.content.Intent intent = new android.content.Intent(Intent.ACTION_SEND);
		
        // The SMS app is opened through ACTION_VIEW with an smsto: URI, passing the numbers in
        // "address" and the text in "sms_body".
        intent = new android.content.Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("smsto:"));				
        intent.putExtra("address", sb.toString());
		intent.putExtra("sms_body",text);

		// The result returns to onActivityResult under this fragment's request code.
		startActivityForResult(intent, requestCode );
	}
	
	/**
	 * Does nothing when no ReferralPage is registered; otherwise passes the current selection on.
	 */
	private void submitSelection() {
		ReferralPage ref = (ReferralPage) ScreenManager.getInstance().findScreen(ReferralPage.class);
		if(ref != null) {
			ref.startInvite(contactsAdapter.getSelected());
		}
	}
	
	/**
	 * Asks for the user's name; a blank name shows a toast and skips saving and submitting.
	 */
	private void showNameDialog() {
		try {
            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());

            View dialog = inflater.inflate(Layout.dialog__input_name, null, false);
            final TextView reasonView = dialog.findViewById(ViewIds.reason);

            dlgBuilder.setView(dialog);
            
            dlgBuilder.setCancelable(true)
                .setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = reasonView.getText().toString();
						if (StringUtils.isBlank(name)) {
							showToast(getString(StringResources.references__input_name__name_is_empty));
							return;
						}
						// The name is stored and saved to preferences before the invite is
						// retried.
						ClientSession.getInstance().setName(name);
						ClientSession.getInstance().saveToDefaultPreferences();
						submitSelection();
						dialog.dismiss();
					}
				})
                .setNegativeButton(StringResources.common_text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

            AlertDialog alert = dlgBuilder.create();

            alert.show();
            reasonView.requestFocus();
            
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
            // Forces the keyboard open for the name field right after the dialog is shown.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0); 
        }
        catch (Exception e) {
            Logger.showError(getActivity(), e);
        }

	}
	
	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(Layout.fragment__contacts_selector, container, false);
		
		bindNavigation(rootView);
		waitingIndicator = rootView.findViewById(ViewIds.waitingIndicator);
		// Stays visible until loadContacts finishes.
		waitingIndicator.setVisibility(View.VISIBLE);
		bottomView = rootView.findViewById(ViewIds.bottom);
		sendButton = rootView.findViewById(ViewIds.btnSend);
		if(sendButton != null) {
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSendRequested();
				}
			});
		}
		contactsList = rootView.findViewById(ViewIds.items);
		// Hidden until loadContacts attaches the adapter.
		contactsList.setVisibility(View.INVISIBLE);
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				onContactClicked(parent, view, position, id);
			}
		});

		// Posted so the view is returned and drawn with the indicator before the contacts query
		// runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadContacts();
			}
		});
		
		return rootView;
	}

	@Override
	public String getTitle() {
		return "Рефералка: выбор контакта";
	}

	@Override
	protected void processMessage(AppEvent o) {
		// Event 52 asks for a name, and event 55 carries the recipients and message body; all
		// other events go to the superclass.
		if (o.type == 52) {
			showNameDialog();
		}
        else if(o.type == 55){
			SendSmsCommand cmd = (SendSmsCommand)o;
			contactsAdapter.clearSelection();
			sendSmsIntent(cmd.contacts, cmd.body);
		}
		else {
			super.processMessage(o);
		}
	}
}
