package app.resources;

/**
 * Table of anim resource identifiers (type slot 0x7f13), one public static int per named animation.
 * Like the other id classes, the fields are not final and each value must equal the identifier the
 * packaged resources give the same name; the build pins them. Names sorted by character code have
 * rising values.
 */
public abstract class AnimRes {
    public static int circle_out = 2131951616;
    public static int flipin = 2131951617;
    public static int flipout = 2131951618;
    public static int left_in = 2131951619;
    public static int left_out = 2131951620;
    public static int popin = 2131951621;
    public static int popout = 2131951622;
    public static int radar2 = 2131951623;
    public static int right_in = 2131951624;
    public static int right_out = 2131951625;
}
