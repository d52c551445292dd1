package app.order;

/**
 * Sub-screens of the referral page.
 */
public enum ReferralScreen {
    Prefs,
    Prefs_ContactSelector,
    Prefs_BonusesHistory
}
