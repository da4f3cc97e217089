package com.neusoft.gopayny.hrss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayny.Launch;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;
import com.neusoft.gopayny.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.URI;

/** Runs each test against the stub server, on the address the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {

	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		String url = HttpHelper.loadBaseHttpUrl(RuntimeEnvironment.getApplication());
		server = new StubServer(URI.create(url).getPort(), "stubs/data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		Launch.settle();
		return activity;
	}

	/** The screen that activity started for a result, started in turn. */
	protected static Activity next(Activity activity, Class<?> expected) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		Activity next = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent).setup().get();
		Launch.settle();
		return next;
	}

	/** Hands the result of the closed screen back to the one that started it. */
	protected static void handBack(Activity activity, Activity closed) {
		shadowOf(activity).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
				shadowOf(closed).getResultIntent());
		Launch.settle();
	}

	/** Taps the person area and answers the select screen with person. */
	protected static void select(Activity activity, PersonInfoEntity person) {
		activity.findViewById(R.id.layoutTitle).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("PersonInfoEntity", person));
		Launch.settle();
	}

	protected static PersonInfoEntity person(String id, String cardNo) {
		PersonInfoEntity person = new PersonInfoEntity();
		person.setId(id);
		person.setName("某人");
		person.setSiCardNo(cardNo);
		person.setAuth(true);
		return person;
	}

	/** Opens the dropdown of radioButton and picks choice. */
	protected static void pick(Activity activity, int radioButton, String choice) {
		activity.findViewById(radioButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Launch.tap(choice);
		Launch.settle();
	}

	/** Pulls the list up at its end, or down at its top, and counts its rows once the reply is in. */
	protected static int countAfterPull(Activity activity, boolean up) {
		if (up) {
			Launch.scrollToEnd(activity);
		} else {
			list(activity).setSelection(0);
			Launch.settle();
		}
		Launch.pull(activity, up ? -120 : 120);
		Launch.settle();
		return list(activity).getAdapter().getCount();
	}

	protected static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
