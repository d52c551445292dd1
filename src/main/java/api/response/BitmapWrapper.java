/*
 * Wraps an Android Bitmap in a public field; from just casts the given object back to this
 * wrapper.
 */
package api.response;

import android.graphics.Bitmap;

public class BitmapWrapper {

    public Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public static BitmapWrapper from(Object object){
        return (BitmapWrapper)object;
    }
}
