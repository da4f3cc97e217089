/*
 * Drives the personal payment screen against the local HTTP server and checks the title, year and
 * type choices, and list paging. Each test starts the activity, lets its queries settle, then
 * changes the year, type or person, pulls the list, or swaps the server's data file. It then reads
 * the adapter's rows or the latest toast.
 */
package com.neusoft.gopayny.hrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayny.Launch;
import com.neusoft.gopayny.R;
import com.neusoft.gopayny.base.utils.DateUtil;
import com.neusoft.gopayny.hrss.data.SiExtEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PersonalPayActivityTest extends ServerBacked {

	/**
	 * Casts the adapter item at position, so row fields such as ext1 can be checked.
	 */
	private static SiExtEntity row(PersonalPayActivity activity, int position) {
		return (SiExtEntity) list(activity).getAdapter().getItem(position);
	}

	@Test
	public void opensWithDefaultPersonCurrentYearFirstTypeAndFirstPage() {
		PersonalPayActivity activity = start(PersonalPayActivity.class);

		assertEquals("张三", text(activity, R.id.textViewTitle));
		assertEquals(DateUtil.getCurrentDate("yyyy") + "年", text(activity, R.id.radioButton1));
		assertEquals("基本医疗保险", text(activity, R.id.radioButton2));
		assertEquals(10, list(activity).getAdapter().getCount());
		// The server writes each payment's date as yyyyMM into ext1 and sorts newest first, so the
		// first row is dated this month.
		assertEquals(DateUtil.getCurrentDate("yyyyMM"), row(activity, 0).getExt1());
		View first = list(activity).getChildAt(0);
		assertEquals("费款所属期", ((TextView) first.findViewById(R.id.textViewHint1)).getText().toString());
		assertEquals("360.00", ((TextView) first.findViewById(R.id.textViewExt4)).getText().toString());
	}

	@Test
	public void pickingAYearOrATypeReloadsForIt() {
		PersonalPayActivity activity = start(PersonalPayActivity.class);
		String lastYear = DateUtil.getCurrentDateByOffset("yyyy", Calendar.YEAR, -1);

		pick(activity, R.id.radioButton1, lastYear);
		assertEquals(lastYear + "年", text(activity, R.id.radioButton1));
		// Only one record falls last year; its ext1 ending in "11" puts it in November.
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals(lastYear + "11", row(activity, 0).getExt1());

		pick(activity, R.id.radioButton2, "公务员补助");
		assertEquals("公务员补助", text(activity, R.id.radioButton2));
		// The server keeps only records whose busType matches the request, and none match this
		// type.
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	@Test
	public void aFailedQueryForAnotherYearOrPersonLeavesNoneOfTheOldRows() throws Exception {
		PersonalPayActivity activity = start(PersonalPayActivity.class);
		String lastYear = DateUtil.getCurrentDateByOffset("yyyy", Calendar.YEAR, -1);

		server.load("stubs/empty.json");
		pick(activity, R.id.radioButton1, lastYear);
		// This is the text the server sends with status 400 when no person has the requested id.
		assertEquals("未找到参保人", ShadowToast.getTextOfLatestToast());
		// The current year's rows must not survive a failed query for last year.
		assertEquals(0, list(activity).getAdapter().getCount());

		server.load("stubs/data.json");
		// Pulling up on the empty list queries again and gets last year's single row, so the year
		// choice outlived the failure.
		assertEquals(1, countAfterPull(activity, true));
		assertEquals(lastYear + "11", row(activity, 0).getExt1());

		select(activity, person("404", "410702199001010011"));
		assertEquals(0, list(activity).getAdapter().getCount());
	}

	@Test
	public void pullingUpAtTheEndAppendsTheNextPageAndPullingDownReloadsTheFirst() {
		PersonalPayActivity activity = start(PersonalPayActivity.class);

		// The server pages by 10, so 12 means the first page plus a second page of 2 rows.
		assertEquals(12, countAfterPull(activity, true));

		// Pulling down replaces the rows with page one rather than appending it.
		assertEquals(10, countAfterPull(activity, false));
	}

	@Test
	public void aPullUpAwayFromTheEndOrAShortDragLoadsNothing() throws Exception {
		PersonalPayActivity activity = start(PersonalPayActivity.class);

		// The list is not scrolled to its end here, so this pull up must not load a page.
		Launch.pull(activity, -120);
		Launch.settle();
		assertEquals(10, list(activity).getAdapter().getCount());

		server.load("stubs/empty.json");
		// A 20-pixel drag down is too short to start a reload; the data swapped in just before
		// would show if one ran.
		Launch.pull(activity, 20);
		Launch.settle();
		assertEquals(10, list(activity).getAdapter().getCount());
	}

	@Test
	public void noRecordsShowTheEmptyViewAndAFailedQueryTheServersMessage() throws Exception {
		server.load("src/test/resources/no-records.json");
		PersonalPayActivity activity = start(PersonalPayActivity.class);
		ListView listView = list(activity);

		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

		select(activity, person("404", "410702199001010011"));
		assertEquals("未找到参保人", ShadowToast.getTextOfLatestToast());
		// isShown also checks the view's ancestors, so the empty view stays on screen after the
		// failed query.
		assertTrue(activity.findViewById(R.id.emptyView).isShown());
	}
}
