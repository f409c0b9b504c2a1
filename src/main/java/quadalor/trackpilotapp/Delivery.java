/*
 * Holds one delivery's identifiers, address and coordinates; the constructor also builds a "name,
 * address" display string and stamps the current time as received.
 */
package quadalor.trackpilotapp;

import java.util.Date;

public class Delivery {
    
	public String OID;
	public String Nummer;
	public String Name;
	public String Adresse;
	public Double Longitude;
	public Double Latitude;
	public String NameAdresse;
	
	public java.util.Date Recieved; 
	
    public Delivery(String oID, String nummer, String name, String adresse, Double longitude, Double latitude) {
    	OID = oID;
    	Nummer = nummer;
    	Name = name;
    	Adresse = adresse;
    	Longitude = longitude;
    	Latitude = latitude;
    	
    	NameAdresse = Name+ ", " + Adresse;
    	
    	Recieved = new Date();
	}
}
