/*
 * Groups attribute ids into one int array per widget name, and follows each array with int indexes
 * that give every attribute's position in that array. A caller passes an array such as
 * CustomSwitch to Android's obtainStyledAttributes, then reads each value from the returned
 * TypedArray at the matching index, for example CustomSwitch_textSize. This pairing holds only
 * while each index equals its attribute's position, so inserting an id into an array shifts every
 * later index.
 */
package app.resources;

/**
 * Abstract with only static members, so it works as a namespace. The arrays and indexes are
 * mutable fields shared by all readers, and writing an array element changes it for every caller.
 */
public abstract class Styleable {
    /**
     * Nine ids in ascending order, addressed by the nine indexes 0 to 8 that follow. The index
     * names are in alphabetical order, matching the ids' positions.
     */
    public static int[] AbstractWheelView = { 2130968939, 2130968940, 2130968949, 2130968956, 2130968957, 2130969147, 2130969148, 2130969149, 2130969308 };
    public static int AbstractWheelView_isAllVisible = 0;
    public static int AbstractWheelView_isCyclic = 1;
    public static int AbstractWheelView_itemOffsetPercent = 2;
    public static int AbstractWheelView_itemsDimmedAlpha = 3;
    public static int AbstractWheelView_itemsPadding = 4;
    public static int AbstractWheelView_selectionDivider = 5;
    public static int AbstractWheelView_selectionDividerActiveAlpha = 6;
    public static int AbstractWheelView_selectionDividerDimmedAlpha = 7;
    /**
     * visibleItems is 8, the last position, so it selects 2130969308, while isAllVisible at 0
     * selects 2130968939.
     */
    public static int AbstractWheelView_visibleItems = 8;
    public static int[] ButtonBarContainerTheme = { 2130969074, 2130969075 };
    public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
    public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    /**
     * Seven ids read through indexes 0 to 6, with the names again in alphabetical order.
     */
    public static int[] CustomSlider = { 2130968937, 2130968938, 2130968942, 2130969076, 2130969077, 2130969078, 2130969162 };
    public static int CustomSlider_intervalNameTextColor = 0;
    public static int CustomSlider_intervalNameTextSize = 1;
    public static int CustomSlider_isShowIntervalName = 2;
    public static int CustomSlider_middleLineColor = 3;
    public static int CustomSlider_middleLinePositionRadius = 4;
    public static int CustomSlider_middleLineWidth = 5;
    /**
     * slidingImage at 6 reads the last CustomSlider entry, 2130969162.
     */
    public static int CustomSlider_slidingImage = 6;
    public static int[] CustomSwitch = { 2130969228, 2130969257, 2130969258, 2130969259 };
    public static int CustomSwitch_text = 0;
    public static int CustomSwitch_textOff = 1;
    public static int CustomSwitch_textOn = 2;
    /**
     * textSize at 3 selects 2130969259, the fourth and last CustomSwitch entry.
     */
    public static int CustomSwitch_textSize = 3;
    /**
     * A single-element array, so its only index, customFont, is 0. The same holds for
     * RoundedCornerFrame, WheelHorizontalView and WheelVerticalView.
     */
    public static int[] CustomTextView = { 2130968823 };
    public static int CustomTextView_customFont = 0;
    /**
     * Eighteen ascending ids addressed by indexes 0 to 17; adding one in the middle would force
     * renumbering every index after it.
     */
    public static int[] DragSortListView = { 2130968757, 2130968770, 2130968840, 2130968841, 2130968842, 2130968843, 2130968855, 2130968888, 2130968889, 2130968890, 2130969071, 2130969116, 2130969117, 2130969118, 2130969161, 2130969165, 2130969293, 2130969306 };
    public static int DragSortListView_click_remove_id = 0;
    public static int DragSortListView_collapsed_height = 1;
    public static int DragSortListView_drag_enabled = 2;
    public static int DragSortListView_drag_handle_id = 3;
    public static int DragSortListView_drag_scroll_start = 4;
    public static int DragSortListView_drag_start_mode = 5;
    public static int DragSortListView_drop_animation_duration = 6;
    public static int DragSortListView_fling_handle_id = 7;
    public static int DragSortListView_float_alpha = 8;
    public static int DragSortListView_float_background_color = 9;
    public static int DragSortListView_max_drag_scroll_speed = 10;
    public static int DragSortListView_remove_animation_duration = 11;
    public static int DragSortListView_remove_enabled = 12;
    public static int DragSortListView_remove_mode = 13;
    public static int DragSortListView_slide_shuffle_speed = 14;
    public static int DragSortListView_sort_enabled = 15;
    public static int DragSortListView_track_drag_sort = 16;
    /**
     * use_default_controller at 17 reads the final entry, 2130969306.
     */
    public static int DragSortListView_use_default_controller = 17;
    public static int[] RoundedCornerFrame = { 2130969112 };
    public static int RoundedCornerFrame_radius = 0;
    /**
     * The first entry is the platform attribute android.R.attr.scaleType, read at index 0 through
     * RoundedImageView_android_scaleType. The twelve other ids follow at indexes 1 to 12.
     */
    public static int[] RoundedImageView = { android.R.attr.scaleType, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133 };
    public static int RoundedImageView_android_scaleType = 0;
    public static int RoundedImageView_riv_border_color = 1;
    public static int RoundedImageView_riv_border_width = 2;
    public static int RoundedImageView_riv_corner_radius = 3;
    public static int RoundedImageView_riv_corner_radius_bottom_left = 4;
    public static int RoundedImageView_riv_corner_radius_bottom_right = 5;
    public static int RoundedImageView_riv_corner_radius_top_left = 6;
    public static int RoundedImageView_riv_corner_radius_top_right = 7;
    public static int RoundedImageView_riv_mutate_background = 8;
    public static int RoundedImageView_riv_oval = 9;
    public static int RoundedImageView_riv_tile_mode = 10;
    public static int RoundedImageView_riv_tile_mode_x = 11;
    public static int RoundedImageView_riv_tile_mode_y = 12;
    /**
     * Seven ids with indexes 0 to 6; rightEdgeSwipeOffset at 4 selects 2130969120.
     */
    public static int[] SwipeLayout = { 2130968685, 2130968756, 2130968839, 2130969036, 2130969120, 2130969157, 2130969289 };
    public static int SwipeLayout_bottomEdgeSwipeOffset = 0;
    public static int SwipeLayout_clickToClose = 1;
    public static int SwipeLayout_drag_edge = 2;
    public static int SwipeLayout_leftEdgeSwipeOffset = 3;
    public static int SwipeLayout_rightEdgeSwipeOffset = 4;
    public static int SwipeLayout_show_mode = 5;
    public static int SwipeLayout_topEdgeSwipeOffset = 6;
    public static int[] WheelHorizontalView = { 2130969151 };
    public static int WheelHorizontalView_selectionDividerWidth = 0;
    public static int[] WheelVerticalView = { 2130969150 };
    public static int WheelVerticalView_selectionDividerHeight = 0;
}
