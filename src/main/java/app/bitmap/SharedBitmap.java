package app.bitmap;

import android.graphics.Bitmap;

import org.osmdroid.tileprovider.ExpirableBitmapDrawable;

/**
 * Bitmap holder that counts its active users.
 * The bitmap can be taken over only while nobody is using it.
 */
public class SharedBitmap extends ExpirableBitmapDrawable {

	private boolean taken = false;
	private int usageCount = 0;

	public SharedBitmap(Bitmap source) {
		super(source);
	}

	public void beginUsingDrawable() {
		synchronized(this){
			usageCount++;
		}
	}

	public void endUsingDrawable() {
		synchronized(this){
			usageCount--;
			if( usageCount < 0 )
				throw new IllegalStateException("Unbalanced endUsingDrawable() called.");
		}
	}

	public boolean isAvailable() {
		synchronized(this){
			return ! taken;
		}
	}

	/**
	 * Marks the bitmap taken and returns it only while no user holds it. Returns null whenever
	 * usageCount is above zero.
	 */
	public Bitmap takeBitmap() {
		synchronized(this){
			if( usageCount == 0 ) {
				taken = true;
				return getBitmap();
			}
		}
		return null;
	}
}
