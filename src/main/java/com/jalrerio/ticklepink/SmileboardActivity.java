/*
 * Shows a landscape menu of four buttons, each of which starts another activity and then finishes
 * this one, so the menu is not kept on the back stack. Three buttons open Smile with a "Mode"
 * string extra of "autoplay", "myself" or "readme"; the fourth opens info with no extra. The back
 * key asks for confirmation before exiting.
 */
package com.jalrerio.ticklepink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class SmileboardActivity extends Activity {
	Button auto;
	Button myself;
	Button readme;
	Button info;

	/**
	 * Only the back key is consumed here; any other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true skips the default back action, so the screen closes only if Yes is
			// chosen.
			new AlertDialog.Builder(SmileboardActivity.this)
					.setTitle("Tickle Pink Gang")
					.setMessage("Exit the application?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Finishing and then calling System.exit ends the whole
									// process, not just this screen; No has a null listener, which
									// just dismisses the dialog.
									SmileboardActivity.this
											.finish();
									System.exit(0);
								}
							}).setNegativeButton("No", null).show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.main);
       
        // These ids must exist in R.layout.main, or findViewById returns null and the listener
        // setup below throws.
        myself = (Button)findViewById(R.id.myself);
        auto = (Button)findViewById(R.id.auto);
        readme = (Button)findViewById(R.id.readme);
        info = (Button)findViewById(R.id.info);
        
        info.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent i = new Intent(SmileboardActivity.this, info.class);
        		startActivity(i);
        		SmileboardActivity.this.finish();
        	}
        });
        
        
        auto.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent i = new Intent(SmileboardActivity.this, Smile.class);
        		// The started activity reads this key, so the key and value strings must match
        		// what it expects.
        		i.putExtra("Mode", "autoplay");
        		startActivity(i);
        		SmileboardActivity.this.finish();
        	}
        });
        
        myself.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent i = new Intent(SmileboardActivity.this, Smile.class);
        		i.putExtra("Mode", "myself");
        		startActivity(i);
        		SmileboardActivity.this.finish();
        	}
        });  
        

        readme.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent i = new Intent(SmileboardActivity.this, Smile.class);
        		i.putExtra("Mode", "readme");
        		startActivity(i);
        		SmileboardActivity.this.finish();
        	}
        });    
    }
    
    /**
     * Both lifecycle overrides only delegate to the superclass.
     */
    @Override   
    protected void onPause() {         
       super.onPause();         
    }   
    @Override   
    protected void onResume() {         
       super.onResume();         
    }   
}
