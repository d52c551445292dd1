package config;

/**
 * Build settings the code reads. The payment terminal's credentials are not part of this tree; they
 * stay empty.
 */
public final class BuildConfig {
    public static final String TERMINAL_MX = "";
    public static final String PASSWORD_MX = "";
    public static final String PUBLIC_KEY_MX = "";

    private BuildConfig() {
    }
}
