/*
 * A TextView used as a date field. Each click builds a fresh dialog of three WheelViews that start
 * from the field's current text. The year wheel covers the YEARS years up to the current one, and
 * the day wheel is rebuilt whenever the year or month changes, so its length matches the month. OK
 * formats the picked indices back in the same pattern that is parsed on opening.
 */
package com.mirazo.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirazo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date field: once initDateTimePicker has run, a tap (while enabled) opens year, month and day
 * wheels, and OK writes the pick as "yyyy-MM-dd". Empty text means no date chosen. hasTime is
 * accepted for the caller; only the date is picked.
 */
public class WheelShow extends TextView {

	static final int YEARS = 10;

	public WheelShow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initDateTimePicker(final Context context, boolean hasTime) {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEnabled()) {
					showPicker(context);
				}
			}
		});
	}

	void showPicker(Context context) {
		// Starts at today; text that parses replaces it, and unparseable text is ignored, leaving
		// today.
		final Calendar calendar = Calendar.getInstance();
		final int lastYear = calendar.get(Calendar.YEAR);
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		if (!TextUtils.isEmpty(getText())) {
			try {
				calendar.setTime(format.parse(getText().toString()));
			} catch (ParseException e) {
			}
		}
		final WheelView year = new WheelView(context);
		final WheelView month = new WheelView(context);
		final WheelView day = new WheelView(context);
		// Index 0 is YEARS−1 years before the current year and the last index is the current year,
		// so with YEARS 10 the current year sits at index 9.
		year.setAdapter(new NumericAdapter(lastYear - YEARS + 1, lastYear, "%d"));
		// A saved year before the range yields an index below 0, which setCurrentItem clamps to
		// the first year.
		year.setCurrentItem(calendar.get(Calendar.YEAR) - lastYear + YEARS - 1);
		month.setAdapter(new NumericAdapter(1, 12, "%02d"));
		// Calendar.MONTH is 0-based, which matches the wheel index; the OK handler adds 1 back.
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		OnWheelChangedListener daysUpdater = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.clear();
				// Reads the month's length from its first day, so a leap year gives February 29
				// days.
				c.set(lastYear - YEARS + 1 + year.getCurrentItem(), month.getCurrentItem(), 1);
				// Replacing the adapter clamps the day: the 31st (index 30) becomes index 27 when
				// February has 28 days.
				day.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			}
		};
		// The day wheel needs its adapter before the setCurrentItem below, which ignores a wheel
		// without items.
		daysUpdater.onChanged(null, 0, 0);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		// Attached only after the initial positions are set; from here on, each year or month
		// change rebuilds the day list.
		year.addChangingListener(daysUpdater);
		month.addChangingListener(daysUpdater);

		LinearLayout wheels = new LinearLayout(context);
		for (WheelView wheel : new WheelView[] { year, month, day }) {
			wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.addView(wheels);
		Button ok = new Button(context);
		ok.setText("确定");
		root.addView(ok);

		final Dialog dialog = new Dialog(context, R.style.SimpleDialogStyle);
		dialog.setContentView(root);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Written in the same pattern the parser reads, so reopening restores this pick.
				setText(String.format(Locale.US, "%04d-%02d-%02d", lastYear - YEARS + 1 + year.getCurrentItem(),
						month.getCurrentItem() + 1, day.getCurrentItem() + 1));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Items are the formatted numbers min..max inclusive; index 0 is min.
	 */
	static class NumericAdapter implements WheelAdapter {

		int min;
		int max;
		String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The last item's text gives the width, e.g. "31" for days.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
