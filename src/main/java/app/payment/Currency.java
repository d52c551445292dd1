package app.payment;

/**
 * The mode of a corporate trips report request: init (customers and passengers) or requestData
 * (the trips).
 */
public enum Currency {
    init, requestData
}
