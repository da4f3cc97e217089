/*
 * Robolectric tests of the account-change screen, run against a stub server whose replies a test
 * can swap with server.load. Each test starts the screen through the ServerBacked helpers. It then
 * picks options, selects persons or pulls the list, and checks the texts and row counts that
 * result. Expected dates are computed from today, so the assertions hold on any day.
 */
package com.neusoft.gopayny.hrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.neusoft.gopayny.Launch;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.utils.DateUtil;
import com.neusoft.gopayny.hrss.data.SiExtEntity;
import com.neusoft.gopayny.insurance.data.PersonInfoEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class AccountChangeActivityTest extends ServerBacked {

	/**
	 * ListView.getChildAt indexes laid-out rows, so position must be among the rows currently on
	 * screen.
	 */
	private static String rowText(AccountChangeActivity activity, int position, int id) {
		return ((TextView) list(activity).getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Builds the expected range label. For example, range(3) gives the date three months before
	 * today, a hyphen, then today, both as yyyy/MM/dd.
	 */
	private static String range(int months) {
		return DateUtil.getCurrentDateByOffset("yyyy/MM/dd", Calendar.MONTH, -months) + "-"
				+ DateUtil.getCurrentDate("yyyy/MM/dd");
	}

	@Test
	public void opensWithPersonBalanceHeaderAndTheLastMonthsChanges() {
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		assertEquals("张三", text(activity, R.id.textViewTitle));
		assertEquals("4107***1234", text(activity, R.id.textViewTitle2));
		assertEquals("账户余额：3268.40", text(activity, R.id.textViewTitle3));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listheader).getVisibility());
		assertEquals(range(1), text(activity, R.id.textViewHeader1));
		assertEquals("186.20", text(activity, R.id.textViewHeader2));
		assertEquals("723.10", text(activity, R.id.textViewHeader3));
		assertEquals(10, list(activity).getAdapter().getCount());

		String yesterday = DateUtil.getCurrentDateByOffset("yyyy/MM/dd", Calendar.DATE, -1);
		assertEquals("消费", rowText(activity, 0, R.id.textViewHint1));
		assertEquals("35.50", rowText(activity, 0, R.id.textViewExt1));
		assertEquals("3268.40", rowText(activity, 0, R.id.textViewExt2));
		assertEquals("药店购药", rowText(activity, 0, R.id.textViewExt3));
		assertEquals(yesterday, rowText(activity, 0, R.id.account_date));
		assertEquals(DateUtil.getWeekNumber(yesterday, "yyyy/MM/dd"), rowText(activity, 0, R.id.account_week));
		// Drawables can't be compared directly, so the Robolectric shadow reports which resource
		// the row's dot was created from.
		View dot = list(activity).getChildAt(0).findViewById(R.id.account_icon);
		assertEquals(R.drawable.icon_dot_h_green, shadowOf(dot.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pickingARangeOrATypeReloadsForIt() {
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		// Picking from the first control relabels it and reloads the totals for the three-month
		// range.
		pick(activity, R.id.radioButton1, "三个月");
		assertEquals("三个月", text(activity, R.id.radioButton1));
		assertEquals(range(3), text(activity, R.id.textViewHeader1));
		assertEquals("372.40", text(activity, R.id.textViewHeader2));
		assertEquals("1023.10", text(activity, R.id.textViewHeader3));

		pick(activity, R.id.radioButton2, "划拨");
		assertEquals(2, list(activity).getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertTrue(Double.valueOf(((SiExtEntity) list(activity).getAdapter().getItem(i)).getExt1()) > 0);
		}
	}

	@Test
	public void aFailedQueryForAnotherRangeOrAnUnauthenticatedPersonLeavesNoneOfTheOldRows() throws Exception {
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		// Under the empty stub the reload clears the old rows, and the totals fall to 0.00 instead
		// of keeping the one-month values.
		server.load("stubs/empty.json");
		pick(activity, R.id.radioButton1, "三个月");
		assertEquals(0, list(activity).getAdapter().getCount());
		assertEquals("0.00", text(activity, R.id.textViewHeader2));

		server.load("stubs/data.json");
		assertEquals(10, countAfterPull(activity, true));
		// 372.40 is the three-month total, so the range picked during the failed query stays in
		// force for later loads.
		assertEquals("372.40", text(activity, R.id.textViewHeader2));

		PersonInfoEntity unauthenticated = person("2", "410702199205053321");
		unauthenticated.setAuth(false);
		// An unauthenticated person gets a placeholder instead of a masked card number, and no
		// rows.
		select(activity, unauthenticated);
		assertEquals("未实名认证", text(activity, R.id.textViewTitle2));
		assertEquals(0, list(activity).getAdapter().getCount());
		assertEquals("0.00", text(activity, R.id.textViewHeader3));
	}

	@Test
	public void pullingForAnUnauthenticatedPersonEndsTheLoadingIndicator() throws Exception {
		server.load("src/test/resources/ecard-holder-first.json");
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		for (boolean up : new boolean[] {false, true}) {
			countAfterPull(activity, up);
			assertFalse(Launch.texts().contains("正在加载…"));
		}
	}

	@Test
	public void pullingUpAtTheEndAppendsTheNextPageAndPullingDownReloadsTheFirst() {
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		// The first page holds 10 rows and the next one 2, so pulling up at the end gives 12. Row
		// 11, the last, is dated 24 days back.
		assertEquals(12, countAfterPull(activity, true));
		assertEquals(DateUtil.getCurrentDateByOffset("yyyy/MM/dd", Calendar.DATE, -24),
				((SiExtEntity) list(activity).getAdapter().getItem(11)).getExt4());

		// Pulling down replaces the 12 rows with a fresh first page of 10 instead of adding to
		// them.
		assertEquals(10, countAfterPull(activity, false));
	}

	@Test
	public void noRecordsGiveZeroTotalsAndTheEmptyView() throws Exception {
		server.load("src/test/resources/no-records.json");
		AccountChangeActivity activity = start(AccountChangeActivity.class);

		assertEquals("账户余额：0.00", text(activity, R.id.textViewTitle3));
		assertEquals("0.00", text(activity, R.id.textViewHeader2));
		assertEquals("0.00", text(activity, R.id.textViewHeader3));
		assertTrue(activity.findViewById(R.id.emptyView).isShown());
	}

	@Test
	public void aFailedBalanceCallShowsTheServersMessageAndClosesTheScreen() {
		AccountChangeActivity activity = start(AccountChangeActivity.class);
		assertFalse(activity.isFinishing());

		// With person id 404 the balance call fails; the server's message is toasted and the
		// screen finishes.
		select(activity, person("404", "410702199001010011"));
		assertEquals("未找到参保人", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardNumbersAreMaskedAfterTheirFirstFourDigitsKeepingFromTheFifteenth() {
		// Each pair is an input card number and the shown text. Four or fewer characters pass
		// unchanged, 14 become the first four plus ***, and 15 keep the fifteenth after the stars.
		// Likewise, "4107***1234" keeps characters 15 to 18 of an 18-character number.
		String[][] cases = {{"1234", "1234"}, {"12345678901234", "1234***"}, {"123456789012345", "1234***5"}};
		for (String[] card : cases) {
			// A new screen per case, since selecting person 404 finishes the previous one.
			AccountChangeActivity activity = start(AccountChangeActivity.class);
			select(activity, person("404", card[0]));
			assertEquals(card[1], text(activity, R.id.textViewTitle2));
		}
	}
}
