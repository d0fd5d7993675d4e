/*
 * An Android activity, locked to landscape, that presents a story page by page from an XML
 * resource, with swipe navigation, narration audio for each page and word-by-word pink
 * highlighting of the page text. onCreate parses titles, descriptions, image names, word timings
 * and audio names into parallel lists indexed by point, then acts on the "Mode" intent extra: it
 * shows the first page and, in "readme" and "autoplay", schedules narration. Narration runs
 * startaudio or next/previous, then split, audio, handler and color, and color re-posts handler
 * after each word's timing gap. Flags such as pausevalue, prog, start and words are shared by the
 * buttons, the back dialog, the lifecycle callbacks and the delayed runnables. Instrument
 * TextViews play short sounds through one shared MediaPlayer.
 */
package com.jalrerio.ticklepink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The activity is its own listener for the page image animation started in animovenext and
 * animovepre.
 */
public class Smile extends Activity implements Animation.AnimationListener{

	// for gesture change
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * Lets onResume skip its resume logic on the first call after onCreate, when narration is
	 * already scheduled by startaudio.
	 */
	private boolean resumeHasRun = false;
	View.OnTouchListener gestureListener;

	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	/**
	 * Set true by a rightward swipe before previous(); setimages reads it to choose which
	 * neighbouring page supplies the background image.
	 */
	private boolean pre = false; 
	/**
	 * True while an instrument sound is playing; the next instrument touch releases that player
	 * before creating another.
	 */
	private boolean soundplaying = false;

	// "k" holds the index of the current animation frame
	int k = 0;
	RelativeLayout playhome,pausescreen,sound,bg;
	DisplayMetrics dm = new DisplayMetrics();
	public int j=0;
	/**
	 * Loop counter shared by both loops in split().
	 */
	public int i;
	/**
	 * Seconds to wait before the next word is highlighted; handler converts it to milliseconds,
	 * and it is 0 at page start so the first word is highlighted at once.
	 */
	float delay = 0;
	Handler wordhandler = new Handler();
	LinearLayout lay1,lay2;

	Animation anima1,anima2;

	Button play,pause,home;
	/**
	 * A fling counts as a page swipe only if it moves more than 120 px horizontally, no more than
	 * 250 px vertically, and faster than 200 px per second horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * touch counts taps that toggle the controls; prog is the index of the next word to highlight
	 * and start the character offset where the highlight ends; prog and start return to 0 on each
	 * page change.
	 */
	public int touch=0,prog=0,start=0;	
	/**
	 * Filled by split() for the current page, matched by index: word start times in seconds and
	 * the words of the description.
	 */
	public String[] wordtimes = null,words = null;
	/**
	 * Index of the current page in all five lists built from the XML.
	 */
	public int point=0;
	TextView text;
	public InputStream is;
	ImageView im;
	public MediaPlayer mp;

	TextView drum,drum1,doll,harm,plate,guitar,people;

	/**
	 * Parallel lists filled from the XML in onCreate, one entry per page in document order.
	 */
	ArrayList<String> slidesTitle,slidesDescription,mImageNames,mAudioNames,time; 
	AssetManager am;

	/**
	 * alertdisplay lets onResume dismiss the back-key dialog; back records that the back key
	 * itself paused narration, so choosing No resumes it.
	 */
	public boolean alertdisplay,back;
	/**
	 * Keeps the frame loop in startanimation running; setimages sets it true only for the page
	 * whose image is page8_0.png in narrated modes.
	 */
	public boolean animationvalue;
	AlertDialog alb;
	public MediaPlayer sounds;

	/**
	 * Read from the intent in onCreate; the code acts on "myself", "readme" and "autoplay".
	 */
	String Mode;

	RelativeLayout text1lay;
	public String splittime,splitext;

	/**
	 * True while the story is paused; it blocks instrument sounds, starting new narration in
	 * audio(), rescheduling word highlights and autoplay's page turn.
	 */
	boolean pausevalue;

