/*
 * Holds a login name and password, both set by the constructor.
 */
package quadalor.trackpilotapp;

public class User {
	
	public String Logname;
	public String Password;
	
	public User(String logname, String password){
		this.Logname=logname;
		this.Password=password;
	}

}
