/*
 * Shows a driver's orders, customers and messages from the local database in one list, with a
 * spinner choosing which of the three categories is loaded. onCreate opens the database through
 * Globals and checks that a username and password are stored. It then starts a repeating timer
 * whose runnable moves the spinner to whichever category Globals flags as new, and a spinner
 * change reloads the list through showDataItemList. Tapping a row opens a type-specific options
 * dialog and, for unread rows, marks them read and acknowledges them to the server. Every server
 * call runs in GetServerDataClass, which reads the command string plus state left in activity
 * fields: ackArray and DriverMessage as they are when the task is created, the selected status or
 * message index when it runs.
 */
package quadalor.trackpilotapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Messages extends Activity implements AdapterView.OnItemSelectedListener {
	Globals                GLOBALS = Globals.getInstance();
	private static Logger  logger = new Logger();
	/**
	 * Holds the most recent status, canned message or acknowledgement task; the status and canned
	 * message senders cancel it before replacing it. Written messages each run in a task of their
	 * own, which no later send cancels.
	 */
	public GetServerDataClass asyncServerDataClass; 
	public Handler uiHandlerMessaging  = new Handler();        
	public Handler uiHandlerDriverStatus  = new Handler();
	/**
	 * Rows currently shown; the adapter reads this field directly, so replacing the reference and
	 * then installing a new adapter is how the list refreshes.
	 */
	private ArrayList<DataItem> dataItems;
	private MyItemAdapter myAdapter;
	UITimer timer;
	/**
	 * Ids to acknowledge; filled on the UI thread and taken by each task when it is created, so it
	 * must hold the ids before that task is created.
	 */
	ArrayList<String> ackArray = new ArrayList<String>();
	MediaPlayer mp;
	private SoundPool sounds;
	private int sExplosion;
	/**
	 * Index of the last choice in the status dialog; set to 0 whenever the dialog opens, which
	 * matches its pre-checked first entry, and is sent as a decimal string, e.g. index 2 becomes "2".
	 */
	int selectedDriverStatus = 0;
	/**
	 * Index into getAllDriverMessages used by the SETMESSAGE branch, which re-reads that list in
	 * the background and picks the entry at this position; set to 0 whenever the dialog opens.
	 */
	int selectedDriverMessage = 0;
	/**
	 * Free text last entered in a compose dialog; the WRITEMESSAGE branch sends what this held
	 * when its task was created.
	 */
	String DriverMessage = "";

	
	/**
	 * showDataItemList calls clear() on dataItems, so this has to run before the first reload.
	 */
	public void initDatensaetze() {    	
		// Liste nur anlegen, wenn sie noch nicht existiert
		if (dataItems == null) {
			dataItems = new ArrayList<DataItem>();
		}
	}
	
	/**
	 * Maps l to a Toast duration: 1 gives long, while 0 and every other value give short.
	 */
	public void showInfoMessage(String text, int l) {
		int length = Toast.LENGTH_SHORT;
		if (l==0) { length = Toast.LENGTH_SHORT; };
		if (l==1) { length = Toast.LENGTH_LONG; };
		
		Toast.makeText(getApplicationContext(), text, length).show();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		
		// The database helper is created and its onCreate is run against the opened database
		// before any read such as getConfig.
		GLOBALS.setDB(new DB(this));
		GLOBALS.setMyDB(this.openOrCreateDatabase("trackpilotapp", MODE_PRIVATE, null));     
		GLOBALS.getDB().onCreate(GLOBALS.myDB);
		GLOBALS.getDB().open();
		
		Config config = GLOBALS.getDB().getConfig();

		// Both username and password must be non-empty; otherwise the list, timer and spinner are
		// never set up and the settings screen opens instead.
		if (config.Username.equals("")==false && config.Password.equals("")==false) {		
			initDatensaetze();
			
			ListView l = (ListView) findViewById(R.id.listView1);

			myAdapter = new MyItemAdapter();
			l.setAdapter(myAdapter);
			l.setOnItemClickListener(myAdapter);

			GLOBALS.setUser(new User(config.Username, config.Password));
			GLOBALS.setTManager( (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

			System.out.println("Messages: onCreate timer start");		
			// The timer repeatedly runs CheckNewMessages on uiHandlerMessaging with the value
			// 2000, so the spinner can jump to a category flagged in Globals while the screen is
			// open.
			timer=new UITimer( uiHandlerMessaging , CheckNewMessages, 2000);
			timer.start();
			
			Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			spinner.setOnItemSelectedListener(this);

			if (GLOBALS == null) {
				GLOBALS = Globals.getInstance();
			}
		
			// Same priority as CheckNewMessages: a new customer wins over a new order, which wins
			// over a new message, and only the flag that picked the category is cleared.
			if (GLOBALS.getNewCustomer()==true) {
				spinner.setSelection(1);
				GLOBALS.setNewCustomer(false);
			} else 
				if (GLOBALS.getNewOrder()==true) {
					spinner.setSelection(0);
					GLOBALS.setNewOrder(false);
				} else
					if (GLOBALS.getNewMessage()==true) {
						spinner.setSelection(2);
						GLOBALS.setNewMessage(false);
					}					
		} else {
			// FLAG_ACTIVITY_NEW_TASK is added before starting the settings screen; this activity
			// stays open behind it.
			Intent setting = new Intent(this, SettingsActivity.class);   
			setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(setting);
			showInfoMessage("Bitte Benutzername und Passwort eingeben", 1);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.layout.messageoptions, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	        case R.id.trash:
	        	// Deletion waits for confirmation and then removes every entry of the category the
	        	// spinner shows at the moment the button is pressed, not when the menu was opened.
	        	AlertDialog.Builder       builder = new AlertDialog.Builder(this);
	     		builder.setMessage("Sollen alle angezeigten Einträge wirklich gelöscht werden?")
	   	       	.setPositiveButton("Ja, löschen", new DialogInterface.OnClickListener() {
	       	           public void onClick(DialogInterface dialog, int id) {
	           			   Spinner spinner = (Spinner) findViewById(R.id.spinner1);
	           			   if (spinner.getSelectedItemPosition()==0) {
	           				   GLOBALS.getDB().deleteAllOrders();
	           			   } else if (spinner.getSelectedItemPosition()==1) {
	           				   GLOBALS.getDB().deleteAllCustomers();
	           			   } else if (spinner.getSelectedItemPosition()==2) {
	           				   GLOBALS.getDB().deleteAllMessages();
	           			   }
		   	               // Reloads the now empty category so the list no longer shows the
		   	               // deleted rows.
		   	               showDataItemList();
	       	           	}
	       	       })
	   	           .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		             }
	           	});

    		builder.show();	            
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onBackPressed() {
		// Finishing first removes this screen from the back stack before the start screen is
		// launched, so pressing back there does not return here.
		finish(); 
		Intent home = new Intent(this, StartActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(home);
	}

	public void setNewDriverStatus(View view) {
		// Dialog labels come from the stored driver status list in the order returned, so the
		// dialog index equals the list position.
		ArrayList<DataItem> driverStatus = GLOBALS.getDB().getAllDriverStatus();
		String items[] = new String[driverStatus.size()];
		int idx = 0;
		System.out.println("DriverStatus-Size:"+driverStatus.size());
		
		for (DataItem item : driverStatus){
			System.out.println("Text:"+item.text);
			items[idx] = item.text;
			idx++;
		}

		selectedDriverStatus = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Fahrerstatus");
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
            	// Only stores the choice; nothing is sent until Senden is pressed.
            	selectedDriverStatus = which;
            }
		}
		    ).setCancelable(false)
		   .setPositiveButton("Senden", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
						// A still running earlier request is cancelled with interruption before
						// the status is sent.
						if (asyncServerDataClass != null) { 
			        		asyncServerDataClass.cancel(true);
			        	}
					 	asyncServerDataClass = new GetServerDataClass(); 
					 	asyncServerDataClass.execute("SETSTATUS");
				   }
		   })
	   	   .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	   		   public void onClick(DialogInterface dialog, int which) {
        	   }
	   		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void setNewDriverMessage(View view) {
		// Labels are taken from getAllDriverMessages; the chosen index is later resolved against a
		// fresh read of the same list in the background.
		ArrayList<DataItem> driverMessages = GLOBALS.getDB().getAllDriverMessages();
		String items[] = new String[driverMessages.size()];
		int idx = 0;
		System.out.println("DriverMessage-Size:"+driverMessages.size());
		
		
		for (DataItem item : driverMessages){
			System.out.println("Text:"+item.text);
			items[idx] = item.text;
			idx++;
		}


		selectedDriverMessage = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Kurznachrichten");
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
            	selectedDriverMessage = which;
            }
		}
		    ).setCancelable(false)
		   .setPositiveButton("Senden", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
					if (asyncServerDataClass != null) { 
		        		asyncServerDataClass.cancel(true);
		        	}
				 	asyncServerDataClass = new GetServerDataClass(); 
				 	asyncServerDataClass.execute("SETMESSAGE");
		   }
		   })
	   	   .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	   		   public void onClick(DialogInterface dialog, int which) {
        	   }
	   		   });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void writeNewMessage(View view) {
		// Composes a free-text message that is stored locally as an outgoing MESSAGE row and also
		// sent to the server.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Neue Nachricht schreiben");

		
		final EditText input = new EditText(this);
		input.setLines(3);
		input.setGravity(Gravity.TOP);
		alert.setView(input);

		alert.setPositiveButton("Senden", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored in the field because the background task reads DriverMessage rather than
				// taking the text as a parameter.
				DriverMessage = input.getText().toString();

				 // Read and response time both get the current time in the device's default
				 // date-time format; bindView shows responsetime above the text.
				 String dateString = DateFormat.getDateTimeInstance().format(new Date());

				 DataItem i = new DataItem();
				 
				 // checked "1" makes the own message render with the checked background; direction
				 // "0" selects the oicon image in bindView.
				 i.checked = "1";
				 i.city = "";
				 i.clientid = "";
				 i.deliveryid = "";
				 i.info1 = "";
				 i.info2 = "";
				 i.info3 = "";
				 i.latitude = "";
				 i.longitude = "";
				 i.name = "";
				 i.postcode = "";
				 i.quantity = "";
				 i.readtime = dateString;
				 i.responsetime = dateString; 
				 i.sequence = "";
				 i.street = "";
				 i.timewindowfrom = "";
				 i.timewindowto = "";
				 i.tourid = "";
				 i.value = "";
				 i.volume = "";
				 i.weigth = "";
				 i.direction = "0";
				 // A random UUID serves as the local row id.
				 i.id = UUID.randomUUID().toString();  
				 i.text = DriverMessage;
				 i.type = "MESSAGE"; 

				 // The row is saved before the send starts, so it appears in the reload below
				 // regardless of the request outcome.
				 GLOBALS.getDB().setDataItem(i);
				 
				 // A task of its own, so that no later send cancels this message.
				 new GetServerDataClass().execute("WRITEMESSAGE");
					
				 showDataItemList();
			}
		});

		alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Same flow as writeNewMessage, used as the reply action from a message row; it additionally
	 * marks the message being answered as checked.
	 */
	public void writeNewMessageFromMenu(final DataItem dataItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Neue Nachricht schreiben");

		
		final EditText input = new EditText(this);
		input.setLines(3);
		input.setGravity(Gravity.TOP);
		alert.setView(input);

		alert.setPositiveButton("Senden", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DriverMessage = input.getText().toString();

				// "ausgecheckt"
				dataItem.checked = "1";
				// Persists the checked flag on the answered row before the new outgoing row is
				// stored, so the reload shows both.
				GLOBALS.getDB().updateDataItem(dataItem);
					

				 String dateString = DateFormat.getDateTimeInstance().format(new Date());

				 DataItem i = new DataItem();
				 
				 i.checked = "1";
				 i.city = "";
				 i.clientid = "";
				 i.deliveryid = "";
				 i.info1 = "";
				 i.info2 = "";
				 i.info3 = "";
				 i.latitude = "";
				 i.longitude = "";
				 i.name = "";
				 i.postcode = "";
				 i.quantity = "";
				 i.readtime = dateString;
				 i.responsetime = dateString; 
				 i.sequence = "";
				 i.street = "";
				 i.timewindowfrom = "";
				 i.timewindowto = "";
				 i.tourid = "";
				 i.value = "";
				 i.volume = "";
				 i.weigth = "";
				 i.direction = "0";
				 i.id = UUID.randomUUID().toString();  
				 i.text = DriverMessage;
				 i.type = "MESSAGE"; 

				 GLOBALS.getDB().setDataItem(i);
				 
				 // A task of its own, so that no later send cancels this message.
				 new GetServerDataClass().execute("WRITEMESSAGE");
					
				 showDataItemList();
			}
		});

		alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The spinner is disabled while a reload runs and re-enabled at the end of
		// showDataItemList; selection events arriving while it is disabled are dropped.
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		if (spinner.isEnabled()) {
			spinner.setEnabled(false);
			showDataItemList();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Rebuilds the list for the spinner's category: position 0 loads orders, 1 customers and 2
	 * messages.
	 */
	public void showDataItemList() {
		 Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		 // Clears the current list object first, so if no branch below matches, the list shows
		 // empty.
		 dataItems.clear();
		
		 if (spinner.getSelectedItemPosition()==0) {
			 dataItems = GLOBALS.getDB().getAllOrderDataItems();
			 System.out.println("dataItems (order):" + dataItems.size());
		 } else if (spinner.getSelectedItemPosition()==1) {
			 dataItems = GLOBALS.getDB().getAllCustomerDataItems();
			 System.out.println("dataItems (customer):" + dataItems.size());
		 } else if (spinner.getSelectedItemPosition()==2) {
			 dataItems = GLOBALS.getDB().getAllMessageDataItems();
			 System.out.println("dataItems (message):" + dataItems.size());
		 }
		 
		 ListView l = (ListView) findViewById(R.id.listView1);

		 // A fresh adapter is installed each time instead of notifying the old one, since
		 // dataItems may now refer to a different list object.
		 myAdapter = new MyItemAdapter();
		 l.setAdapter(myAdapter);
		 l.setOnItemClickListener(myAdapter);

		 // Re-enables selection handling in onItemSelected.
		 spinner.setEnabled(true);
		 if (dataItems.size()==0) {
			 ( (BaseAdapter) l.getAdapter()).notifyDataSetChanged();
		 }
   }
	
	/**
	 * Loads the items of every category and swaps in a new adapter only when the result is
	 * non-null and non-empty, leaving the current rows otherwise.
	 */
	private Runnable GetDBDataItems = new Runnable()
    {
        @Override
        public void run()
        {
        	 dataItems = GLOBALS.getDB().getAllDataItems();

        	 if (dataItems != null) {
        		 if (dataItems.size()>0) {
        			 	ListView l = (ListView) findViewById(R.id.listView1);

					    myAdapter = new MyItemAdapter();
					    l.setAdapter(myAdapter);
					    l.setOnItemClickListener(myAdapter);
        		}
			}
        }
    };

    /**
     * Timer body: moves the spinner to the category flagged as new in Globals and clears that
     * flag; the spinner listener then reloads the list when selection handling is enabled.
     */
    private Runnable CheckNewMessages = new Runnable()
    {
        @Override
        public void run()
        {
			Spinner spinner = (Spinner) findViewById(R.id.spinner1);

			if (GLOBALS == null) {
				GLOBALS = Globals.getInstance();
			}
			
			// Only one flag is handled per tick, so with several set, the customer flag is handled
			// now and the others on later ticks.
			// The list is reloaded here too, since moving the spinner to the category it already
			// shows fires no selection event.
			if (GLOBALS.getNewCustomer()==true) {
				spinner.setSelection(1);
				GLOBALS.setNewCustomer(false);
				showDataItemList();
			} else 
				if (GLOBALS.getNewOrder()==true) {
					spinner.setSelection(0);
					GLOBALS.setNewOrder(false);
					showDataItemList();
				} else
					if (GLOBALS.getNewMessage()==true) {
						spinner.setSelection(2);
						GLOBALS.setNewMessage(false);
						showDataItemList();
					}
						
        }
    };


	/**
	 * Adapter over the activity's dataItems list that also acts as the row click listener; it
	 * keeps no copy, so getCount and getItem always reflect the field's current list.
	 */
	class MyItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {		
			/**
			 * Index picked in the row options dialog; its meaning depends on the row type, as
			 * mapped in onItemClick.
			 */
			private int selectedOption = 0;

			public MyItemAdapter() {
			}

			@Override
			public int getCount() {
				return dataItems.size();
			}

			@Override
			public DataItem getItem(int position) {
				return dataItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row ids are positions, so they change whenever the list is reloaded.
				return position;
			}
			
			private final LayoutInflater mInflater = 
						(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is ignored, so bindView
				// never sees a row that kept a colour from an earlier item.
				final LinearLayout itemView =
						(LinearLayout) mInflater.inflate(R.layout.listviewitem, parent, false);

				bindView(itemView, position);
				return itemView;
			}
			
			/**
			 * Fills the row text by type and shows at most one direction icon: MESSAGE rows show
			 * iicon when direction is "1" and oicon when it is "0", while ORDER and other types
			 * hide both.
			 */
			private void bindView(final LinearLayout view, int position) {
				DataItem datensatz = getItem(position);

				view.setId((int) getItemId(position));

				TextView datumTextView = (TextView) view.findViewById(R.id.NameAdresse);

				ImageView iicon = (ImageView) view.findViewById(R.id.imageView2);
				ImageView oicon = (ImageView) view.findViewById(R.id.imageView1);

				if (datensatz.type.equals("MESSAGE")) {
					String responseTime = "";
			
					if (datensatz.responsetime.equals("")==false) {
						// E.g. responsetime R and text T give "R:" on one line and T on the next.
						responseTime = datensatz.responsetime + ":" + "\n";
					}
					
					datumTextView.setText(responseTime + datensatz.text);
					if (datensatz.direction.equals("1")) {
						iicon.setVisibility(View.VISIBLE);
						oicon.setVisibility(View.GONE);
					} else if (datensatz.direction.equals("0")) { 
						iicon.setVisibility(View.GONE);
						oicon.setVisibility(View.VISIBLE);
					}
				} else if (datensatz.type.equals("ORDER")) {
					String toTime = "";

					if (datensatz.timewindowto.equals("")==false) {
						// Keeps only the part after the first space, e.g. "D 14:30" gives "14:30";
						// a non-empty value must therefore contain a space.
						toTime = datensatz.timewindowto.split(" ")[1];
					}
					
					// Orders without name, street and city fall back to the plain text; otherwise
					// the line shows sequence, name, street, postcode and city, then the target
					// time on a second line.
					if (datensatz.name.equals("")==true && datensatz.street.equals("")==true && datensatz.city.equals("")==true) {
						datumTextView.setText(datensatz.text);
					} else {
						datumTextView.setText(datensatz.sequence + ". " +datensatz.name + ", " + datensatz.street + " " + datensatz.postcode + " " + datensatz.city+ "\n" +"Soll-Zeit: " + toTime);
					}
					iicon.setVisibility(View.GONE);
					oicon.setVisibility(View.GONE);
				} else {
					System.out.println("else");
					datumTextView.setText(datensatz.text);
					iicon.setVisibility(View.GONE);
					oicon.setVisibility(View.GONE);
				}

				// Hintergrundfarbe ändern für Einträge, die ausgecheckt sind
				System.out.println("checked");
				// Only checked rows get the fixed background colour and black text; unchecked rows
				// keep the layout defaults because rows are never reused.
				if (datensatz.checked.equals("1") == true) {
					datumTextView.setBackgroundColor(Color.parseColor("#339933"));
					datumTextView.setTextColor(ColorStateList.valueOf(Color.BLACK));
					iicon.setBackgroundColor(Color.parseColor("#339933"));
					oicon.setBackgroundColor(Color.parseColor("#339933"));
				}
			}

			@Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The tapped row is captured as final so the dialog callbacks still use it after a
				// reload replaces dataItems.
				final DataItem gewaehlterDatensatz = dataItems.get(position);
				
				 String items[] = null ;
				 AlertDialog.Builder builder;

					// Options per type: MESSAGE has reply and delete, ORDER has navigate, info and
					// delete, and CUSTOMER has navigate and delete, so the same index means
					// different actions.
					if (gewaehlterDatensatz.type.equals("MESSAGE")==true){
						 items = new String[] {"Antworten", "Löschen"};
					} else if (gewaehlterDatensatz.type.equals("ORDER")==true) {
						 items = new String[]{"Navigieren", "Infos", "Löschen"};
					} else if (gewaehlterDatensatz.type.equals("CUSTOMER")==true) {
						 items = new String[]{"Navigieren", "Löschen"};
					}

					selectedOption = 0;
					builder = new AlertDialog.Builder(Messages.this);
					builder.setTitle("Optionen");
					builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectedOption = which;
			            }
					}
						    ).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			      			   public void onClick(DialogInterface dialog, int which) {
	           					   // Index 0 is navigate for ORDER and CUSTOMER and reply for
	           					   // MESSAGE.
	           					   if (selectedOption==0) {
	           						   if (gewaehlterDatensatz.type.equals("MESSAGE")==false) {
	           							   NavigateTo(gewaehlterDatensatz);
	           						   } else {
	           							   writeNewMessageFromMenu(gewaehlterDatensatz);	           							   
	           						   }
	           					   } else if (selectedOption==1) {
	           							 // Index 1 opens the info screen for ORDER and deletes for
	           							 // MESSAGE and CUSTOMER; the list is reloaded only when
	           							 // removeDataItem reports success.
	           							 if (gewaehlterDatensatz.type.equals("CUSTOMER")==false) {
	           							   	   if(gewaehlterDatensatz.type.equals("ORDER")==true) {
												   // The info screen gets the row id and type as extras
												   // rather than the object itself.
												   Intent infos =  new Intent(Messages.this, DataItemInfo.class);
												   infos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
												   infos.putExtra("DataItem", gewaehlterDatensatz.id);
												   infos.putExtra("DataItemType", gewaehlterDatensatz.type);
												   startActivity(infos);	           							   
	           								} else {
		           							   if(gewaehlterDatensatz.type.equals("MESSAGE")==true) {
		      	           							   if (GLOBALS.getDB().removeDataItem(gewaehlterDatensatz)) { 
		      	           								 // Aktualisiert Liste
		      	           								 showDataItemList(); 
		      	           							   }
		      	           						   }
	           								}
	           							 }  else {
	              	           			      if (GLOBALS.getDB().removeDataItem(gewaehlterDatensatz)) { 
	              	           				     // Aktualisiert Liste
	              	           				     showDataItemList(); 
	              	           			      } 
	           							 }
	           					   } else if (selectedOption==2) {
	          	           				   // Index 2 exists only in the ORDER option list, where
	          	           				   // it deletes.
	          	           				   if (GLOBALS.getDB().removeDataItem(gewaehlterDatensatz)) { 
		              	           				// Aktualisiert Liste
		                 	           			showDataItemList(); 
					          	           	} 
	           					   }
			      			   }
					    }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
					       	   public void onClick(DialogInterface dialog, int which) {
					       	   }
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					
					
					// Runs right after the dialog opens, whatever option is later chosen: an
					// unread row ("0") is marked "1", saved, and its id alone is acknowledged to
					// the server.
					if (gewaehlterDatensatz.checked.equals("0")) {
						gewaehlterDatensatz.checked = "1"; 
						GLOBALS.getDB().updateDataItem(gewaehlterDatensatz);
						
						// A new list holds this single id, so the ACK task sends nothing left over
						// from earlier taps, and a task created earlier keeps its own list.
						ackArray = new ArrayList<String>();
						ackArray.add(gewaehlterDatensatz.id);
						 	
						// Unlike the status and canned message senders, this does not cancel a running
						// task first.
						asyncServerDataClass = new GetServerDataClass(); 
						asyncServerDataClass.execute("ACK");
										
						showDataItemList();		
					}
		    }
		}

	/**
	 * Runs one server call per execute, chosen by the first parameter: ACK, WRITEMESSAGE,
	 * SETSTATUS or SETMESSAGE. Unknown commands do nothing, and every call returns the same
	 * string, which nothing reads.
	 */
	protected class GetServerDataClass extends AsyncTask<String, Void, String> {
		private final ArrayList<String> ackIds = ackArray;
		private final String driverMessage = DriverMessage;

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			if (params[0].equals("ACK") == true) {
				// An empty id list skips the server call.
				if (ackIds.size() > 0) {
					// Bestaetigen, dass der geänderte Status dem Server mitgeteilt wird
					JSONManager.AckDataItems(GLOBALS.getUser(), ackIds);
				}
			} else if (params[0].equals("WRITEMESSAGE") == true) {
				// Sends the user, the device id from the TelephonyManager stored in onCreate, and
				// the text that DriverMessage held when this task was created.
				JSONManager.WriteDriverMessage(GLOBALS.getUser(), GLOBALS.getTManager().getDeviceId(), driverMessage);
			} else if (params[0].equals("SETSTATUS") == true) {
				JSONManager.SetDriverStatus(GLOBALS.getUser(), GLOBALS.getTManager().getDeviceId(), String.valueOf(selectedDriverStatus));
			} else if (params[0].equals("SETMESSAGE") == true) {
				ArrayList<DataItem> driverMessages = GLOBALS.getDB().getAllDriverMessages();
				// Resolves the chosen index against a fresh read of the stored driver messages;
				// nothing is sent when that list has no entry at this position, e.g. none stored.
				if (selectedDriverMessage < driverMessages.size()) {
					JSONManager.SetDriverMessage(GLOBALS.getUser(), GLOBALS.getTManager().getDeviceId(), driverMessages.get(selectedDriverMessage).text);
				}
			}
			
			return "Executed";
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen's timer would go on moving its spinner and clearing the flags.
		if (timer != null) {
			timer.stop();
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
		// myAdapter exists only when onCreate found stored credentials, hence the null check.
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}
    
	/**
	 * Starts navigation to the row's latitude and longitude through a google.navigation intent;
	 * any exception, such as no app handling the intent, is ignored so the screen stays open.
	 */
	public void NavigateTo(DataItem dataItem) {
        try
        {
            // Navigation mit der Google Maps App
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + dataItem.latitude + "," + dataItem.longitude + "&mode=c"));
            startActivity(intent);
        }
        catch( Exception e)
        {
        	
        }
    }

	/**
	 * ArrayAdapter whose item id is the string's index in the list given to the constructor, with
	 * ids reported as stable.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				// For duplicate strings the later index overwrites the earlier one, so all
				// duplicates share the last index.
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public long getItemId(int position) {
			String item = getItem(position);
			return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
}