	/*
	 * asks whether to go to the home page when the back button in the hardware is pressed
	 * "KEYCODE_BACK" is a constant in the KeyEvent class and its value is 4
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is handled here: narration is paused and a dialog asks before leaving,
		// and returning true keeps the default back action from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			alertdisplay = true;

			if(Mode.equals("autoplay") || Mode.equals("readme"))
			{
				try 
				{

					if(prog == 0)
					{
						// back is set only if the story wasn't already paused, so a pause made
						// with the pause button isn't undone by choosing No.
						if(pausevalue==false)
						{					
							back = true;
						}
						pausevalue =true;
						mp.pause();
					}

					else if(mp.isPlaying() || prog<=words.length)
					{
						if(pausevalue==false)
						{					
							back = true;
						}
						pausevalue =true;
						mp.pause();
					}					
				} 

				catch (Exception e) 
				{
					// Exceptions here, for example while mp or words are still null during a
					// page's startup delay, are swallowed so the dialog below still appears.
					e.toString();

				}
			}

			alb = new AlertDialog.Builder(Smile.this)

			.setTitle("Tickle Pink Gang")
			.setMessage("Do you want go to home page?")


			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,	int which) 
				{
					// Yes stops narration, clears the word position, opens SmileboardActivity and
					// finishes this activity.
					if(Mode.equals("autoplay") || Mode.equals("readme"))
					{						
						if (mp.isPlaying() == true) 
						{
							mp.stop();
							alertdisplay = false;						
						}
					}
					prog = 0;
					start=0;	

					Intent i = new Intent(Smile.this, SmileboardActivity.class);
					startActivity(i);
					finish();
				}

			})


			.setNegativeButton("No",
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					if(Mode.equals("autoplay") || Mode.equals("readme"))
					{		
						// No resumes only a pause the back key caused; audio restarts unless every
						// word was already highlighted, and color() continues highlighting from
						// prog.
						if(prog<=words.length && back)
						{
							if(prog!=words.length)
							{
								mp.start();
								alertdisplay=false;
							}
							if(pausevalue)
							{								
								pausevalue=false;
								back = false;
								color();
							}
						}
					}					
				}

			})

			.show();

		}
		else
		{				
			return super.onKeyDown(keyCode, event);

		}

		return true;
	}





	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Landscape is requested before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.start);

		drum=(TextView) findViewById(R.id.trum);

		drum1=(TextView) findViewById(R.id.trum1);

		doll=(TextView) findViewById(R.id.doll);

		harm=(TextView) findViewById(R.id.har);

		plate=(TextView) findViewById(R.id.plate);

		guitar=(TextView) findViewById(R.id.kidar);

		people=(TextView) findViewById(R.id.pe);

		sound = (RelativeLayout) findViewById(R.id.sound);
		
		// Mode is read before any listener or page setup compares against it.
		Mode = getIntent().getStringExtra("Mode");
		
		


		// Each instrument view plays its own raw sound: a sound still playing is released first,
		// nothing plays while paused, and returning false leaves the touch unconsumed.
		drum.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false)
				{
					sounds = MediaPlayer.create(Smile.this, R.raw.drums);
					sounds.start();
					soundplaying = true;
					// On completion the flag is cleared and the player freed, so the next touch
					// does not release it again.
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
					{

						@Override
						public void onCompletion(MediaPlayer mp)
						{

							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}



		});





		// Plays the same drum sound as drum, with the same release and pause rules.
		drum1.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{

				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false)
				{
					sounds = MediaPlayer.create(Smile.this, R.raw.drums);
					sounds.start();
					soundplaying = true;
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
					{

						@Override
						public void onCompletion(MediaPlayer mp)
						{
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}



		});

		// Same pattern as drum, with the guitar sound.
		guitar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false){
					sounds = MediaPlayer.create(Smile.this, R.raw.guitar);
					sounds.start();
					soundplaying = true;
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}


		});


		// Same pattern as drum, with the cymbal sound.
		plate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false)
				{
					sounds = MediaPlayer.create(Smile.this, R.raw.cymbal);
					sounds.start();
					soundplaying = true;
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}


		});

		// Same pattern as drum, with the piano sound.
		harm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false)
				{
					sounds = MediaPlayer.create(Smile.this, R.raw.piano);
					sounds.start();
					soundplaying = true;
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}


		});

		// Same pattern as drum, with the audience sound; setimages enables this view only on the
		// page8 page.
		people.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false)
				{
					sounds = MediaPlayer.create(Smile.this, R.raw.audience);
					sounds.start();
					soundplaying = true;

					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}


		});

		// Same pattern as drum, with the singing sound.
		doll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(soundplaying==true)
				{
					sounds.release();
				}
				if(pausevalue==false){
					sounds = MediaPlayer.create(Smile.this, R.raw.singing);
					sounds.start();
					soundplaying = true;
					sounds.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							soundplaying=false;
							sounds.release();
						}
					});
				}

				return false;
			}


		});



 
		// Narration starts unpaused; this is set before any mode branch schedules audio.
		pausevalue = false;

		lay1 = (LinearLayout) findViewById(R.id.lay1);

		lay2 = (LinearLayout) findViewById(R.id.lay2);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		playhome = (RelativeLayout) findViewById(R.id.playhome);

		pausescreen = (RelativeLayout) findViewById(R.id.alpas);

		bg = (RelativeLayout) findViewById(R.id.laybg);

		play = (Button) findViewById(R.id.play);

		home = (Button) findViewById(R.id.home);

		pause = (Button) findViewById(R.id.paus);

		text=(TextView) findViewById(R.id.text);

		im=(ImageView) findViewById(R.id.im1);

		// for gesture change

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				return gestureDetector.onTouchEvent(event);
			}
		};


		// for get the text and image name in the xml file

		slidesTitle = new ArrayList<String>();
		slidesDescription=new ArrayList<String>(); 
		mImageNames=new ArrayList<String> ();
		mAudioNames=new ArrayList<String> ();
		time = new ArrayList<String> ();

		// Each title, description, image, time and audio tag appends its text in document order,
		// so the nth entry of every list belongs to page n. A tag with no text right after it adds
		// nothing and shifts that list against the others.
		final XmlResourceParser myxml=getResources().getXml(R.xml.contents1);

		try {

			// XMLPullParser is used to fetch the data from XML and parse it with respect to specific format

			int eventType = myxml.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {

				}
				else if(eventType == XmlPullParser.START_TAG)
				{
					String nodename=myxml.getName();
					if(nodename.equalsIgnoreCase("id"))
					{
					}

					// Because of the && short-circuit, myxml.next() runs only when the name
					// matches, moving onto the text; the next() at the bottom of the loop then
					// steps past that text.
					if(nodename.equalsIgnoreCase("title") && myxml.next() == XmlPullParser.TEXT)
					{
						slidesTitle.add(myxml.getText());
					}					

					if(nodename.equalsIgnoreCase("description") && myxml.next() == XmlPullParser.TEXT)
					{						
						slidesDescription.add(myxml.getText());
					}

					if(nodename.equalsIgnoreCase("image") && myxml.next() == XmlPullParser.TEXT)
					{
						mImageNames.add(myxml.getText());
					}	
					
					if(nodename.equalsIgnoreCase("time") && myxml.next() == XmlPullParser.TEXT)
					{
						time.add(myxml.getText());
					}	

					if(nodename.equalsIgnoreCase("audio") && myxml.next() == XmlPullParser.TEXT)
					{
						mAudioNames.add(myxml.getText());
					}	

				}

				eventType = myxml.next();

			}
		} catch (Exception e) {
			// Parse errors are swallowed, keeping whatever pages were read before the error.
			e.getMessage();
		}


		try 
		{ 
			// "myself" shows the first page with no narration; "readme" and "autoplay" also start
			// narration one second later, and only autoplay turns pages by itself (see color).
			if(Mode.equals("myself"))
			{	
				setimages();
				animovenext();

			}
			else if(Mode.equals("readme"))
			{					
				setimages();					
				pausevalue = false;				
				animovenext();				
				startaudio();				
			}	
			else if(Mode.equals("autoplay"))
			{					
				setimages();					
				pausevalue = false;				
				animovenext();				
				startaudio();				
			}
		}
		catch (Exception e)
		{

			System.out.println(e.toString());

		}


		// If words remain on the page, play restarts the audio and continues highlighting from
		// prog; otherwise it reloads the page and replays its narration from the start.
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				playhome.setVisibility(View.VISIBLE);

				pause.setVisibility(View.VISIBLE);

				home.setVisibility(View.INVISIBLE);

				play.setVisibility(View.INVISIBLE);

				viewFlipper.setEnabled(true);

				pausescreen.setVisibility(View.INVISIBLE);


				pausevalue = false;

				if (Mode.equals("autoplay") || Mode.equals("readme")) 
				{	


					if (prog < words.length) {

						mp.start();
						color();
					} else {

						setimages();
						startaudio();
					}


				}

			}
		});

		// Disabling viewFlipper blocks swipes, because onFling checks isEnabled; the home and play
		// controls are shown over the pause screen.
		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pausevalue = true;
				viewFlipper.setEnabled(false);
				playhome.setVisibility(View.VISIBLE);
				home.setVisibility(View.VISIBLE);
				pausescreen.setVisibility(View.VISIBLE);

				play.setVisibility(View.VISIBLE);
				pause.setVisibility(View.INVISIBLE);

				if (Mode.equals("autoplay") || Mode.equals("readme")) 
				{					

					if (mp.isPlaying()) 
					{
						mp.pause();
					}
				}
			}
		});

		// Stops narration, resets the word position and returns to SmileboardActivity.
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if (Mode.equals("autoplay") || Mode.equals("readme")) 
				{					

					if (mp.isPlaying()) 
					{
						mp.stop();
					}
				}

				finish();
				pausevalue = false;
				Intent i = new Intent(Smile.this, SmileboardActivity.class);
				startActivity(i);
				prog = 0;
				start = 0;
			}
		});




		// In narrated modes taps alternate: the first shows the control bar with pause, the second
		// hides it. Returning false leaves the event unconsumed.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!Mode.equals("myself")) 
				{
					touch++;
					if (touch == 2) {

						playhome.setVisibility(View.INVISIBLE);

						pause.setVisibility(View.INVISIBLE);

						touch = 0;

					} else if (touch == 1) {

						playhome.setVisibility(View.VISIBLE);

						home.setVisibility(View.INVISIBLE);

						play.setVisibility(View.INVISIBLE);

						pause.setVisibility(View.VISIBLE);
					}
				}

				return false;
			}
		});


	}



	/**
	 * Swipes reach MyGestureDetector through the activity's own touch handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Turns horizontal flings into page changes.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// Example: a fling from (500, 300) to (300, 320) moves 200 px left and 20 px down,
				// so if fast enough it goes to the next page.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe .. Next Slide

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					// viewFlipper's enabled state acts as a lock: it is cleared here and set again
					// by setimages one second after the page loads, so one swipe turns one page
					// and no swipe works while paused.
					if (viewFlipper.isEnabled()) {
						viewFlipper.setEnabled(false);

						if (prog > 0 && prog < words.length)
						{
							pre = false;
							next();
							animovenext();							
						} else 
						{
							pre = false;
							next();
							animovenext();						
						}

					}

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);

					if (viewFlipper.isEnabled()) {
						viewFlipper.setEnabled(false);						
						// pre must be set before previous() so that setimages picks the backward
						// image pair.
						pre = true;
						previous();
						animovepre();
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
			return false;
		}

	}



	// this is to set the image in the flipper view
	public void setimages()
	{	
		// Loads the page at point from assets: the page image goes on im. Going forward, the
		// previous page's image becomes the background bg, and page 0 uses startbg; going
		// backward, the following page's image does.
		am = getResources().getAssets();

		try{

			sound.setVisibility(View.INVISIBLE);
			people.setEnabled(false);
			animationvalue=false;
			
			// On the page8 page in narrated modes, the sound panel appears, the people view is
			// enabled and the frame loop starts.
			if (mImageNames.get(point).equals("page8_0.png") && (Mode.equals("autoplay") || Mode.equals("readme"))) 
			{
				sound.setVisibility(View.VISIBLE);
				people.setEnabled(true);
				animationvalue=true;
				startanimation();
			} 
			
			if(pre)  
			{

				if (point != 0) {

					is = am
							.open(mImageNames.get(point + 1));
					BitmapDrawable bd1 = new BitmapDrawable(is);
					bg.setBackgroundDrawable(bd1);

					is = am.open(mImageNames.get(point));
					BitmapDrawable bd = new BitmapDrawable(is);
					im.setBackgroundDrawable(bd);
				} else {


					is = am
							.open(mImageNames.get(point + 1));
					BitmapDrawable bd1 = new BitmapDrawable(is);
					bg.setBackgroundDrawable(bd1);
					is = am.open(mImageNames.get(point));
					BitmapDrawable bd = new BitmapDrawable(is);
					im.setBackgroundDrawable(bd);

				}

			}

			else{
				// Going forward, only points 1 to 16 load images; at 17 or more neither image
				// changes.
				if (point != 0 && point < 17) {

					is = am.open(mImageNames.get(point));
					BitmapDrawable bd = new BitmapDrawable(is);
					im.setBackgroundDrawable(bd);

					is = am
							.open(mImageNames.get(point - 1));
					BitmapDrawable bd1 = new BitmapDrawable(is);
					bg.setBackgroundDrawable(bd1);

				} else if (point == 0) {

					is = am.open(mImageNames.get(point));
					BitmapDrawable bd2 = new BitmapDrawable(is);
					im.setBackgroundDrawable(bd2);

					bg.setBackgroundResource(R.drawable.startbg);

				} 
			}

			text.setText("");

			// A description of "." marks a page without text, which stays hidden; other text
			// appears 250 ms after loading.
			if(point<mImageNames.size())
			{	

				if(slidesDescription.get(point).equals("."))
				{
					text.setText(slidesDescription.get(point));
					text.setVisibility(View.INVISIBLE);
				}
				else
				{
					text.setText(slidesDescription.get(point));

					Handler h1= new Handler();

					h1.postDelayed(new Runnable() {				// show the text after a short delay


						@Override
						public void run() {
							text.setVisibility(View.VISIBLE);

						}
					}, 250);		

				}

			}


			// Releases, one second after every page load, the swipe lock taken in onFling.
			Handler h = new Handler();
			h.postDelayed(new Runnable() 
			{				// enable swiping again after a delay

				@Override
				public void run() 
				{

					viewFlipper.setEnabled(true);

				}
			}, 1000);
		}catch(Exception e)
		{
			e.getMessage();
		}

	}



	public void audio() 
	{
		try 
		{
						
			// A fresh player is created for the current page's audio asset; openFd works only for
			// assets stored uncompressed, and the offset and length locate the asset within the
			// package.
			mp = new MediaPlayer();

			AssetFileDescriptor dr = getAssets().openFd(mAudioNames.get(point));

			mp.setDataSource(dr.getFileDescriptor(), dr.getStartOffset(), dr.getLength());

			dr.close();

			mp.prepare();	

			// While paused the player is prepared but not started; play or onResume starts it
			// later.
			if(pausevalue==false)
			{
				mp.start();	  					
			}					

		} catch (IOException e) 
		{
			e.printStackTrace();

		}

	}


	/*NEXT*/

