/*
 * Holds one record behind the order, customer and message lists, with every attribute stored as a
 * String, including quantities, coordinates and times. DataItemInfo finds a record by comparing
 * id, prints most fields into text views and builds a navigation query from latitude and
 * longitude.
 */
package quadalor.trackpilotapp;

	public class DataItem{

    	/**
    	 * DataItemInfo compares this by string equality to find the record that was opened;
    	 * nothing here keeps it unique.
    	 */
    	public String id;
    	public String clientid;
    	public String deliveryid;
    	public String name;
    	public String street;
    	public String city;
    	public String postcode;
    	public String tourid;
    	public String quantity;
    	public String weigth;
    	public String volume;
    	/**
    	 * When non-empty, DataItemInfo shows only the second space-separated token of this and
    	 * timewindowto, so such a value needs at least one space.
    	 */
    	public String timewindowfrom;
    	public String timewindowto;
    	public String info1;
    	public String info2;
    	public String info3;
    	public String responsetime;
    	public String readtime;
    	public String type;
    	public String text;
    	public String sequence;
    	public String value;
    	public String latitude;
    	public String longitude;
    	public String checked;
    	public String direction;
    	
    	public DataItem(){
    		
    	}

    	/**
    	 * Parameter order differs from field order: postcode comes before city, and the time
    	 * window arrives as _fromtime and _totime.
    	 */
    	public DataItem(String _id, String _clientid, String _deliveryid, String _name, String _street,
        		String _postcode, String _city,  String _tourid ,String _quantity, String _weigth, String _volume,
        		String _fromtime,String _totime,
        		String _info1, String _info2, String _info3, String _responsetime, String _readtime,
        		String _type, String _text,String _sequence, String _value, String _latitude, String _longitude,
        		String _checked, String _direction) {    		
        	
        	this.id = _id;
        	this.clientid = _clientid;
        	this.deliveryid = _deliveryid;
        	this.name = _name;
        	this.street = _street;
        	this.city = _city;
        	this.postcode = _postcode;
    		this.tourid = _tourid;
        	this.quantity = _quantity;
        	this.weigth = _weigth;
        	this.volume = _volume;
			this.timewindowfrom = _fromtime;
    		this.timewindowto = _totime;
        	this.info1 = _info1;
        	this.info2 = _info2;
        	this.info3 = _info3;
        	this.responsetime = _responsetime;
        	this.readtime = _readtime;
        	this.type = _type;
        	this.text = _text;
        	this.sequence = _sequence;
        	this.value = _value;
        	this.latitude = _latitude;
        	this.longitude = _longitude;
        	this.checked = _checked;
        	this.direction= _direction;
    	}
    }
