package app.taxi;

import util.StringUtils;

/**
 * Which names of an address are shown: Name = short name, FullName = full name, Name_FullName =
 * both, Default = the short name, or the full name when there is none.
 */
public enum NameFormat {
    Default, Name, FullName, Name_FullName;

    /** The stored code (column name_mode) is the ordinal; unknown codes give Default. */
    public static NameFormat fromCode(int code) {
        return code >= 0 && code < values().length ? values()[code] : Default;
    }

    public static int toCode(NameFormat format) {
        return format == null ? 0 : format.ordinal();
    }

    /** The text of an address with short name name and full name fullName in this format. */
    public String format(String name, String fullName) {
        boolean hasName = !StringUtils.isBlank(name);
        boolean hasFull = !StringUtils.isBlank(fullName);
        switch (this) {
            case FullName:
                return hasFull ? fullName : hasName ? name : "";
            case Name_FullName:
                return hasName && hasFull ? name + ", " + fullName : hasName ? name : hasFull ? fullName : "";
            default:
                return hasName ? name : hasFull ? fullName : "";
        }
    }
}
