package ru.calbeto.maximaclient.ui.controls.wheel;

/**
 * Hears when a wheel starts turning by hand and when it has settled on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
