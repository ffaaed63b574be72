/*
 * Shows a help screen with two collapsible sections. Tapping a section title toggles its body
 * between GONE and VISIBLE and swaps the arrow on the right of the title to match. The two click
 * handlers do the same thing and differ only in which title and body they change.
 */
package com.mirazo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class FrebateHelpActivity extends BaseActivity {

	TextView help1Title, help2Title;
	View help1, help2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frebate_help);
		initViews();
		setTitle("返利帮助");
	}

	@Override
	protected void initViews() {
		super.initViews();

		help1Title = (TextView) findViewById(R.id.help1Title);
		help2Title = (TextView) findViewById(R.id.help2Title);
		help1 = findViewById(R.id.help1);
		help2 = findViewById(R.id.help2);

		help1Title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				help1Click();
			}
		});
		help2Title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				help2Click();
			}
		});

	}

	/**
	 * A body that is GONE opens with a down arrow. Any other state, including INVISIBLE, closes it
	 * to GONE with a right arrow.
	 */
	protected void help2Click() {
		if (help2.getVisibility() == View.GONE) {

			// 选中下标箭头
			Drawable drawable = getResources().getDrawable(
					R.drawable.arrow_down);
			// setCompoundDrawables only draws a drawable that has bounds, so the bounds are first
			// set to the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			help2Title.setCompoundDrawables(null, null, drawable, null);

			help2.setVisibility(View.VISIBLE);
		} else {

			Drawable drawable = getResources().getDrawable(
					R.drawable.arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			help2Title.setCompoundDrawables(null, null, drawable, null);

			help2.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the same toggle as help2Click, applied to the first section's title and body.
	 */
	protected void help1Click() {
		if (help1.getVisibility() == View.GONE) {

			// 选中下标箭头
			Drawable drawable = getResources().getDrawable(
					R.drawable.arrow_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			help1Title.setCompoundDrawables(null, null, drawable, null);

			help1.setVisibility(View.VISIBLE);
		} else {

			Drawable drawable = getResources().getDrawable(
					R.drawable.arrow_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			help1Title.setCompoundDrawables(null, null, drawable, null);

			help1.setVisibility(View.GONE);
		}
	}

	/**
	 * Nothing is added to the menu; returning true still lets the framework show it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
