/*
 * Two modes an order can start in: None or InitOrderByOther.
 */
package app.order;

public enum InitMode {
    None,
    InitOrderByOther
}
