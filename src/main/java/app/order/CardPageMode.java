/*
 * Two constants, Unknown then AddCard_Web; their order fixes their ordinal values.
 */
package app.order;

public enum CardPageMode {
    Unknown,
    AddCard_Web
}
