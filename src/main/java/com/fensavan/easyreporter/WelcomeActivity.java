package com.fensavan.easyreporter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The one-time welcome screen, also reachable from the menus. */
public class WelcomeActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}
}
