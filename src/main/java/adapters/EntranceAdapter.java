package adapters;

import android.content.Context;

import app.adapters.ArrayWheelAdapter;

/**
 * The entrance numbers on the comment screen's wheel (ArrayRes.entrances; the first, empty item
 * means no entrance given).
 */
public class EntranceAdapter extends ArrayWheelAdapter {

    public EntranceAdapter(Context context, String[] entrances) {
        super(context, entrances);
    }
}
