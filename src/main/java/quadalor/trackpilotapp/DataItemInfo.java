/*
 * Shows the details of one order, customer or message record and lets the user page through all
 * records of that type, delete the current one or start navigation to its coordinates. onCreate
 * takes the record id and type from the intent extras, loads the matching list from the database
 * held by Globals and finds the record's position. The list, the current record and the 1-based
 * counter are shared state: paging and deleting update all three together, then write
 * "position/total" into an edit text and refill the views. The methods taking a View have the
 * signature Android uses for layout click handlers.
 */
package quadalor.trackpilotapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class DataItemInfo extends Activity {
	
    /**
     * Every list load and the delete go through the database object held by this shared singleton.
     */
    Globals GLOBALS = Globals.getInstance();  	  

    public DataItem dataItem;
    
    private ArrayList<DataItem> dataItems;
    
    /**
     * 1-based position of dataItem in dataItems, so every list read uses counter - 1; position 1
     * is index 0.
     */
    int counter;
    EditText counterTextView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_item_info);
        
        Bundle extras = getIntent().getExtras();
        
        String objectId = extras.getString("DataItem");
        String type = extras.getString("DataItemType");

        // Only ORDER, CUSTOMER and MESSAGE load a list; any other type leaves dataItems null.
        if(type.equals("ORDER")){
        	dataItems = GLOBALS.getDB().getAllOrderDataItems();
        } else if(type.equals("CUSTOMER")){
        	dataItems = GLOBALS.getDB().getAllCustomerDataItems();
        } else if(type.equals("MESSAGE")){
        	dataItems = GLOBALS.getDB().getAllMessageDataItems();
        }

        // Find the position of the selected item
        counter = 0;
        // counter is raised before the comparison, so it ends as the 1-based position of the
        // match; a match at index 2 gives counter 3. With no match, counter equals the list size
        // and dataItem stays null.
        for (DataItem item : dataItems){
        	counter = counter + 1;
        	if(item.id.equals(objectId)){
        		this.dataItem = item;
        		break;
        	}
        }
        
        counterTextView = (EditText) findViewById(R.id.editText1);
        // Shows position and total, e.g. "3/10".
        counterTextView.setText((String.valueOf(counter)) + "/" + String.valueOf(dataItems.size()));
                
        showDataItemInfos(dataItem);    
	}

	protected void onResume(){
	    super.onResume();
	}
	
	public void onBackPressed() {

		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.data_item_info, menu);
		return true;
	}
	
	public void lMethod(View view) {
				
		// Stops at the first record; going from counter 3 to 2 reads index 1.
		if(counter > 1){
			counter = counter - 1;
			this.dataItem = dataItems.get(counter-1);
	        counterTextView.setText((String.valueOf(counter)) + "/" + String.valueOf(dataItems.size()));
	        showDataItemInfos(dataItem);
		}
	}

	public void rMethod(View view) {

		// Advances only while counter is below the size: with 10 records, counter 9 becomes 10 and
		// reads index 9, while counter 10 does nothing.
		if(counter <= dataItems.size() - 1){
			counter = counter + 1;
			this.dataItem = dataItems.get(counter-1);
	        counterTextView.setText((String.valueOf(counter)) + "/" + String.valueOf(dataItems.size()));
	        showDataItemInfos(dataItem);
	     }
	}

	public void navigate(View view) {

		try {
			// The stored latitude and longitude strings go into the query unchanged as "lat,lon",
			// with mode=c appended.
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("google.navigation:q=" + dataItem.latitude+","+dataItem.longitude+"&mode=c"));
			startActivity(intent);

		} catch (Exception e){
			// No navigation app installed
		}
	}
	
	public void delete(View view) {
		
		// Deletion runs only from the positive button; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Soll dieser Auftrag wirklich gelöscht werden?")
			       .setPositiveButton("Ja, löschen", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			               // Remove the item from Database
			        	   GLOBALS.getDB().removeDataItem(dataItem);
			        	   
			        	   // The list is reloaded from the items of the type this screen was opened for.
			        	   String type = getIntent().getExtras().getString("DataItemType");
			        	   // Reloads the whole list from the database instead of removing the
			        	   // element locally; any type other than CUSTOMER or MESSAGE falls back
			        	   // to orders here, unlike onCreate.
			        	   dataItems = type.equals("CUSTOMER") ? GLOBALS.getDB().getAllCustomerDataItems()
			        			   : type.equals("MESSAGE") ? GLOBALS.getDB().getAllMessageDataItems() : GLOBALS.getDB().getAllOrderDataItems();
			        	   
			        	   // After a deletion the view jumps back to the first record rather than
			        	   // a neighbour; an empty list closes the screen.
			        	   if(dataItems.size() >= 1){
			        		   counter = 1;
			        		   dataItem = dataItems.get(counter - 1);
			        	        counterTextView.setText((String.valueOf(counter)) + "/" + String.valueOf(dataItems.size()));
			        	        showDataItemInfos(dataItem);
			        		   
			        	   } else {
			        		   finish();
			        	   }			            	   
			           }
			       })
			       .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               // User cancelled the dialog

			           }
			       });
			builder.show();
	}

	public void closeItemInfo(View view) {
		finish();
	}	


	/**
	 * Show Order Details
	 */
	public void showDataItemInfos(DataItem dataItem){
		
		// Looks up each view by id on every call and overwrites every shown field, so paging
		// reuses the same views.
		TextView InfoName = (TextView) this.findViewById(R.id.InfoName);
		InfoName.setText(dataItem.name);

		TextView InfoStreet = (TextView) this.findViewById(R.id.InfoStreet);
		InfoStreet.setText(dataItem.street);

		TextView InfoPostcode = (TextView) this.findViewById(R.id.InfoPostcode);
		InfoPostcode.setText(dataItem.postcode);

		TextView InfoCity = (TextView) this.findViewById(R.id.InfoCity);
		InfoCity.setText(dataItem.city);
		
		TextView InfoClientId = (TextView) this.findViewById(R.id.InfoClientId);
		InfoClientId.setText(dataItem.clientid);
		
		TextView InfoSequence = (TextView) this.findViewById(R.id.InfoSequence);
		InfoSequence.setText(dataItem.sequence);
		
		TextView InfoDeliveryId = (TextView) this.findViewById(R.id.InfoDeliveryId);
		InfoDeliveryId.setText(dataItem.deliveryid);
		
		TextView InfoTourId = (TextView) this.findViewById(R.id.InfoTourId);
		InfoTourId.setText(dataItem.tourid);
		
		TextView InfoTimewindowFrom = (TextView) this.findViewById(R.id.InfoTimewindowFrom);
		// Shows the second space-separated token, e.g. "A B" displays "B"; a non-empty value must
		// therefore contain a space.
		if(dataItem.timewindowfrom.length() > 0){
			InfoTimewindowFrom.setText(dataItem.timewindowfrom.split(" ")[1]);			
		} else {
			InfoTimewindowFrom.setText("");
		}

		TextView InfoTimewindowTo = (TextView) this.findViewById(R.id.InfoTimewindowTo);
		if(dataItem.timewindowto.length() > 0){
			InfoTimewindowTo.setText(dataItem.timewindowto.split(" ")[1]);
		} else {
			InfoTimewindowTo.setText("");
		}

		TextView InfoQuantity = (TextView) this.findViewById(R.id.InfoQuantity);
		InfoQuantity.setText(dataItem.quantity);

		TextView InfoWeigth = (TextView) this.findViewById(R.id.InfoWeigth);
		InfoWeigth.setText(dataItem.weigth);

		TextView InfoVolume = (TextView) this.findViewById(R.id.InfoVolume);
		InfoVolume.setText(dataItem.volume);

		TextView InfoInfo1 = (TextView) this.findViewById(R.id.InfoInfo1);
		InfoInfo1.setText(dataItem.info1);

		TextView InfoInfo2 = (TextView) this.findViewById(R.id.InfoInfo2);
		InfoInfo2.setText(dataItem.info2);

		TextView InfoInfo3 = (TextView) this.findViewById(R.id.InfoInfo3);
		InfoInfo3.setText(dataItem.info3);
		
		TextView InfoRequest = (TextView) this.findViewById(R.id.InfoRequestTime);
		InfoRequest.setText(dataItem.responsetime);
		
		TextView InfoResponse = (TextView) this.findViewById(R.id.InfoResponseTime);
		InfoResponse.setText(dataItem.readtime);
	}	
	
}
