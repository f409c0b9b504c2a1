/*
 * Lets the user edit the stored tracking settings. On start it opens the database, loads the
 * single Config object and fills the form from it, and it also shows the device IMEI. On save it
 * checks both intervals and the login fields, writes the values back into that same Config object,
 * and inserts or updates the row depending on whether one exists. It then closes the screen.
 */
package quadalor.trackpilotapp;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends Activity {

	public Button saveButton;
	/**
	 * These views are looked up once in onCreate, and the save listener reads them again when the
	 * button is clicked.
	 */
	public EditText intervalfield, messagefield,lognamefield,passwordfield;
	public CheckBox passwortschutz;
	/**
	 * The database is opened in onCreate and reused by the save listener. The config object is
	 * loaded once and changed in place on save.
	 */
	public DB db;
	public Config config;
	public SQLiteDatabase myDB = null;
	public TelephonyManager telephonyManager;
	public TextView imei;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsactivity);
		
		db = new DB(this);
		// The database must be opened before getConfig is called.
		db.open();
		config = db.getConfig();
		 
		intervalfield = (EditText)findViewById(R.id.intervalfield);
		messagefield = (EditText)findViewById(R.id.messageInterval);
		passwortschutz = (CheckBox)findViewById(R.id.checkBox1);
		lognamefield = (EditText)findViewById(R.id.editText1);
		passwordfield = (EditText)findViewById(R.id.editText2);
		imei = (TextView)findViewById(R.id.imei);	
		telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// password protection is stored as "ja" / "nein"
		passwortschutz.setChecked(false);
		System.out.println(config.plt_passwort);
		// Only "ja" ticks the box. "nein" and any other stored value leave it unchecked, because
		// of the reset on the line above.
		if(config.plt_passwort.equals("ja")){
			passwortschutz.setChecked(true);
		}
		if(config.plt_passwort.equals("nein")){
			passwortschutz.setChecked(false);
		}
		
		lognamefield.setText(config.Username);
		passwordfield.setText(config.Password);
		intervalfield.setText(config.Interval.toString());
		messagefield.setText(config.MessageInterval.toString());
		// getDeviceId is called on every start, and its result is shown after a fixed label.
		imei.setText("Ihre IMEI: "+telephonyManager.getDeviceId());
		
		saveButton = (Button)findViewById(R.id.button1);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty or non-numeric interval counts as 0 and fails the check below.
				int interval = 0, minterval = 0;
				try {
					// If the first parse fails, minterval stays 0 too. If only the second fails,
					// interval keeps its parsed value.
					interval = Integer.parseInt(intervalfield.getText().toString());
					minterval = Integer.parseInt(messagefield.getText().toString());
				} catch (NumberFormatException e) {
				}
				
				// Example: an input of 10 and 30 gives interval 10, which is below 15. A long
				// toast is shown, nothing is saved, and the screen stays open.
				if(interval < 15 || minterval < 15)
				{
					showInfoMessage("Ortungsintervall und Nachrichtenintervall d\u00fcrfen nicht k\u00fcrzer als 15 Sekunden sein.", 1);
					return;
				}
				
				// Both username and password must be non-empty before anything is saved.
				if(lognamefield.getText().toString().equals("") || passwordfield.getText().toString().equals("") || lognamefield.getText().toString() == null || passwordfield.getText().toString() == null){
					showInfoMessage("Bitte Benutzername und Passwort eingeben", 1);
					return;
				}
				
				// Config is changed only after every check has passed.
				config.Interval = interval;
				config.MessageInterval = minterval;
				config.Username = lognamefield.getText().toString();
				config.Password = passwordfield.getText().toString();
				if(passwortschutz.isChecked()){
					config.plt_passwort="ja";
				}else {
					config.plt_passwort="nein";
				}
				try {
					// An existing config row is updated; otherwise a new one is inserted.
					if(db.isConfigNull())
					{
						if(db.setConfig(config))
							showInfoMessage("Einstellungen gespeichert.", 0);
					}
					else
					{
						if(db.updateConfig(config))
							showInfoMessage("Einstellungen gespeichert.", 0);
					}
				}catch(Exception ex)
				{
					// A failed save is only reported; the screen still closes below.
					showInfoMessage("Einstellungen konnten nicht gespeichert werden.", 0);
				}
				
				// Runs on every path that gets past validation, including a failed save.
				finish();
			}
		});
	}
	
	/**
	 * A type of 1 gives a long toast; 0 or any other value gives a short one.
	 */
	public void showInfoMessage(String message, int type){
		int messageType = Toast.LENGTH_SHORT;
		if ( type == 0)
			messageType = Toast.LENGTH_SHORT;
		if ( type == 1)
			messageType = Toast.LENGTH_LONG;
		
		Toast.makeText(getApplicationContext(), message, messageType).show();
	}

}
