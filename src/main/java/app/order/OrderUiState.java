package app.order;

/**
 * What ActiveOrderState shows for its order.
 */
public enum OrderUiState {
    Unknown,
    Created,
    WithDriver,
    Complited,
    Finished,
    CancelInProgress
}
