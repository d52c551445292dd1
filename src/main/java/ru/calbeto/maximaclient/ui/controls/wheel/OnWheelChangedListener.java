package ru.calbeto.maximaclient.ui.controls.wheel;

/**
 * Hears every change of a wheel's current item, whether it was turned by hand or set in code.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