	public void next()
	{				
		text.setVisibility(View.INVISIBLE);
		// Going past the last page leaves for SmileboardActivity instead of loading a page.
		point++; 		
		if(point<mImageNames.size())
		{
			setimages();
			// Clears the previous page's word state so that play and onResume don't resume old
			// words.
			wordtimes = null;
			words = null;	
			delay = 0;
			prog = 0;
			start = 0;	


			if(Mode.equals("autoplay") || Mode.equals("readme"))
			{	


				// Stops and frees the old page's player before audio() creates the next one.
				if(mp.isPlaying() == true || mp!= null)
				{
					mp.stop();
					mp.release();
				}

				Handler h1= new Handler();

				// The one-second wait matches the swipe lock, so narration starts once the page
				// has settled.
				h1.postDelayed(new Runnable() {				// start the audio of the new page after a delay


					@Override
					public void run() {

						split();
						audio();
						handler();
					}
				}, 1000);		

			}

		}
		else
		{

			finish();
			prog = 0;
			start = 0;
			bg.setBackgroundResource(R.drawable.pageend);
			Intent i = new Intent(Smile.this, SmileboardActivity.class);
			startActivity(i);
		}
		pause.setVisibility(View.INVISIBLE);

	}	

	/*PREVIOUS*/

	public void previous()
	{
		pause.setVisibility(View.INVISIBLE);

		// Swiping back from the first page leaves the story; pausevalue is set so that pending
		// callbacks which check it stop.
		if(point == 0 )
		{
			bg.setBackgroundResource(R.drawable.page1);
			pausevalue =true;
			prog = 0;
			start = 0;
			Intent i = new Intent(Smile.this, SmileboardActivity.class);
			startActivity(i);
			finish();
		}	

		else
		{			
			point--;

			setimages();
			wordtimes = null;
			words = null;	
			start = 0;
			prog = 0;
			delay = 0;

			if(Mode.equals("autoplay") || Mode.equals("readme"))
			{
				if(mp.isPlaying() == true || mp!= null)
				{
					mp.stop();
					mp.release();
				}
				Handler h= new Handler();

				h.postDelayed(new Runnable() {				// start the audio of the new page after a delay


					@Override
					public void run() {

						split();
						audio();
						handler();
					}
				}, 1000);		

			}

		}	

	}

