/*
 * Builds a plain-text ACTION_SEND intent and either wraps it in the system chooser or aims it at
 * one app's package; the per-network methods fall back to the chooser when that app can't take it.
 * Every start adds FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can launch it.
 */
package util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text through the system share sheet, or straight to a social network's app when it is
 * installed.
 */
public final class ShareHelper {
    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final String VK_PACKAGE = "com.vkontakte.android";

    private ShareHelper() {
    }

    public static void shareText(Context context, String text) {
        context.startActivity(Intent.createChooser(sendIntent(text), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void shareTwitter(Context context, String text) {
        shareWith(context, TWITTER_PACKAGE, text);
    }

    public static void shareFacebook(Context context, String text) {
        shareWith(context, FACEBOOK_PACKAGE, text);
    }

    public static void shareVk(Context context, String text) {
        shareWith(context, VK_PACKAGE, text);
    }

    private static void shareWith(Context context, String packageName, String text) {
        Intent intent = sendIntent(text).setPackage(packageName);
        // resolveActivity is null when the package is not installed or has no text/plain send
        // target; then the general chooser opens instead of startActivity failing on an
        // unresolvable intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            shareText(context, text);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static Intent sendIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
