/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR whose
 * resources this build can't link. It is a plain Activity whose support action bar is the
 * platform action bar of the screen's theme.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