		// splits the word timings and the words of the current page
		public void split()
		{		
			splittime = time.get(point);
			StringTokenizer st = new StringTokenizer(splittime);
			wordtimes = new String[st.countTokens()];
			for (i = 0; st.hasMoreTokens(); i++)
			{
				wordtimes[i] = st.nextToken();
			}	
			
			splitext = slidesDescription.get(point);
			StringTokenizer str = new StringTokenizer(splitext);
			words = new String[str.countTokens()];
			for (i = 0; str.hasMoreTokens(); i++)
			{
				words[i] = str.nextToken();			
			}
		}
		
		


	public void startaudio()
	{	
		// The word position is reset at once, while split, audio and highlighting wait one second.
		prog = 0;
		start=0;
		Handler h= new Handler();

		h.postDelayed(new Runnable() {				// start the audio of the page after a delay


			@Override
			public void run() {

				split();
				delay=0;
				audio();		
				handler();
			}
		}, 1000);
	}

	// waits for the duration of the previous word, then highlights the next one
	public void handler()
	{	

		try
		{
			wordhandler.removeCallbacksAndMessages(null);	// only one word waits at a time
			wordhandler.postDelayed(new Runnable() {


				@Override
				public void run() {

					try {
						// This is the gap between the next two start times. Example: at prog 1
						// with times 0, 0.5, 1.2 it is 0.7, so the word after is highlighted 700
						// ms later. For the last word the index runs past the end, the exception
						// is swallowed and the previous delay is kept.
						delay = Float.parseFloat(wordtimes[prog+1]) - Float.parseFloat(wordtimes[prog]);
					} catch (Exception e) {
						e.getMessage();
					}
					color(); 	

				}
			}, (long)(delay*1000));
		}
		catch(Exception e)
		{
			e.getMessage();
		}

	}


