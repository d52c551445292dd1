/*
 * Maps an event's numeric code to a short name for log lines. nameOf is a stateless switch, so it
 * can be called from any thread.
 */
package app.events;

/**
 * Names of the event codes, for the log.
 */
public final class EventNames {
    private EventNames() {
    }

    /**
     * Each case matches the code an event class passes to its super constructor, such as 53 for
     * DialogEvent. A new code needs a case here or it is logged under the fallback name.
     */
    public static String nameOf(int type) {
        switch (type) {
            case 2: return "Message";
            case 9: return "Toast";
            case 10: return "RequestResult";
            case 16: return "OrderState";
            case 17: return "Confirm";
            case 19: return "Callback";
            case 20: return "DriverCall";
            case 21: return "Pick";
            case 22: return "PhotoLoaded";
            case 25: return "Action";
            case 29: return "Location";
            case 33: return "OrderInfo";
            case 34: return "MapCenter";
            case 35: return "Refresh";
            case 38: return "CenterOn";
            case 40: return "Waiting";
            case 41: return "DriverWaiting";
            case 48: return "Permission";
            case 49: return "PermissionResult";
            case 53: return "Dialog";
            case 54: return "Screen";
            case 55: return "SendSms";
            case 60: return "Shutdown";
            case 62: return "List";
            case 64: return "TestPayment";
            case 66: return "SdkCards";
            case 67: return "MapZoom";
            case 68: return "CrewUpdate";
            case 74: return "BankCardList";
            case 83: return "GooglePayState";
            case 84: return "ActivityResult";
            // Codes without a case still get a distinct name; for example, 7 gives "Event7".
            default: return "Event" + type;
        }
    }
}
