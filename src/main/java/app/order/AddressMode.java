package app.order;

/**
 * Steps of CreateOrderFlow. The order matters: its step switches branch on ordinal().
 */
public enum AddressMode {
    Unknown,
    AddrFromMap,
    AddrFromList,
    AddrFromConfirm,
    AddrToSelector,
    AddrToList,
    AddrToFromMap,
    Commment,
    DateTime,
    Options,
    CreateOrder,
    Summary,
    List,
    TariffSelector,
    Preferences,
    UserPrice
}
