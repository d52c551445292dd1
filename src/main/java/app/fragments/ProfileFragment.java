/*
 * Profile settings screen with rows for name, email, logout, automatic bank card use and map mode.
 * updateViews keeps the rows' text, icons and visibility in sync. The bank card switch and the map
 * mode are written to the shared prefs object, and updateViews then reads them back. The name and
 * email rows and the permissions button act through the ProfileNavigator screen, and only when
 * findScreen returns it. Logout clears the session and orders, saves the cleared session, sends an
 * AppEvent of type 26 and removes the ProfileNavigator screen. An incoming event of type 26 also
 * triggers updateViews.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.events.AppEvent;
import app.events.EventBus;
import app.connections.OrderStorage;
import app.features.FeatureFlags;
import app.device.DeviceInfo;
import app.order.ProfileEditTarget;
import app.order.ProfileNavigator;
import app.resources.DrawableRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.logging.Logger;
import util.StringUtils;

/**
 * Профиль (Настройки)
 */
public class ProfileFragment extends BaseFragment {

	public static ProfileFragment newInstance() {
		return new ProfileFragment();
	}

	/**
	 * View references assigned in onCreateView and read by updateViews.
	 */
	TextView emailText;
	TextView modeText;
	TextView logoffText;
	TextView fioText;
	View fioRow;
	View emailRow;
	View bankCardsRow;
	ImageView bankCardsIcon;
	View logoffRow;

	private void toggleAutoUseBankCards() {
			try {
				// Flips the stored flag and commits it synchronously, then redraws the switch
				// icon. An absent value counts as false, so the first tap turns the flag on.
				Boolean enableKeep = !prefs.getBoolean(AppSettings.PREF_AUTO_USE_BANK_CARDS, false);
				prefs.edit().putBoolean(AppSettings.PREF_AUTO_USE_BANK_CARDS, enableKeep).commit();
				updateViews();
			} catch (Exception e) {
				Logger.showError(getActivity(), e);
			}
	}	
	
