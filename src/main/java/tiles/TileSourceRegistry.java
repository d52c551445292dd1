package tiles;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

/**
 * The tile sources of the map modes a user picks in the profile (the index of ymap_mode_name_ex):
 * 0 and 1 the default map, 2 the scheme, 3 the satellite, 4 the public map, 5 the service's own
 * map, whose tile address comes from the server config (registerSource).
 */
public final class TileSourceRegistry {
    public static ITileSource tileSourceDefault = TileSourceFactory.DEFAULT_TILE_SOURCE;
    public static ITileSource tileSourceMode2 = TileSourceFactory.MAPNIK;
    public static ITileSource tileSourceMode3 = TileSourceFactory.USGS_SAT;
    public static ITileSource tileSourceMode4 = TileSourceFactory.PUBLIC_TRANSPORT;
    public static ITileSource tileSourceMode5;

    private TileSourceRegistry() {
    }

    /**
     * Builds mode 5 from the base address of the service's tiles, which are fetched as
     * {base}{zoom}/{x}/{y}.png.
     */
    public static void registerSource(String baseUrl) {
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        tileSourceMode5 = new XYTileSource("custom", 0, 19, 256, ".png", new String[]{baseUrl});
    }
}
