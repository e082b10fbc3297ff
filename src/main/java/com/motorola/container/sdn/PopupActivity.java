/*
 * Shows a heading and a message taken from the intent extras "head" and "message" in the popup
 * layout. onResume calls setContentView to draw it, and onStop finishes the activity.
 */
package com.motorola.container.sdn;

import android.os.Bundle;
import android.widget.TextView;

/*
 * This class represents the Popup Activity
 * {@link android.app.Activity}
 * 
 */
public class PopupActivity extends GeneralActivity {

	private String head = null;
	private String mesg = null;

	protected void setContentView() {

		Bundle extras = this.getIntent().getExtras();

		// Without extras, both fields keep their earlier values, which are null the first time.
		if (extras != null) {
			head = extras.getString("head");
			mesg = extras.getString("message");
		}

		setContentView(R.layout.popup);

		TextView txtHead = (TextView) findViewById(R.id.head);
		TextView txtMesg = (TextView) findViewById(R.id.msg);

		txtHead.setText(head);
		txtMesg.setText(mesg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
}
