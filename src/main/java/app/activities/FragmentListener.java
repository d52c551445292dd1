package app.activities;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the screens: BaseFragment reports itself here when it is
 * attached to the activity and when it is detached.
 */
public interface FragmentListener {
    void attachFragment(Fragment fragment);

    void detachFragment(Fragment fragment);
}
