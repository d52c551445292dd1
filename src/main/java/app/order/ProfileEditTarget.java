package app.order;

/**
 * The profile editors ProfileNavigator can open.
 */
public enum ProfileEditTarget {
    EditEmail,
    EditFIO
}
