/*
 * Hosts the face game screen: it loads the layout, hands its buttons, text fields, galleries and
 * ad view to the FaceGameView through public fields, and sends menu and lifecycle events to the
 * view's game thread. The static instance is set at the start of onCreate so that
 * instance.getView() returns the game view, which then becomes the click listener for the widgets;
 * onDestroy clears it. onResume resets the view and starts the thread, and onPause pauses it. Two
 * galleries move face drawables between an available list and a selected list that both galleries'
 * adapters share. A picture picked in another activity reaches the thread through
 * onActivityResult.
 */
package com.blogspot.sytero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.util.ArrayList;

public class FaceGame extends Activity implements AdListener {
    public static final int MENU_EASY = Menu.FIRST;
    public static final int MENU_HARD = Menu.FIRST + 1;
    public static final int MENU_NORMAL = Menu.FIRST + 2;
    public static final int MENU_PAUSE = Menu.FIRST + 3;
    public static final int MENU_RESUME = Menu.FIRST + 4;
    public static final int MENU_START = Menu.FIRST + 5;
    public static final int MENU_STOP = Menu.FIRST + 6;
	/**
	 * Set in onCreate before any widget listener is attached and cleared in onDestroy, so it is
	 * null outside the activity's lifetime.
	 */
	public static FaceGame instance = null;
    private Bundle savedInstanceState;
    /** A handle to the thread that's actually running the animation. */
    private FaceGameView.FaceGameThread mFaceGameThread;
    /**
     * Looked up from the inflated layout in onCreate; mFaceGameThread comes from this view, so
     * every method that uses either one depends on onCreate having run.
     */
    private FaceGameView mFaceGameView;
    private final String TAG = "FaceGame";
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_START, 0, R.string.menu_start);
		menu.add(0, MENU_STOP, 0, R.string.menu_stop);
        menu.add(0, MENU_PAUSE, 0, R.string.menu_pause);
        menu.add(0, MENU_RESUME, 0, R.string.menu_resume);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs at every opening, the first included, after onCreateOptionsMenu.
		if (mFaceGameThread.getMode() == FaceGameView.FaceGameThread.STATE_RUNNING) {
            // Pause the game while the menu is shown.
            mFaceGameThread.pause();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids not matched below leave this false, so the selection is reported as not handled
		// and super is not called.
		boolean menu_event = false;
		switch (item.getItemId()) {
		case MENU_EASY: 
		case MENU_HARD: 
		case MENU_NORMAL: 
	        Log.d(TAG, "setting difficulty");
			// The menu id itself is passed, so the thread tells the difficulty apart by the
			// MENU_EASY, MENU_HARD and MENU_NORMAL values.
			mFaceGameThread.setDifficulty(item.getItemId());
			menu_event = true;
			break;
		case MENU_PAUSE:
			mFaceGameThread.pause();
			menu_event = true;
			break;
		case MENU_RESUME:
	        // The thread is unpaused before doStart, so the paused level goes on.
			mFaceGameThread.unpause();
			mFaceGameThread.doStart();
			menu_event = true;
			break;
		case MENU_START:
			mFaceGameThread.doStart();
			menu_event = true;
			break;
		case MENU_STOP:
			// Stopping is shown as a lose state with the message "Stopped", not as a separate
			// state.
			mFaceGameThread.setState(FaceGameView.FaceGameThread.STATE_LOSE, "Stopped");
			menu_event = true;
			break;
		}
		return menu_event;
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate");
        // tell system to use the layout defined in our XML file
        instance = this;
        this.savedInstanceState = savedInstanceState;
        // Must come before setContentView, because Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.facegame_layout);

        // get handles to the FaceGameView from XML, and its thread
        mFaceGameView = (FaceGameView) findViewById(R.id.facegame);
        // The thread belongs to the view, so it can only be fetched after setContentView has
        // inflated the view.
        mFaceGameThread = mFaceGameView.getThread();

        mFaceGameView.mainView = findViewById(R.id.main);
        
        // give the FaceGameView a handle to the TextView used for messages
        TextView text_view = (TextView) findViewById(R.id.text);
        
        //
        // Give the ad a listener and hand it to the view along with the text view
        //
        AdView ad_view = (AdView) findViewById(R.id.ad);
        ad_view.setAdListener(new SimpleAdListener());
        mFaceGameView.setTextView(text_view, ad_view);

        // view handles
        mFaceGameView.buttonSelectPic = (Button)findViewById(R.id.button_select_pic);
        // instance was assigned above, so instance.getView() returns mFaceGameView, and the game
        // view handles clicks for every button here and for the name field.
        mFaceGameView.buttonSelectPic.setOnClickListener(instance.getView());
        mFaceGameView.buttonSelectFamous = (Button)findViewById(R.id.button_select_famous);
        mFaceGameView.buttonSelectFamous.setOnClickListener(instance.getView());
        mFaceGameView.buttonPlay = (Button)findViewById(R.id.button_play);
        mFaceGameView.buttonPlay.setOnClickListener(instance.getView());
        mFaceGameView.buttonPlayAgain = (Button)findViewById(R.id.button_play_again);
        mFaceGameView.buttonPlayAgain.setOnClickListener(instance.getView());
        mFaceGameView.buttonNextLevel = (Button)findViewById(R.id.button_next_level);
        mFaceGameView.buttonNextLevel.setOnClickListener(instance.getView());
        mFaceGameView.buttonShare = (Button)findViewById(R.id.button_share);
        mFaceGameView.buttonShare.setOnClickListener(instance.getView());
        mFaceGameView.buttonFacebookShare = (Button)findViewById(R.id.button_facebook_share);
        mFaceGameView.buttonFacebookShare.setOnClickListener(instance.getView());
        mFaceGameView.userName = (EditText)findViewById(R.id.user_name);
        mFaceGameView.userName.setOnClickListener(instance.getView());
        mFaceGameView.userName.setTextColor(Color.GREEN);
        
        // Enter on key-down clears focus, hides the soft keyboard and consumes the event; every
        // other key returns false so the EditText still gets normal typing.
        mFaceGameView.userName.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // hide the soft keyboard
		          v.clearFocus();
		          InputMethodManager imm = (InputMethodManager)getSystemService(
		        	      Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		          return true;
		        }
		        return false;
			}});
        mFaceGameView.buttonDoneEnteringName = (Button)findViewById(R.id.button_done_entering_name);
        mFaceGameView.buttonDoneEnteringName.setOnClickListener(instance.getView());
        mFaceGameView.buttonViewHighScores = (Button)findViewById(R.id.button_view_highscores);
        mFaceGameView.buttonViewHighScores.setOnClickListener(instance.getView());
        
        // getScore(0) is read only to decide whether the last default face is unlocked.
        Highscore highscore = new Highscore(this);
        // gallery view
        final ArrayList<Long> faces = new ArrayList<Long>();
        final ArrayList<Long> selectedFaces = new ArrayList<Long>();
        // Drawable ids are int values widened to long here; ImageAdapter.getView turns them back
        // with intValue.
        long[] defFaces = {R.drawable.pirate, R.drawable.robot, R.drawable.vampire, R.drawable.vulcan, R.drawable.yoda};
        // the last face stays locked until the first high score reaches 50000
        if (highscore.getScore(0) < 50000)
        	defFaces[defFaces.length-1] = R.drawable.yoda_locked;
        // The ids are copied into an ArrayList because the gallery listeners below remove and
        // append entries.
        for (long face : defFaces)
        {
        	faces.add(face);
        } 
        mFaceGameView.gallery1 = (Gallery) findViewById(R.id.gallery1);
        mFaceGameView.gallery1.setAdapter(new ImageAdapter(this, faces));
        mFaceGameView.gallery1.setVisibility(View.INVISIBLE);
        mFaceGameView.gallery2 = (Gallery) findViewById(R.id.gallery2);
        // selectedFaces starts empty, so gallery2 shows nothing until a face is picked from
        // gallery1.
        mFaceGameView.gallery2.setAdapter(new ImageAdapter(this, selectedFaces));
        mFaceGameView.gallery2.setVisibility(View.INVISIBLE);
        mFaceGameView.galleryText1 = (TextView) findViewById(R.id.text_gal1);
        mFaceGameView.galleryText2 = (TextView) findViewById(R.id.text_gal2);

        final FaceGame game = this;
        // Moves the clicked face to the end of selectedFaces, then gives both galleries new
        // adapters over the same two lists. For example, with faces [pirate, robot, vampire],
        // clicking position 1 leaves [pirate, vampire], adds robot to the end of selectedFaces,
        // selects pirate in gallery1 and selects robot, the last item, in gallery2.
        mFaceGameView.gallery1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	// The Long is unboxed here, so the values are compared; the locked face can never
            	// move into the selected list.
            	if (faces.get(position) != R.drawable.yoda_locked)
            	{
	                selectedFaces.add(faces.remove(position));
	                ImageAdapter imgAd1 = new ImageAdapter(game, faces);
	                ImageAdapter imgAd2 = new ImageAdapter(game, selectedFaces);
	                mFaceGameView.gallery1.setAdapter(imgAd1);
	                mFaceGameView.gallery2.setAdapter(imgAd2);
	                // Selection moves to the item before the removed one; at position 0 the
	                // gallery's default selection is kept.
	                if (position > 0)
	                	mFaceGameView.gallery1.setSelection(position-1);
	                if (imgAd2.getCount() > 0)
	                	mFaceGameView.gallery2.setSelection(imgAd2.getCount()-1);
            	}
            }
        });
        mFaceGameView.gallery2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The mirror of the gallery1 listener: the clicked face goes back to the end of
                // faces and is selected there, so returned faces do not keep their old order.
                faces.add(selectedFaces.remove(position));
                ImageAdapter imgAd1 = new ImageAdapter(game, faces);
                ImageAdapter imgAd2 = new ImageAdapter(game, selectedFaces);
                mFaceGameView.gallery1.setAdapter(imgAd1);
                mFaceGameView.gallery2.setAdapter(imgAd2);
                if (imgAd1.getCount() > 0)
                	mFaceGameView.gallery1.setSelection(imgAd1.getCount()-1);
                if (position > 0)
                	mFaceGameView.gallery2.setSelection(position-1);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause game when Activity pauses
        mFaceGameView.getThread().pause();
        Log.d(TAG, "onPause");
        Log.d(TAG, "state " + mFaceGameThread.getMode());
    }
    
    protected void onStop() {
    	super.onStop();
        Log.d(TAG, "onStop");
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy");
    	instance = null;
    }
    
    protected void onRestart() {
    	super.onRestart();
    	Log.d(TAG, "onRestart");
        Log.d(TAG, "state " + mFaceGameThread.getMode());
        // onRestart only follows onStop, so the view is initialised again before onStart and
        // onResume run.
        mFaceGameView.initView(this.getView().getContext());
    }
    
    @Override	
    protected void onStart() {
    	super.onStart();
    	Log.d(TAG, "onStart");
        Log.d(TAG, "state " + mFaceGameThread.getMode());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        Log.d(TAG, "state " + mFaceGameThread.getMode());
        Log.d(TAG, "vis:" + mFaceGameView.getVisibility());
        // Runs on every resume, including after the image picker returns, which Android does after
        // onActivityResult; a picture passed to addPicture there is therefore added before this
        // reset and the doStart below.
        mFaceGameView.reset();
        // The ad settings are applied again on each resume, before the thread is started.
        AdManager.setTestDevices( new String[] {
                "emulator",                          // Android emulator
                "TEST_DEVICE_ID",
                } );
        AdManager.setPublisherId("YOUR_PUBLISHER_ID");
        mFaceGameThread.doStart();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Log.w(this.getClass().getName(), "onSaveInstanceState");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.d(TAG, "onActivityResult");
        Log.d(TAG, "state " + mFaceGameThread.getMode());
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 0 is the only result acted on, and only a RESULT_OK result has its data
    	// read.
    	if (requestCode == 0 && resultCode == RESULT_OK) {
    	    Uri selectedImage = data.getData();
    	    mFaceGameThread.addPicture(selectedImage);
        }
    	// The famous-picture button is made visible again for any result, including a cancelled
    	// pick.
    	mFaceGameView.buttonSelectFamous.setVisibility(View.VISIBLE);
    }
    
    public FaceGameView getView()
    {
    	return mFaceGameView;
    }
    
    public class ImageAdapter extends BaseAdapter {
        /**
         * Never assigned, so it stays 0.
         */
        int mGalleryItemBackground;
        private Context mContext;
        private ArrayList<Long> mImageIds;
        
        /**
         * Keeps a reference to the caller's list, not a copy, so the gallery listeners' changes to
         * faces and selectedFaces are what each new adapter shows.
         */
        public ImageAdapter(Context c, ArrayList<Long> faces) {
            mContext = c;
            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
            attr.recycle();
            mImageIds = faces;
        }
        
        public int getCount() {
            return mImageIds.size();
        }
        
        public Object getItem(int position) {
            return mImageIds.get(position);
        }
        
        /**
         * The position doubles as the item id, so ids shift when entries are removed.
         */
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call builds a new ImageView.
            ImageView i = new ImageView(mContext);
            if (position < mImageIds.size())
            {
            	i.setImageResource(mImageIds.get(position).intValue());
            }
            else
            {
            	// A position past the end shows the last entry, which requires the list to hold at
            	// least one entry.
            	i.setImageResource(mImageIds.get(mImageIds.size()-1).intValue());
            }
            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Every gallery cell is 91 by 91 pixels, and CENTER_INSIDE scales each face down to
            // fit it.
            i.setLayoutParams(new Gallery.LayoutParams(91, 91));
            return i;
        }
    }

	/**
	 * Each ad callback in this class only writes a debug log line.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Log.d(TAG, "onFailedToReceiveAd");
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		Log.d(TAG, "onFailedToReceiveRefreshedAd");
	}

	@Override
	public void onReceiveAd(AdView adView) {
		Log.d(TAG, "onReceiveAd");
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
		Log.d(TAG, "onReceiveRefreshedAd");
	}
}
