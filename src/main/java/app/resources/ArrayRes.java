package app.resources;

/**
 * Table of array resource identifiers (type slot 0x7f03), one public static int per named array.
 * Like the other id classes, the fields are not final and each value must equal the identifier the
 * packaged resources give the same name; the build pins them. Names sorted by character code have
 * rising values.
 */
public abstract class ArrayRes {
    public static int entrances = 2130903040;
    public static int ymap_mode_name_ex = 2130903041;
}
