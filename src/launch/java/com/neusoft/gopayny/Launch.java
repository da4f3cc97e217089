package com.neusoft.gopayny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayny.base.http.HttpHelper;
import com.neusoft.gopayny.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayny.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts a screen of the app the way Android would, with Robolectric as the host, against the stub
 * server on the address the app's setting names, and drives it as a user would:
 *
 * mvn -q test -Dtest=Launch -Dscreen=AccountChangeActivity [-Ddata=stubs/data.json]
 *     [-Dsteps="tap:TEXT|tap:#ID|type:HINT=TEXT|pull:down|pull:up|back"]
 *
 * tap taps the view showing TEXT (in the screen or a popup), or the view with the id named ID;
 * type fills the field whose hint is HINT. Screens that the app starts are followed, and their results handed back. After each step
 * the texts on screen are printed and a screenshot is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen", "PersonalPayActivity");
		String url = HttpHelper.loadBaseHttpUrl(RuntimeEnvironment.getApplication());
		StubServer server = new StubServer(URI.create(url).getPort(), System.getProperty("data", "stubs/data.json"));
		try {
			Class<?> type = Class.forName("com.neusoft.gopayny.hrss." + screen);
			screens.push(Robolectric.buildActivity(type.asSubclass(Activity.class)).setup());
			follow();
			show(screen + "-0");
			String[] steps = System.getProperty("steps", "").split("\\|");
			for (int i = 0; i < steps.length && !screens.isEmpty() && !steps[i].isEmpty(); i++) {
				System.out.println("> " + steps[i]);
				step(screens.peek().get(), steps[i]);
				follow();
				show(screen + "-" + (i + 1));
			}
		} finally {
			server.stop();
		}
	}

	private void step(Activity activity, String step) {
		String argument = step.substring(step.indexOf(':') + 1);
		if (step.equals("back")) {
			activity.onBackPressed();
		} else if (step.startsWith("tap:")) {
			tap(argument);
		} else if (step.startsWith("type:")) {
			String[] hintAndText = argument.split("=", 2);
			for (View view : views()) {
				if (view instanceof EditText && hintAndText[0].equals(String.valueOf(((EditText) view).getHint()))) {
					((EditText) view).setText(hintAndText[1]);
				}
			}
		} else if (step.startsWith("pull:")) {
			if (argument.equals("up")) {
				scrollToEnd(activity);
			}
			pull(activity, argument.equals("down") ? 120 : -120);
		} else {
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/**
	 * Starts what the top screen started, covering it, and closes the screens that finished, handing
	 * their results back to the screen below, as Android does.
	 */
	private void follow() {
		settle();
		while (!screens.isEmpty()) {
			Activity top = screens.peek().get();
			ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (null != started) {
				screens.peek().pause().stop();
				top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
				screens.push(Robolectric.buildActivity(activityClass(started), started.intent).setup());
			} else if (top.isFinishing()) {
				screens.pop().pause().stop().destroy();
				if (!screens.isEmpty()) {
					Activity below = screens.peek().get();
					below.getWindow().getDecorView().setVisibility(View.VISIBLE);
					screens.peek().restart();
					shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
							shadowOf(top).getResultIntent());
					screens.peek().resume();
				}
			} else {
				return;
			}
			settle();
		}
	}

	private static Class<? extends Activity> activityClass(ShadowActivity.IntentForResult started) {
		try {
			return Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(String name) throws Exception {
		if (screens.isEmpty()) {
			System.out.println("(the screen has closed)");
			return;
		}
		Activity activity = screens.peek().get();
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : texts()) {
			System.out.println("  " + text);
		}
		if (null != ShadowToast.getTextOfLatestToast()) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the main looper, clock included, until the replies of the server have arrived (bounded). */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Every view shown on screen: the screens' windows and popups, top window last. */
	public static List<View> views() {
		List<View> views = new ArrayList<View>();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			collect(windows.getRootView(name), views);
		}
		return views;
	}

	private static void collect(View view, List<View> views) {
		if (!view.isShown()) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** The texts shown on screen, in order. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View view : views()) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Taps the last shown view whose text is text, or whose id is the name after a "#": a list row,
	 * or the clickable view holding it.
	 */
	public static void tap(String text) {
		View found = null;
		for (View view : views()) {
			if (text.startsWith("#") ? view.getId() == view.getResources().getIdentifier(text.substring(1), "id", "com.neusoft.gopayny")
					: view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				found = view;
			}
		}
		if (null == found) {
			throw new IllegalArgumentException("nothing shows " + text);
		}
		for (View view = found; view.getParent() instanceof View; view = (View) view.getParent()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			if (view.isClickable()) {
				view.performClick();
				return;
			}
		}
	}

	/** Scrolls the screen's pull-to-refresh list to its end, where a pull up loads more. */
	public static void scrollToEnd(Activity activity) {
		ListView listView = (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.pullListView)).getRefreshableView();
		listView.setSelection(listView.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The last row may be taller than the list: scroll on to its bottom.
		if (listView.getChildCount() > 0) {
			listView.scrollListBy(listView.getChildAt(listView.getChildCount() - 1).getHeight());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Drags a finger dp down (up when negative) across the screen's pull-to-refresh list. */
	public static void pull(Activity activity, int dp) {
		View list = activity.findViewById(R.id.pullListView);
		float from = list.getHeight() / 2f;
		float to = from + dp * activity.getResources().getDisplayMetrics().density;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, from, 0));
		for (int i = 1; i <= 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, 20, from + (to - from) * i / 6, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 20, to, 0));
	}
}
