package app.order;

import app.screens.ScreenManager;

/**
 * The client's profile (action code 7) and its two editors: e-mail (51) and name (52). Back from
 * an editor returns to the profile.
 */
public class ProfileNavigator extends BasePage {
    /** The open editor; null while the profile itself is shown. */
    ProfileEditTarget editor;

    public ProfileNavigator(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent);
    }

    public void openEditor(ProfileEditTarget target) {
        editor = target;
        screenManager.dismissScreen(this);
    }

    public void openBankCards() {
        screenManager.showAccountScreen();
    }

    @Override
    public int getPageId() {
        if (editor == null) {
            return 7;
        }
        return editor == ProfileEditTarget.EditEmail ? 51 : 52;
    }

    @Override
    public boolean onBack() {
        if (editor != null) {
            editor = null;
            return true;
        }
        return super.onBack();
    }
}
