/*
 * Describes a taxi car with its optional driver, read from and written to org.json objects.
 */
package app.taxi;

import org.json.JSONException;
import org.json.JSONObject;

import app.geo.GeoPoint2;

public class TaxiCar {
	
	public String driverName;
	public long driverCrc;
	public int driverId;
	
	public int carId;
	
	public String number;
	public String mark;
	public String color;
	
	public GeoPoint2 location;
	
	private boolean hasDriver;
	
	/*
	 * mark - марка
	 * color - цвет
	 * num - номер
	 * pos - {"lat", "lon"}
	 */
	
	public TaxiCar(String col, String mark, String num){
		this.color = col;
		this.mark = mark;
		this.number = num;
	}
	
	/**
	 * color, mark and num are required and getString throws JSONException if one is missing; id,
	 * pos and driver_info are optional, but inside pos both lat and lon, and inside driver_info
	 * id, crc_small and fio, are required.
	 */
	public static final TaxiCar fromJson(JSONObject obj) throws JSONException{
		TaxiCar car = new TaxiCar(
			obj.getString("color"),
			obj.getString("mark"),
			obj.getString("num")
		);
		
		if(obj.has("id"))
			car.carId = obj.getInt("id");
		
		if(obj.has("pos")){
			JSONObject pos = obj.getJSONObject("pos");
			car.location = new GeoPoint2(pos.getDouble("lat"), pos.getDouble("lon"));
		}

		if(obj.has("driver_info")){
			JSONObject driver = obj.getJSONObject("driver_info");
			
			car.hasDriver = true;
			
			car.driverId = driver.getInt("id");
			car.driverCrc = driver.getLong("crc_small");
			car.driverName = driver.getString("fio");
		}else
			car.hasDriver = false;
		
		return car;
	}
	

	/**
	 * pos is not written, so location does not survive a round trip; id is always written, as 0
	 * when the source had none, and driver_info only when fromJson found one.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("color", color);
		obj.put("mark", mark);
		obj.put("num", number);
		obj.put("id", carId);
		if(hasDriver){
			JSONObject driver = new JSONObject();
			driver.put("id", driverId);
			driver.put("crc_small", driverCrc);
			driver.put("fio", driverName);
			obj.put("driver_info", driver);
		}
		return obj;
	}
}
