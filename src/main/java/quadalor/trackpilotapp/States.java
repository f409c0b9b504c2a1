/*
 * Maps the device registration states to fixed integers and keeps the current state in the private
 * "Preferences" store under the "DeviceValidState" key.
 */
package quadalor.trackpilotapp;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class States
{
	public enum DeviceValidStates
	{
		NotRegisterd(1),
		Registerd(2),
		AwaitingRegistration(3),
		Offline(4),
		WcfError(5),
		Invalid(6);
		
		private final int value;
		
		private DeviceValidStates(final int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return this.value;
		}

		/**
		 * Reverse lookup from the stored integer to a state. Any value outside 1–6 returns null.
		 */
		public static DeviceValidStates getValue(int val) {
			switch (val) {
				case 1:
					return NotRegisterd;
					
				case 2:
					return Registerd;
					
				case 3:
					return AwaitingRegistration;
					
				case 4:
					return Offline;
					
				case 5:
					return WcfError;
					
				case 6:
					return Invalid;
					
				default:
					return null;
			
			}

		}
	}
	
	public static DeviceValidStates getRegistrationState(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		
		// When nothing is stored yet, this falls back to NotRegisterd (1). An unknown stored
		// number makes the method return null.
		int deviceValidState = settings.getInt("DeviceValidState", DeviceValidStates.NotRegisterd.getValue());
		
		return DeviceValidStates.getValue(deviceValidState);
	}
	
	public static void setRegistrationState(DeviceValidStates state, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("DeviceValidState", state.getValue());
		// commit writes synchronously, so the new state is stored before this method returns.
		editor.commit();
	}
}
