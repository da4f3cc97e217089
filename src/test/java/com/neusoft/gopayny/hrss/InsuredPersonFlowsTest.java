/*
 * Runs each insured-person flow on both record screens in SCREENS. Screens are chained with next,
 * which gives the screen opened from another, and handBack, which returns that screen's result to
 * its opener. Launch.settle follows the taps that send requests, so replies arrive before the next
 * step.
 */
package com.neusoft.gopayny.hrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.neusoft.gopayny.Launch;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayny.insurance.InsuranceManagementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/** What both record screens do alike: the insured-person flows and the back control. */
public class InsuredPersonFlowsTest extends ServerBacked {

	/**
	 * Every test loops over this list so each flow is checked on both screens.
	 */
	private static final List<Class<? extends Activity>> SCREENS = Arrays.<Class<? extends Activity>>asList(
			PersonalPayActivity.class, AccountChangeActivity.class);

	/** Starts the screen on an account without persons and adds one, who is not authenticated. */
	private Activity startAndAddPerson(Class<? extends Activity> type) throws Exception {
		// The empty stub leaves the account without a default person, so the screen opens the add
		// form at once.
		server.load("stubs/empty.json");
		Activity screen = start(type);
		Activity add = next(screen, InsuranceBaseInfoActivity.class);
		((EditText) add.findViewById(R.id.editTextName)).setText("赵六");
		((EditText) add.findViewById(R.id.editTextCardNo)).setText("410702199901012222");
		add.findViewById(R.id.buttonOkay).performClick();
		// Lets the add request's reply arrive before the result is handed back.
		Launch.settle();
		handBack(screen, add);
		return screen;
	}

	private static boolean showsAuthPrompt(Activity screen, String name) {
		// Formats the string resource with the person's name as its argument, so the check follows
		// the resource's wording.
		return Launch.texts().contains(MessageFormat.format(screen.getString(R.string.insurance_addmod_auth_req), name));
	}

	@Test
	public void pickingAnotherPersonReloadsTheRecordsForThem() {
		for (Class<? extends Activity> type : SCREENS) {
			Activity screen = start(type);
			// Tapping the title opens the selection screen. Choosing 孙七 finishes it and reloads
			// the records, here two rows.
			screen.findViewById(R.id.layoutTitle).performClick();
			Activity select = next(screen, InsuranceManagementActivity.class);
			Launch.tap("孙七");
			assertTrue(select.isFinishing());
			handBack(screen, select);

			assertEquals("孙七", text(screen, R.id.textViewTitle));
			assertEquals(2, list(screen).getAdapter().getCount());
		}
	}

	@Test
	public void withoutAPersonTheAddScreenOpensAndItsResultGoesOnOrClosesTheScreen() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			server.load("stubs/empty.json");
			Activity screen = start(type);
			Activity add = next(screen, InsuranceBaseInfoActivity.class);
			// Submitting the empty form shows the validation toast and keeps the form open;
			// backing out of it then finishes the record screen too.
			add.findViewById(R.id.buttonOkay).performClick();
			assertEquals("请填写姓名和社会保障卡号", ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
			add.onBackPressed();
			handBack(screen, add);
			assertTrue(screen.isFinishing());

			screen = startAndAddPerson(type);
			assertEquals("赵六", text(screen, R.id.textViewTitle));
			// The added person is not authenticated, so the screen asks by name to authenticate
			// them.
			assertTrue(showsAuthPrompt(screen, "赵六"));
		}
	}

	@Test
	public void theAuthPromptsOkAuthenticatesAnECardHolderAtOnce() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			server.load("src/test/resources/ecard-holder-first.json");
			Activity screen = start(type);
			assertTrue(showsAuthPrompt(screen, "李四"));
			// For an e-card holder, OK on the prompt authenticates at once without opening the
			// auth screen, and the single record loads.
			Launch.tap("确定");
			Launch.settle();

			assertEquals(1, list(screen).getAdapter().getCount());
		}
	}

	@Test
	public void withoutAnECardTheAuthScreensResultReloadsOrClosesTheScreen() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			Activity screen = startAndAddPerson(type);
			Launch.tap("确定");
			Launch.settle();
			Activity auth = next(screen, InsuranceAuthInfoActivity.class);
			// Submitting the auth screen keeps the record screen open, showing its empty view;
			// backing out of the auth screen instead closes it.
			auth.findViewById(R.id.buttonOkay).performClick();
			Launch.settle();
			handBack(screen, auth);
			assertTrue(screen.findViewById(R.id.emptyView).isShown());
			assertFalse(screen.isFinishing());

			screen = startAndAddPerson(type);
			Launch.tap("确定");
			Launch.settle();
			auth = next(screen, InsuranceAuthInfoActivity.class);
			auth.onBackPressed();
			handBack(screen, auth);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void theBackControlInTheActionBarClosesTheScreen() {
		for (Class<? extends Activity> type : SCREENS) {
			// The back control is the first child of the action bar's custom view, and clicking it
			// must finish the screen.
			Activity screen = start(type);
			((ViewGroup) screen.getActionBar().getCustomView()).getChildAt(0).performClick();
			assertTrue(screen.isFinishing());
		}
	}
}