	public void animovenext()
	{
		// The image and the text get separate animations; the listener is attached only to the
		// image animation.
		anima1 = AnimationUtils.loadAnimation(this, R.anim.animnext);
		anima2 = AnimationUtils.loadAnimation(this, R.anim.anima);

		anima1.setAnimationListener(this);

		im.startAnimation(anima1);

		text.startAnimation(anima2);

	}



	@Override
	public void onAnimationEnd(Animation animation) {
		Toast.makeText(getApplicationContext(), "my animation stopd", Toast.LENGTH_LONG);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		Toast.makeText(getApplicationContext(), "my animation repeat", Toast.LENGTH_SHORT);

	}

	@Override
	public void onAnimationStart(Animation animation) {
		Toast.makeText(getApplicationContext(), "my animation started", Toast.LENGTH_LONG);

	}


	public void animovepre()
	{
		anima1 = AnimationUtils.loadAnimation(this, R.anim.animprevious);
		anima2 = AnimationUtils.loadAnimation(this, R.anim.anima);

		anima1.setAnimationListener(this);

		im.startAnimation(anima1);		

		text.startAnimation(anima2);

	}

	public void onAnimationEnd1(Animation animation) {

		Toast.makeText(getApplicationContext(), "my animation stopd", Toast.LENGTH_LONG);

	}

