/*
 * Holds a car's position and status code, and maps a status code to the drawable used for it.
 */
package app.taxi;

import app.resources.DrawableRes;
import app.geo.GeoPoint2;

public final class CarState {
	
	public GeoPoint2 position;
	
	/**
	 * Статус автомобиля (1 - свободен; 2, 3, 5 - занят).
	 */
	public int status;

	
	public CarState(int status, double lat, double lon){
		this.status = status;
		this.position = new GeoPoint2(lat, lon);
	}
	
	public static final int statusToResource(int status){
		switch(status){
		case 1:
			return DrawableRes.carfree;
		case 2:
		case 3:
		case 5:
			return DrawableRes.carbusy;
		default:
		}
		// Any other status, such as 4, returns 0 instead of a drawable id.
		return 0;
	}
}
