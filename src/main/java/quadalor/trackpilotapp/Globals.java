/*
 * Process-wide singleton holding shared handles (database helper, user, raw SQLite database,
 * telephony manager) plus flags and strings that different parts of the app read and write.
 * getInstance creates the object on first use under the class lock; the other accessors are
 * unsynchronized plain field reads and writes. The getters for NewOrder, NewCustomer, NewMessage,
 * Coordinates and LastSendedMessageTime turn a null field into false or an empty string before
 * returning it, so they never return null.
 */
package quadalor.trackpilotapp;

import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

public class Globals
{
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static Globals instance;

    public DB db;
    public User user;
    public SQLiteDatabase myDB;
    public TelephonyManager telephonyManager;

    private Boolean NewOrder;
    private Boolean NewMessage;
    private Boolean NewCustomer;
    /**
     * Unlike the other flags, its getter has no default and returns null until set.
     */
    private Boolean NewMessages;
    
    private String Coordinates;
    private String LastSendedMessageTime;
    
    // Restrict the constructor from being instantiated
    private Globals(){}
    
	public void setNewMessages(Boolean d){
	  this.NewMessages=d;
	}
	
	public Boolean getNewMessages(){
	  return this.NewMessages;
	}
	
	/**
	 * synchronized so two threads racing on the first call cannot create two instances; later
	 * calls return the stored one.
	 */
	public static synchronized Globals getInstance(){
	  if(instance==null){
	    instance=new Globals();
	  }
	  return instance;
	}
	
	public DB getDB(){
		  return this.db;
	}
	
	public void setDB(DB d){
		  this.db=d;
	}
	
	public TelephonyManager getTManager(){
		  return this.telephonyManager;
	}
	
	public void setTManager(TelephonyManager d){
		  this.telephonyManager=d;
	}
	
	public User getUser(){
		  return this.user;
	}
	
	public void setUser(User d){
		  this.user=d;
	}
	
	public SQLiteDatabase getMyDB(){
		  return this.myDB;
	}
	
	public void setMyDB(SQLiteDatabase d){
		  this.myDB=d;
	}
	
	public Boolean getNewOrder(){
		// Reads before any set, or after setting null, yield false instead of null, so unboxing
		// the result cannot throw.
		if(this.NewOrder==null){
		   this.NewOrder=false;
		}
		return this.NewOrder;
	}
	
	public void setNewOrder(Boolean d){
		if(this.NewOrder==null){
			   this.NewOrder=false;
		}
		this.NewOrder=d;
	}
	
	public Boolean getNewCustomer(){
		if(this.NewCustomer==null){
			   this.NewCustomer=false;
		}
		return this.NewCustomer;
	}
	
	public void setNewCustomer(Boolean d){
		if(this.NewCustomer==null){
			   this.NewCustomer=false;
		}
		this.NewCustomer=d;		
	}

	public Boolean getNewMessage(){
		if(this.NewMessage==null){
			NewMessage=false;
		}		
		return this.NewMessage;
	}
	
	public void setNewMessage(Boolean d){
		if(this.NewMessage==null){
			NewMessage=false;
		}
		this.NewMessage=d;		
	}
	
	public String getCoordinates(){
		if(this.Coordinates==null){
			Coordinates="";
		}		
		return this.Coordinates;
	}
	
	public void setCoordinates(String d){
		if(this.Coordinates==null){
			Coordinates="";
		}
		this.Coordinates=d;		
	}
	
	public String getLastSendedMessageTime(){
		if(this.LastSendedMessageTime==null){
			this.LastSendedMessageTime="";			
		}		
		return this.LastSendedMessageTime;
	}
	
	public void setLastSendedMessageTime(String d){
		if(this.LastSendedMessageTime==null){
			this.LastSendedMessageTime="";
		}
		this.LastSendedMessageTime=d;		
	}
	  
}
