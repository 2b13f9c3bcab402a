/*
 * Shows the About screen: the activity only inflates the activity_about layout and has no logic of
 * its own.
 */
package com.fensavan.easyreporter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The About screen, from the menus. */
public class AboutActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
