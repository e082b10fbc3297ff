/*
 * Base for the container screens. onCreate gets the manager, and each onResume loads the
 * container, sets the location and then calls the subclass's setContentView to draw. The location
 * seen on the first screen load is kept in a static field, so every later resume sets the manager
 * back to it. Key events are also fed into an off-screen EditText to spot a typed sequence that
 * opens a version dialog. Error dialogs finish the activity once dismissed.
 */
package com.motorola.container.sdn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;

/**
 * This class represents the General Activity
 *
 * {@link android.app.Activity}
 *
 */

public abstract class GeneralActivity extends Activity {

	private final static String VERSION_CHEAT_CODE = "#0105#";
	public final static String ACTION_UPDATE = "ACTION_UPDATE";

	protected ContainerManager cm;
	
	/**
	 * Cleared in onDestroy.
	 */
	public static boolean isNecessaryUpdate = true;
	/**
	 * Static, so all instances share it. It is captured once, while
	 * ContainerManager.isLoadingFirstScreen is still set.
	 */
	private static String initialLocation;

	private EditText txtCheatCode;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it = getIntent();
		String action=it.getAction();
		
		// Never placed in a layout. It only gathers the characters from key events.
		txtCheatCode = new EditText(this);
		
        // requestFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		cm = ContainerManager.getInstance(this);
		// An ACTION_UPDATE intent names its package in the "packageName" extra. The check and
		// redraw run in onCreate, before onResume loads the container and draws again.
		if(action!=null&&action.equals(ACTION_UPDATE)){
			String packageName=it.getStringExtra("packageName");
			packageLateAppCheck(packageName);
		}

	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			cm.loadContainer();
			// Only the first resume with the flag set records the location. Later resumes reuse
			// that recorded value.
			if (ContainerManager.isLoadingFirstScreen) {
				ContainerManager.isLoadingFirstScreen = false;
				initialLocation = cm.getLocation();
			}
			cm.setLocation(initialLocation);
		} catch (Exception e) {
			showDialog(getResources().getText(R.string.error).toString(),
                     e.getMessage());
			e.printStackTrace();
			// On failure nothing is drawn, and the dialog finishes the activity when it is
			// dismissed.
			return;
		}
		
		setContentView();

		setTitle(cm.getTitleBar());
	}

	/**
	 * Draws a new view for the Activity
	 */
	protected abstract void setContentView();

	/**
	 * Show a dialog with given title and message.
	 *
	 * @param title
	 * @param msg
	 */
	protected void showDialog(String title, String msg) {
		Dialog message = new AlertDialog.Builder(this).setTitle(title)
				.setPositiveButton(getResources().getText(R.string.ok).toString(), null)
				.setMessage(msg).setCancelable(true).create();
		message.show();
		// Any dismissal, by OK or by cancelling, finishes this activity.
		message
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
						finish();
					}
				});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		txtCheatCode.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		txtCheatCode.onKeyUp(keyCode, event);
		String s = txtCheatCode.getText().toString();
		// The text is kept while it is a prefix of the sequence, and anything else clears it.
		// Typing "#01" keeps it, "#02" clears it, and the full sequence opens the version dialog
		// and then resets.
		if (VERSION_CHEAT_CODE.startsWith(s)) {
			if (VERSION_CHEAT_CODE.equals(s)) {
				showVersionDialog();
				txtCheatCode.setText("");
			}
		} else {
			txtCheatCode.setText("");
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isNecessaryUpdate=false;
	}


	private void showVersionDialog() {
		String versionContainer = "";
		try {
			PackageManager pkgMgr = getPackageManager();
			// If the lookup fails, versionContainer stays empty and the dialog shows only the XML
			// version.
			if (pkgMgr != null) {
				PackageInfo pkgInfo = pkgMgr.getPackageInfo(getClass()
						.getPackage().getName(), PackageManager.GET_ACTIVITIES);
				versionContainer = pkgInfo.versionName;
				versionContainer = getResources().getString(
						R.string.container_version, versionContainer)
						+ "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String versionXml = cm.getXmlVersion();
		versionXml = getResources().getString(R.string.xml_version, versionXml);
		String msg = versionContainer + versionXml;
		AlertDialog.Builder myAlert = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name).setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.ok, null);
		myAlert.create().show();

	}

	private void packageLateAppCheck(String packageName){
		// The manager checks the package first, then the screen is redrawn.
		cm.packageLateAppCheck(packageName);
		setContentView();		
	}

}