	//Вид карты
	private void showYmapModeDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The preselected item is the stored mode index, defaulting to 0. The index of the
			// tapped item is what gets stored.
			builder.setSingleChoiceItems(app.resources.ArrayRes.ymap_mode_name_ex, prefs.getInt(AppSettings.PREF_MAP_MODE, 0), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();

						// The old mode is read before writing so the change check below can
						// compare old and new indexes. Example: stored mode 2, tap item 5 with a
						// blank cmActivatedValue gives which = 2, so 2 is written back and no
						// event is posted.
						int oldMode = prefs.getInt(AppSettings.PREF_MAP_MODE, 0);
						// mode 5 needs an extra setting; without it the old mode is kept
						if (which == 5) {
							if (StringUtils.isBlank(AppSettings.cmActivatedValue))
								which = oldMode; 						}

						prefs.edit().putInt(AppSettings.PREF_MAP_MODE, which).commit();
						updateViews();
						// Event 81 is posted only on a real change. Re-selecting the current mode,
						// or a refused mode 5, posts nothing.
						if(oldMode!=which)
							EventBus.post(new AppEvent(81));
					} catch (Exception e) {
						Logger.showError(getActivity(), e);
					}
				}
			}).setNegativeButton(StringResources.common_text_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(true);

			

			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}

	private void onCloseClicked() {
		ScreenManager.getInstance().goBack();
	}

	private void openEmailEditor() {
		// When findScreen returns null, the tap does nothing.
		ProfileNavigator profileNav = (ProfileNavigator) ScreenManager.getInstance().findScreen(ProfileNavigator.class);
		if (profileNav != null)
			profileNav.openEditor(ProfileEditTarget.EditEmail);

	}

	private void openFioEditor() {
		ProfileNavigator profileNav = (ProfileNavigator) ScreenManager.getInstance().findScreen(ProfileNavigator.class);
		if (profileNav != null)
			profileNav.openEditor(ProfileEditTarget.EditFIO);

	}

	private void showLogoffDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(app.resources.Layout.dialog__extra_message, null, false);
			TextView txt = view.findViewById(ViewIds.message);
			txt.setText(StringResources.profile__logoff__text);
			ImageView icon = view.findViewById(ViewIds.icon);
			icon.setImageResource(DrawableRes.question);

			builder.setView(view).setCancelable(true)
					.setPositiveButton(StringResources.common_text_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Steps run in this order: clear the in-memory session, clear
								// stored orders, save the cleared session to prefs, send event 26
								// to the service bridge, then remove the ProfileNavigator screen.
								// An exception at any step is logged and skips the remaining
								// steps, but the dialog is still dismissed.
								ClientSession.getInstance().clear();

								OrderStorage.getInstance().clearOrders(false);
								ClientSession.getInstance().saveToPreferences(getActivity(), prefs);

								MaximaServiceBridge.getInstance().sendEvent(new AppEvent(26));
								ScreenManager.getInstance().removeScreen(ScreenManager.getInstance().findScreen(ProfileNavigator.class));

							} catch (Exception e) {
								Logger.logException(e);
							}
							dialog.dismiss();
						}
					}).setNegativeButton(StringResources.common_text_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			Logger.showError(getActivity(), e);
		}
	}
	
	private void openBankCards() {

		ProfileNavigator profileNav = (ProfileNavigator) ScreenManager.getInstance().findScreen(ProfileNavigator.class);
		if (profileNav != null)
			profileNav.openBankCards();

	}	

	@Override
	protected void onAttachActivity(Activity activity) {
		super.onAttachActivity(activity);
	}

	@Override
	protected void onNavigationClick() {
		ScreenManager.getInstance().goBack();
	}

	@Override
	protected void onDetachCleanup() {
		super.onDetachCleanup();
	}

	@Override
	protected void processMessage(AppEvent msg) {
		// Type 26, the same type logout sends, refreshes the rows before the parent handles the
		// message.
		if (msg.type == 26)
			updateViews();
		super.processMessage(msg);
	}

	void updateViews() {
		prefs.getBoolean(AppSettings.PREF_KEEP_UP, false);
		Boolean useBankCards = prefs.getBoolean(AppSettings.PREF_AUTO_USE_BANK_CARDS, false);
		if(bankCardsIcon!=null)
			bankCardsIcon.setImageResource(useBankCards?DrawableRes.swither_on:DrawableRes.swither_off);

		// Unregistered users see no name, email or logout rows. Registered users see all three,
		// filled from ClientSession.
		if (!ClientSession.getInstance().isRegistered()) {
			setVisibilityOf(fioRow, View.GONE);
			setVisibilityOf(emailRow, View.GONE);
			setVisibilityOf(logoffRow, View.GONE);
		} else {
			setVisibilityOf(fioRow, View.VISIBLE);
			setVisibilityOf(emailRow, View.VISIBLE);
			setVisibilityOf(logoffRow, View.VISIBLE);
			if (fioText != null) {
				String fio = ClientSession.getInstance().getName();
				String sfamilia = ClientSession.getInstance().getSurname();
				// Builds the display name. With name N and surname S it shows "N S". With only a
				// surname it shows S. Otherwise it shows the name alone, which may be blank.
				if (!StringUtils.isBlank(fio) && !StringUtils.isBlank(sfamilia)) {
					fio = fio + " " + sfamilia;
				} else if (StringUtils.isBlank(fio) && !StringUtils.isBlank(sfamilia)) {
					fio = sfamilia;
				}
				fioText.setText(fio);
			}

			if (emailText != null)
				emailText.setText(ClientSession.getInstance().getEmail());

			if (logoffText != null)
				logoffText.setText(ClientSession.getInstance().getPhone());
		}

		int mapMode = prefs.getInt(AppSettings.PREF_MAP_MODE, 0);
		// The stored mode is used as an index into the same array the dialog lists, so it must
		// stay within that array's bounds.
		String ymap_mode_names[] = getResources().getStringArray(app.resources.ArrayRes.ymap_mode_name_ex);
		modeText.setText(ymap_mode_names[mapMode]);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(app.resources.Layout.fragment_params, container, false);
		bindNavigation(v);
	
		modeText = v.findViewById(ViewIds.ymap_mode_value);
		
		//autoUseBankCards
		bankCardsRow = v.findViewById(ViewIds.autoUseBankCards);
		bankCardsIcon= v.findViewById(ViewIds.iconAutoUseBankCards);		
		bindClick(v, ViewIds.autoUseBankCards, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAutoUseBankCards();
			}
		});
		
		fioRow = v.findViewById(ViewIds.fio);
		emailRow = v.findViewById(ViewIds.email);
		logoffRow = v.findViewById(ViewIds.logoff);

		fioText = v.findViewById(app.resources.ViewIds.option__fio_value);
		emailText = v.findViewById(app.resources.ViewIds.option__email_value);
		logoffText = v.findViewById(app.resources.ViewIds.option__logoff_value);

		bindClick(v, ViewIds.fio, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFioEditor();
			}
		});

		bindClick(v, ViewIds.email, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEmailEditor();
			}
		});
		

		bindClick(v, ViewIds.logoff, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoffDialog();
			}
		});

		//Привязка карт. Скрываем в зависимости от настройки
		if(FeatureFlags.isEnabled() && ClientSession.getInstance().isRegistered())			
			setVisibilityOf(bankCardsRow, View.VISIBLE);
		else setVisibilityOf(bankCardsRow, View.GONE);

		// ymap_mode
		v.findViewById(app.resources.ViewIds.ymap_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYmapModeDialog();
			}
		});
		
		v.findViewById(app.resources.ViewIds.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClicked();
			}
		}); 

		
		//permissions_info
		View permInfoBtn= v.findViewById(app.resources.ViewIds.permissions_info);
		// The permissions info view is optional in the layout. When present, it opens the bank
		// card screen through ProfileNavigator.
		if(permInfoBtn!=null)
			permInfoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBankCards();
				}
			});		

		TextView verInfo = v.findViewById(app.resources.ViewIds.verInfo);
		if (verInfo != null)
			verInfo.setText(DeviceInfo.getVersionText());
		
		// Runs after every reference above is bound, so the first draw reflects the current prefs
		// and session.
		updateViews();

		return v;
	}	
}
