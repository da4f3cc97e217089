/*
 * Checks how the row adapters lay out SiExtEntity records. The two query adapters share one row
 * layout: each field with a value shows its labelled layout, a missing field's layout is hidden,
 * and a recycled row is updated for the next record. The account change adapter labels a positive
 * ext1 as a transfer, marks it with a red dot, and shows the weekday of its ext4 date.
 */
package com.neusoft.gopayny.hrss.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gopayny.R;
import com.neusoft.gopayny.hrss.data.SiExtEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * Robolectric's application context inflates every row layout.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void queryAdaptersShowLabelledRowsAndHideTheEmptyOnes() {
		SiExtEntity record = new SiExtEntity();
		record.setExt1("2026");
		record.setExt7("20260301");
		SiExtEntity withoutFirst = new SiExtEntity();
		withoutFirst.setExt2("2026/03/01");
		List<SiExtEntity> records = new ArrayList<SiExtEntity>(Arrays.asList(record, withoutFirst));
		BaseAdapter[] adapters = {new InAccountAdapter(context, records), new InHosInfoAdapter(context, records)};
		// Labels per adapter in order; InAccountAdapter gives the ext7 field no label.
		String[][] hints = {{"年度", ""}, {"医疗机构名称", "入院日期"}};

		for (int i = 0; i < adapters.length; i++) {
			// A null convertView makes the adapter inflate a fresh row.
			View row = adapters[i].getView(0, null, null);
			assertEquals(View.VISIBLE, row.findViewById(R.id.layout1).getVisibility());
			assertEquals(hints[i][0], text(row, R.id.textViewHint1));
			assertEquals("2026", text(row, R.id.textViewExt1));
			// The first record has no ext2, so its layout is hidden.
			assertEquals(View.GONE, row.findViewById(R.id.layout2).getVisibility());
			assertEquals(hints[i][1], text(row, R.id.textViewHint7));
			assertEquals("20260301", text(row, R.id.textViewExt7));

			// A recycled row hides what the record before showed and it lacks.
			row = adapters[i].getView(1, row, null);
			// The second record has ext2 but no ext1, so the two layouts swap visibility.
			assertEquals(View.GONE, row.findViewById(R.id.layout1).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.layout2).getVisibility());
		}
	}

	@Test
	public void aPositiveAccountChangeIsATransferWithARedDot() {
		SiExtEntity change = new SiExtEntity();
		change.setExt1("186.20");
		change.setExt2("3431.90");
		change.setExt4("2026/12/12");
		View row = new AccountChangeAdapter(context, Arrays.asList(change)).getView(0, null, null);

		assertEquals("划拨", text(row, R.id.textViewHint1));
		assertEquals("186.20", text(row, R.id.textViewExt1));
		// The shadow drawable records which resource it came from, so this confirms the red dot.
		assertEquals(R.drawable.icon_dot_h_red, shadowOf(row.findViewById(R.id.account_icon).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.layout3).getVisibility());
		// 2026/12/12 is 345 days after Thursday, 1 January 2026; 345 mod 7 is 2, which gives
		// Saturday.
		assertEquals("星期六", text(row, R.id.account_week));
	}
}
