package com.fensavan.easyreporter.database;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stores a list of Uris in one text column, as "[uri1, uri2]"; "[]" is the empty list. */
public final class ListFormat {

	private static final String SEPARATOR = ", ";

	private ListFormat() {
	}

	public static String format(List<Uri> uris) {
		return uris.toString();
	}

	/** Reads what format() writes; null or empty text gives an empty list. */
	public static ArrayList<Uri> parse(String text) {
		ArrayList<Uri> uris = new ArrayList<>();
		if (text == null || text.length() <= 2) {
			return uris;
		}
		for (String one : text.substring(1, text.length() - 1).split(SEPARATOR)) {
			uris.add(Uri.parse(one));
		}
		return uris;
	}
}