	public void onAnimationRepeat1(Animation animation) {


		Toast.makeText(getApplicationContext(), "my animation repeat", Toast.LENGTH_SHORT);

	}


	public void onAnimationStart1(Animation animation) {
		Toast.makeText(getApplicationContext(), "my animation started", Toast.LENGTH_LONG);

	}


		private void handleranimation()
		{

			// The next frame is scheduled 600 ms ahead; the loop goes on only while animationvalue
			// is true, so a page change that clears it stops the loop at the next tick.
			Handler h= new Handler();
			h.postDelayed(new Runnable() 
			{				// show the next frame after a delay

				@Override
				public void run() 
				{
					if(k <=3 && animationvalue)
					{		
						startanimation();
					}	
				}
			}, 600);	

			
		}

	
	/*
	 *  it will change the image in the frame by cycling through the page8 frames...
	 * 
	 */
	public void startanimation()
	{


		// Shows frames 0, 1, 2, 3 and back to 0, one per call; with the 600 ms step one full cycle
		// takes 2.4 s.
		if(k == 0)
		{	
			im.setBackgroundResource(R.drawable.page8_0);
			k++;

		}

		else if(k == 1)
		{
			im.setBackgroundResource(R.drawable.page8_1);
			k++;

		}
		else if(k == 2)
		{
			im.setBackgroundResource(R.drawable.page8_2);
			k++;

		}
		else if(k == 3)
		{
			im.setBackgroundResource(R.drawable.page8_3);
			k = 0;


		}
				
		handleranimation();

	}

