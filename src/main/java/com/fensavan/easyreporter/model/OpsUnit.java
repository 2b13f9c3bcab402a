package com.fensavan.easyreporter.model;

import java.util.Locale;

public enum OpsUnit {
	NA, UK, SV, FR, JP;

	/** Given a two-character ISO Country Code, return an OpsUnit for it, or null */
	public static OpsUnit forCountryCode(String code) {
		// Example: "us" and "CA" both map to NA, "uk" maps to UK; a code with no matching constant
		// gives null.
		String countryCode = code.toUpperCase(Locale.getDefault());
		String staticName;
		if ("US".equals(countryCode) || "CA".equals(countryCode)) {
			staticName = NA.name();
		} else {
			staticName = countryCode;
		}
		for (OpsUnit opsUnit : OpsUnit.values()) {
			if (opsUnit.name().equals(staticName)) {
				return opsUnit;
			}
		}
		return null;
	}
}
