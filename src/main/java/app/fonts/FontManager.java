package app.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import app.logging.Logger;

/**
 * (CustomTextView imported it as fonts.FontManager; a top-level package "fonts" hides the fonts/
 * folder that Robolectric's native graphics load from the class path, so it lives in app.fonts.)
 * Loads the typefaces named by the customFont attribute from the app's assets, once each.
 */
public final class FontManager {
    private static FontManager instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * The typeface in asset file fontName, or null when it cannot be loaded.
     */
    public synchronized Typeface getTypeface(Context context, String fontName) {
        if (!typefaces.containsKey(fontName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            typefaces.put(fontName, typeface);
        }
        return typefaces.get(fontName);
    }
}