	// highlights the text up to and including the current word
	public void color()

	{

		try 
		{

			if (prog < words.length) {
				start = start + words[prog].length();
				// append switches the TextView's text to an editable buffer, which lets the
				// Spannable cast on the next line succeed.
				text.append("");
				Spannable sText = (Spannable) text.getText();
				sText.setSpan(
						new ForegroundColorSpan(Color.rgb(255, 105, 180)), 0,
						start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				prog++;
				start++;

				// While paused the chain stops here; play, the back dialog's No or onResume call
				// color() again to continue from prog.
				if(pausevalue==false){
					handler();
				}
			}
			else
			{

				// When every word is highlighted, only autoplay moves on, 800 ms later and only if
				// not paused by then.
				if(Mode.equals("autoplay"))
				{

					Handler h1= new Handler();

					h1.postDelayed(new Runnable() {				// move to the next page after a delay


						@Override
						public void run() {
							if(pausevalue==false){
								next();
								animovenext();
							}
						}
					}, 800);

				}
			}

		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	protected void onPause() {

		// The activity pausing also pauses narration and sets pausevalue, so highlighting and
		// autoplay stop at their next check.
		if ((Mode.equals("autoplay") || Mode.equals("readme")) && mp!= null) 
		{
			try 
			{
				mp.pause();		// released between a page turn and the new page's narration
			} 
			catch (Exception e) 
			{
				e.toString();
			}
			pausevalue = true;
		}

		super.onPause();
	}



	@Override
	protected void onResume() {
		super.onResume();

		// The first resume follows onCreate, where narration is already scheduled, so nothing is
		// restarted.
		if (!resumeHasRun)
		{
			resumeHasRun = true;
			return;
		}
		else
		{
			pausevalue = false;
			// A back-key dialog still open from before the pause is closed.
			if(alertdisplay ==true)
			{
				alb.dismiss();
				alertdisplay = false;
			}
			if((Mode.equals("autoplay") || Mode.equals("readme")) && words != null)	// else the page's narration is still to start
			{

				// Narration resumes only if words remain and swiping isn't locked, as it is after
				// the pause button; a page whose words were all highlighted moves to the next page
				// instead.
				if(prog!=words.length && viewFlipper.isEnabled())
				{
					mp.start();
					Handler h1 = new Handler();
					h1.postDelayed(new Runnable() {
						@Override
						public void run() {
							color();
						}
					}, 500);
				}
				else if(prog==words.length)
				{
					next();
				}
			}
		}
	}


}
