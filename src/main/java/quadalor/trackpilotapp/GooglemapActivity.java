/*
 * Plain class with an empty onCreate; isRouteDisplayed returns false.
 */
package quadalor.trackpilotapp;

import android.os.Bundle;

public class GooglemapActivity
{
    
    public void onCreate(Bundle savedInstanceState) {
    }
    
    protected boolean isRouteDisplayed() {
            return false;
    }

}
