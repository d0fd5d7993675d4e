/*
 * Shows a splash layout, then a background thread waits about a second, opens SmileboardActivity
 * and finishes the splash.
 */
package com.jalrerio.ticklepink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {
	Thread t1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splashxml);

            // Show the splash for a second, then open the main menu
            t1 = new Thread() { 
            	  @Override
            	  public void run() {
                try {
                        // wait needs this thread's own monitor, hence the block; an interrupt is
                        // swallowed and the menu opens early.
                        synchronized(this){
                                wait(1000);
                        }
                } catch(Exception e){}
                Intent in = new Intent();
                in.setClass(SplashScreen.this, SmileboardActivity.class);
                startActivity(in);

                finish();
               }};

         t1.start();
        }
}
