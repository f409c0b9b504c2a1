/*
 * Carries one GPS position report for a unit: coordinates, altitude, speed, heading, timestamp,
 * reason code, satellite count and mileage. The constructor's parameter order differs from the
 * field order, with longitude before latitude and speed before the timestamp.
 */
package quadalor.trackpilotapp;

/**
 * Message Data Transfer Object
 */
public class Message{
    public String UNITID;
    public float DIRECTION;
    public int REASON;
    public long GPSTIMESTAMP;
    public double LONGITUDE;
    public double LATITUDE;
    public double ALTITUDE;
    public float GROUNDSPEED;
    public int SATELLITE;
    public float MILAGE;

 
    public Message(String UnitId, double Longitude, double Latitude, double Altitude, float Speed, long GPSTimestamp, float Direction, int Reason, int Satelite, float milage) 
		{ 
    	UNITID = UnitId;         	
    	LONGITUDE = Longitude;
    	LATITUDE = Latitude;
    	ALTITUDE = Altitude;
    	GROUNDSPEED = Speed;
    	GPSTIMESTAMP = GPSTimestamp;
    	DIRECTION = Direction;
    	REASON = Reason;
    	SATELLITE = Satelite;
    	MILAGE = milage;
	}
	
}
