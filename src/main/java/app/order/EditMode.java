package app.order;

/**
 * Edits that CreateOrderFlow keeps on its edit stack, above the current step.
 */
public enum EditMode {
    editAddrFrom,
    editAddrFromConfirm,
    editAddrFromMap,
    editAddrTo,
    tutorial
}
