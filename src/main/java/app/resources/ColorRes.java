package app.resources;

/**
 * Table of color resource identifiers (type slot 0x7f06), one public static int per named color.
 * Like the other id classes, the fields are not final and each value must equal the identifier the
 * packaged resources give the same name; the build pins them. Names sorted by character code have
 * rising values.
 */
public abstract class ColorRes {
    public static int app5_main_button_background_color = 2131099648;
    public static int app5_main_button_foreground_color = 2131099649;
    public static int app5_main_button_inactiv_background_color = 2131099650;
    public static int common_foreground_color = 2131099651;
    public static int main_background_color = 2131099652;
    public static int main_foreground_color = 2131099653;
    public static int new_app__guideline__text_and_background_colors__Dark_text_on_light_backgrounds__Secondary_text = 2131099654;
}
