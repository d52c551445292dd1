/*
 * Two constants, PhoneInput then CodeConfirm; their order fixes their ordinal values.
 */
package app.order;

public enum ActivationStep {
    PhoneInput,
    CodeConfirm
}
