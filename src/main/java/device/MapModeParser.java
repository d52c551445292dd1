package device;

/**
 * Reads the map mode of the start parameters ("map_mode"): a mode name or its number, as stored
 * under AppSettings.mapModeKey (the index of ymap_mode_name_ex).
 */
public final class MapModeParser {
    private static final String[] NAMES = {"default", "osm", "scheme", "satellite", "public", "custom"};

    private MapModeParser() {
    }

    /** The mode 0..5 for a name or number; anything else gives 0, the default map. */
    public static int parseMode(String value) {
        String mode = value == null ? "" : value.trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(mode)) {
                return i;
            }
        }
        try {
            int number = Integer.parseInt(mode);
            return number >= 0 && number < NAMES.length ? number : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
