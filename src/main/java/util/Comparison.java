package util;

/**
 * The result of VersionComparator.compare: the first version is Less than, Equal to or Greater than
 * the second.
 */
public enum Comparison {
    Less,
    Equal,
    Greater
}
