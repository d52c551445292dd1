package overlays;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Tiles overlay whose tiles are drawn at the screen density: before it draws, it switches the map
 * to tiles scaled to dpi, so a tile keeps its size in dp on dense screens.
 */
public class ScaledTilesOverlay extends TilesOverlay {

    public ScaledTilesOverlay(MapTileProviderBase tileProvider, Context context) {
        super(tileProvider, context);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!mapView.isTilesScaledToDpi()) {
            // The tile size changes with the scaling, so this frame is skipped and drawn anew.
            mapView.setTilesScaledToDpi(true);
            mapView.postInvalidate();
            return;
        }
        super.draw(canvas, mapView, shadow);
    }
}
