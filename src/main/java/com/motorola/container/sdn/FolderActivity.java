/*
 * Shows the children of the container's current location as a list or a grid. The location,
 * parent, layout, colour, wallpaper and tone come from the extras, or from the manager's own
 * settings at the root. GeneralActivity.onResume loads the container and then calls
 * setContentView. setContentView may instead run a lone top-level non-folder item straight away
 * and finish. Saved state holds the same keys the extras use, and onRestoreInstanceState keeps
 * that bundle in extras so the next draw reads it instead of the intent. A tone plays at most once
 * per instance, is stopped in onStop and released in onDestroy, and Back moves the manager to the
 * parent location.
 */
package com.motorola.container.sdn;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * This class represents the Folder Activity
 * 
 * {@link android.app.Activity}
 * 
 */
public class FolderActivity extends GeneralActivity {

	/**
	 * Parent location read from the extras. It is null at the root, which is the case that allows
	 * a single item to open directly, and it is the location set when Back is pressed.
	 */
	private String parent;
	/** Wallpaper path used, if defined. Otherwise, null. */
	private String wallpaper;
	/** Font colour of the shown entries: the folder's, or the manager's at the root. */
	private String color;

	/**
	 * Lets startPlayer play only once per instance, even though setContentView runs again on each
	 * resume and on each configuration change.
	 */
	private boolean hasSoundPlayed;

	/* Player for tone */
	private MediaPlayer player;

	/**
	 * Bundle the screen settings are read from. It is set by onRestoreInstanceState, or else
	 * filled from the intent extras on the first draw.
	 */
	private Bundle extras;
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys setContentView reads. No "tone" is saved, so a restored
        // instance plays nothing.
        outState.putString("location", cm.getLocation());
        outState.putString("parent", cm.getParent());
        outState.putString("layout", cm.getLayoutType());
        outState.putString("color", color);
        outState.putString("wallpaper", wallpaper);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
    	// Only keeps the bundle. The next setContentView, called from onResume, reads it.
    	this.extras = icicle;
    }    


	/* (non-Javadoc)
	 * @see com.motorola.container.sdn.GeneralActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		
		//Checks if the current location has children
		if (!cm.getCurrentLocation().isListChildEmpty()) {
			// Only the first child's type is checked. That is enough when a single element decides
			// whether to auto-open.
			boolean isFolder = cm.getCurrentLocation().getChild(0).getItemType().equals("folder");

			// A single non-folder item at the top level is opened directly
			if (cm.getElementsCount() == 1 && parent == null && !isFolder) {
				// With one element, no parent and a non-folder first child, item 0's action runs
				// and the activity finishes without drawing a view.
				cm.doAction(0);
				finish();
			} else {
				if (extras == null) {
					extras = getIntent().getExtras();
				}
				Drawable wallpaperImg = null;
				String location;
				String layout;
				// A bundle holding a location means a nested folder or restored state, and its
				// layout, colour, wallpaper and tone replace the manager's.
				if (extras != null && extras.getString("location") != null) {
					location = extras.getString("location");
					wallpaper = extras.getString("wallpaper");
					String tone = extras.getString("tone");
					parent = extras.getString("parent");
					layout = extras.getString("layout");
					color = extras.getString("color");
					// createFromPath returns null for a null or unreadable path, so the layout
					// keeps its own background.
					wallpaperImg = Drawable.createFromPath(wallpaper);
					if (tone != null) {
						startPlayer(tone);
					}
				} else {
					// Without a location the screen starts at the root and uses the manager's
					// layout, colour and tone.
					location = "root";
       				layout = cm.getLayoutType();
        			color = cm.getColor();
	        		if (cm.getTone() != null) {
	        			startPlayer(cm.getTone());
	        		}
				}
				cm = ContainerManager.getInstance(this);
				// The location is set before the adapters below are requested from the manager.
				cm.setLocation(location);

				// The same listener serves the list and the grid. An exception from an item's
				// action goes to showDialog, and dismissing that dialog finishes this activity.
				AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						try {
							cm.doAction(position);
						} catch (Exception e) {
							e.printStackTrace();
							showDialog(getResources().getText(R.string.error).toString(), e.toString() + ": " + e.getMessage());
						}
					}
				};

				// "list" and "grid" are matched ignoring case. Any other value, including null,
				// uses home_grid2, and both grid layouts ask the manager for a "grid" adapter.
				if ("list".equalsIgnoreCase(layout)) {
					setContentView(R.layout.home_list);
					ListView lista = (ListView) findViewById(R.id.lista);
					LinearLayout top_layout = (LinearLayout) findViewById(R.id.top_layout); 

					//Checks if the user defined a wallpaper
					if (wallpaperImg != null) {
						top_layout.setBackgroundDrawable(wallpaperImg);
					}

					lista.setOnItemClickListener(click);
					lista.setAdapter(cm.getImageAdapter("list", color));
				} else {
					if ("grid".equalsIgnoreCase(layout)) {
						setContentView(R.layout.home_grid);
					} else {
						setContentView(R.layout.home_grid2);
					}
					
					GridView gridview = (GridView) findViewById(R.id.gridview);	

					//Checks if the user defined a wallpaper
					if (wallpaperImg != null) {
						gridview.setBackgroundDrawable(wallpaperImg);
					}

					gridview.setOnItemClickListener(click);
					gridview.setAdapter(cm.getImageAdapter("grid", color));
				}
				
				//sets the title and the main icon of the title bar
				ImageView Img_title = (ImageView) findViewById(R.id.Img_title);
				Img_title.setImageURI(Uri.parse(cm.getMainIconBar()));
				TextView Text_title = (TextView) findViewById(R.id.Text_title);
				Text_title.setText(cm.getTitleBar());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole view for the new configuration. hasSoundPlayed stops the tone from
		// starting again.
		setContentView();
	}

	/**
	 * Plays the given tone once
	 * 
	 * @param tone
	 *            (String) URI of the tone
	 */
	private void startPlayer(String tone) {
		if (!hasSoundPlayed) {
			// Set before playback is tried, so a failed tone is not retried. Any Throwable,
			// including a null player returned by create, shows the sound-not-found dialog.
			hasSoundPlayed = true;
			try {
				player = MediaPlayer.create(this, Uri.parse(tone));
				player.start();
			} catch (Throwable e) {
                showDialog(getResources().getText(R.string.error).toString(), getResources().getText(R.string.sound_not_found_error).toString());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// player is null if no tone was started or if creation failed.
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Moves the manager to the parent before the default handling runs. At the root parent
			// is null.
			cm.setLocation(parent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
