package app.order;

/**
 * Continuations CreateOrderFlow waits for: which step a tariff or options result opens.
 */
public enum OrderTask {
    GetTarrifs,
    GetTarrifsForCreateOrderStep,
    GetTarrifsForSummaryStep,
    GetTarrifsForEditingOrder,
    GetPreferencesForCreateOrderStep,
    GetPreferencesForEditCreateOrderStep
}
