/*
 * A year, month and day held as three ints, with no time of day and no range check. Calendar does
 * the day arithmetic and the conversion to milliseconds. The zero-padded yyyy-MM-dd text serves as
 * the JSON form and is also the basis of equality and hashing.
 */
package misc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A calendar date with no time of day, month 1-12; written and read as yyyy-MM-dd, which sorts as
 * text in date order.
 */
public final class MyDate {

	private final int year, month, day;

	public MyDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** Reads what toString() writes. */
	@JsonCreator
	public MyDate(String yyyyMmDd) {
		// The text is split three times; "2026-12-30" gives 2026, 12 and 30, while "20261230"
		// gives one part and throws.
		this(part(yyyyMmDd, 0), part(yyyyMmDd, 1), part(yyyyMmDd, 2));
	}

	private static int part(String yyyyMmDd, int index) {
		String[] parts = yyyyMmDd.split("-");
		if (parts.length != 3) {
			throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + yyyyMmDd);
		}
		return Integer.parseInt(parts[index]);
	}

	public static MyDate now() {
		return of(Calendar.getInstance());
	}

	private static MyDate of(Calendar c) {
		// Calendar counts months from 0, hence the +1 here and the -1 in toCalendar.
		return new MyDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private Calendar toCalendar() {
		return new GregorianCalendar(year, month - 1, day);
	}

	public MyDate plusDays(int days) {
		Calendar c = toCalendar();
		// A lenient GregorianCalendar rolls over months and years, so 2026-12-30 plus 4 days is
		// 2027-01-03.
		c.add(Calendar.DAY_OF_MONTH, days);
		return of(c);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Local midnight at the start of this date. */
	public long getMilliseconds() {
		return toCalendar().getTimeInMillis();
	}

	@JsonValue
	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MyDate && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
