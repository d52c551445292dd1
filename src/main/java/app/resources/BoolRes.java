package app.resources;

/**
 * Table of bool resource identifiers (type slot 0x7f05), one public static int per named bool. Like
 * the other id classes, the fields are not final and each value must equal the identifier the
 * packaged resources give the same name; the build pins them.
 */
public abstract class BoolRes {
    public static int isd = 2131034112;
}
