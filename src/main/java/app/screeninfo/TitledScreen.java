package app.screeninfo;

/**
 * A screen that tells the activity how to dress the map around it when it is shown.
 */
public interface TitledScreen {
    /** Vertical offset of the map for this screen, in pixels. */
    int getMapMode();

    /** Whether the centre pin and its address text are shown over the map. */
    boolean isTitleVisible();

    boolean hidesToolbar();

    boolean hidesDrawer();
}
