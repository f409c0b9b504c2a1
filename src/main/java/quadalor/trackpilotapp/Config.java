/*
 * Holds login credentials, a unit identifier and three integer intervals as public fields, set all
 * at once by the full constructor or assigned one by one after the empty constructor.
 */
package quadalor.trackpilotapp;

public class Config {
	
	public String Username;
	public String Password;
	public String UnitId;
	public Integer Interval;
	public Integer MessageInterval;
	public String plt_passwort;
	public Integer SendInterval;
	
    public Config(String Username , String Password, String UnitId, Integer Interval, Integer MessageInterval, String plt_passwort, Integer SendInterval) {
    	this.Username = Username;
    	this.Password = Password;
    	this.UnitId = UnitId;
    	this.Interval = Interval;
    	this.MessageInterval = MessageInterval;
    	this.plt_passwort = plt_passwort;
    	this.SendInterval = SendInterval;
	}
    
    /**
     * Leaves every field null; values are then written straight into the public fields.
     */
    public Config() {
    	
	}
}
