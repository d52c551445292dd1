/*
 * Shows the referral page. Reward texts, the promo code and the bonus balance are read from the
 * ReferralPage model and ClientSession when the view is built. The buttons forward to model
 * actions for bonus history, contacts and code sharing. Event 51 builds share text and passes it
 * to ShareHelper, and event 42 refreshes the balance label. AppSettings flags decide whether the
 * history button shows and whether the VK button opens a share link or falls back to ordinary code
 * sharing.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.events.AppEvent;
import app.order.ReferralPage;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.logging.Logger;
import util.ShareHelper;

public class ReferencesFragment extends BaseFragment {

    /**
     * Set in onCreateView. Every button action except refreshModel uses it without a null check,
     * so it must be found before any click.
     */
    private ReferralPage model;

    private TextView bonusWinText;
    private TextView bonusFriendText;
    private TextView promoCodeText;
    private TextView myBonusesText;

    View mainNavigation;

    public ReferencesFragment() {
    }

    static void onBonusesHistoryClick(ReferencesFragment f) {
        f.refreshModel();
    }

    static void onFriendsClick(ReferencesFragment f) {
        f.openFriends();
    }

    static void onShareClick(ReferencesFragment f) {
        f.shareReferralCode();
    }

    static void onVkClick(ReferencesFragment f) {
        f.shareOnVk();
    }

    public static ReferencesFragment newInstance() {
        ReferencesFragment fragment = new ReferencesFragment();
        return fragment;
    }

    /**
     * A missing model is a silent no-op, and errors are only logged, with no message shown to the
     * user, unlike the other actions.
     */
    private void refreshModel() {
        try {
            if (model != null) {
                model.showBonusHistory();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openFriends() {
        try {
            model.requestContacts();
        } catch (Exception ex) {
            Logger.showError(getActivity(), ex);
        }
    }

    private void shareReferralCode() {
        try {
            model.shareCode();
        } catch (Exception ex) {
            Logger.showError(getActivity(), ex);
        }
    }

    /**
     * With sharing enabled, the promo code is put into a fixed share link opened with ACTION_VIEW,
     * and a failure to open it is only logged. Otherwise this falls back to the same code sharing
     * as the other share buttons.
     */
    private void shareOnVk () {
        if (AppSettings.shareEnabled) {
            try {
                String uri = String.format("https://vk.com/share.php?url=http://referral.example/promo?code=%s", model.code);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            shareReferralCode();
        }
    }

    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception ex) {
            Logger.showError(getActivity(), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment_references_new_ex, container, false);

        bindNavigation(v);

        mainNavigation = v.findViewById(ViewIds.cmdMainNavigation);

        View bonusesHistoryButton = v.findViewById(ViewIds.cmdBonusesHistory);
        if (bonusesHistoryButton != null) {
            // The button is hidden when the feature is off, but its listener is still attached.
            if (!AppSettings.bonusHistoryEnabled)
                bonusesHistoryButton.setVisibility(View.GONE);

            bonusesHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBonusesHistoryClick(ReferencesFragment.this);
                }
            });
        }

        View vkButton = v.findViewById(ViewIds.btn_vk);
        if (vkButton != null) {
            vkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVkClick(ReferencesFragment.this);
                }
            });
        }

        View viberButton = v.findViewById(ViewIds.btn_viber);
        if (viberButton != null) {
            // The Viber, WhatsApp and generic share buttons all route to the same onShareClick;
            // none of them opens its own app directly.
            viberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(ReferencesFragment.this);
                }
            });
        }

        View whatsappButton = v.findViewById(ViewIds.btn_whatsapp);
        if (whatsappButton != null) {
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(ReferencesFragment.this);
                }
            });
        }

        View shareButton = v.findViewById(ViewIds.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(ReferencesFragment.this);
                }
            });
        }

        View friendsButton = v.findViewById(ViewIds.btnFrends);
        if (friendsButton != null) {
            friendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFriendsClick(ReferencesFragment.this);
                }
            });
        }

        // Assigned after the listeners are attached but before the view is returned, so it is set
        // before any click can fire.
        model = (ReferralPage) ScreenManager.getInstance().findScreen(ReferralPage.class);
        bonusWinText = v.findViewById(ViewIds.textBonusWin);
        if (bonusWinText != null) {
            // The reward count and currency name fill an HTML template string, and fromHtml
            // renders its markup in the text view.
            bonusWinText.setText(Html.fromHtml(String.format(getString(StringResources.references_prompt_ex), model.bonusCount, AppSettings.getCurrencyName(getContext()))));
        }
        bonusFriendText = v.findViewById(ViewIds.textBonusFriend);
        if (bonusFriendText != null) {
            bonusFriendText.setText(Html.fromHtml(String.format(getString(StringResources.references_prompt_ex2), model.maxCount, AppSettings.getCurrencyName(getContext()))));
        }
        promoCodeText = v.findViewById(ViewIds.my_promo_code_value);
        promoCodeText.setText(model.code);
        myBonusesText = v.findViewById(ViewIds.myBonuses);
        // The balance is read once here and later updated by event 42.
        myBonusesText.setText("" + ClientSession.getInstance().getBonusActive());
        return v;
    }

    @Override
    public String getTitle() {
        return "Рефералка";
    }

    @Override
    protected void processMessage(AppEvent msg) {
        switch (msg.type) {
            case 51: { // share the referral text
                // With sharing enabled, the page limit and msg.data, used twice, fill the share
                // template, so event 51 must carry a String. Otherwise the model's stored
                // inviteText is shared and msg.data is ignored.
                String text = AppSettings.shareEnabled
                        ? String.format(getString(StringResources.references_prompt_share_text),
                            "" + model.getPageLimit(), (String) msg.data, (String) msg.data)
                        : model.inviteText;
                ShareHelper.shareText(getActivity(), text);

                break;
            }
            case 42: { // refresh the bonus balance
                myBonusesText.setText("" + ClientSession.getInstance().getBonusActive());
                break;
            }
            default: {
                super.processMessage(msg);
            }
        }
    }
}
