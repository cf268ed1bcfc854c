/*
 * Converts Date and Calendar values to and from timestamp strings that carry six fractional digits
 * and a colon inside the numeric offset. It also builds and parses yyyyMMddHHmm backup names. The
 * three formatting methods share one post-processing loop, and stringtoDate reverses that loop
 * before parsing.
 */
package com.valdedex.blastnote.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class dateconversion {
	public static String datetoString(Date date) {
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'000'ZZZZZ",Locale.US);
		String hasil = fjam.format(date);

		String temp = "";
		int ii=0;
		boolean penampung = false;
		// Copies characters unchanged until a '+', then inserts ':' after the sign and two hour
		// digits, so +0700 becomes +07:00. An offset starting with '-' never triggers this and
		// stays as formatted.
		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+')
				penampung = true;

			if (penampung) {
				temp += hasil.charAt(i);
				ii++;
				if(ii==3)
					temp += ":";
			} else {
				temp += hasil.charAt(i);
			}
		}
		hasil = temp;
		return hasil;
	}

	public static String getNowDate() {
		// Same formatting and colon insertion as datetoString, applied to the current time.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'000'ZZZZZ",Locale.US);

		String hasil = fjam.format(c.getTime());

		String temp = "";
		int ii=0;
		boolean penampung = false;
		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+')
				penampung = true;

			if (penampung) {
				temp += hasil.charAt(i);
				ii++;
				if(ii==3)
					temp += ":";
			} else {
				temp += hasil.charAt(i);
			}
		}
		hasil = temp;
		return hasil;
	}

	public static String getDateByCal(Calendar calendar) {
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'000'ZZZZZ",Locale.US);

		// Same formatting and colon insertion as datetoString, applied to the calendar's time.
		String hasil = fjam.format(calendar.getTime());

		String temp = "";
		int ii=0;
		boolean penampung = false;
		for (int i = 0; i < hasil.length(); i++) {
			if (hasil.charAt(i) == '+')
				penampung = true;

			if (penampung) {
				temp += hasil.charAt(i);
				ii++;
				if(ii==3)
					temp += ":";
			} else {
				temp += hasil.charAt(i);
			}
		}
		hasil = temp;
		return hasil;

	}

	public static Date stringtoDate(String date) {
		String temp = "";
		int ii=0;
		boolean penampung = false;
		for (int i = 0; i < date.length(); i++) {
			// && binds tighter than ||, so a '-' starts the offset only after the 'T', which skips
			// the hyphens in the date part.
			if (date.charAt(i) == '+' || date.charAt(i) == '-' && date.indexOf('T') < i)
				penampung = true;

			if (penampung) {
				ii++;
				// Drops a colon only when it is the fourth character counted from the sign,
				// turning +07:00 back into +0700.
				if(ii!=4 || date.charAt(i)!=':')
					temp += date.charAt(i);
			} else {
				temp += date.charAt(i);
			}
		}
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",Locale.US);
		Date dt = null;
		try {
			// Cuts the fraction to three digits, so 09.123000+0700 parses as 09.123+0700. Text
			// without a fraction fails to parse, and any ParseException returns null.
			dt = fjam.parse(temp.replaceFirst("(\\.\\d{3})\\d*", "$1"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}
	public static String getNowDateBackup(int countnote) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat fjam = new SimpleDateFormat(
				"yyyyMMddHHmm");

		// Uses the default locale, unlike the Locale.US formatters above.
		String hasil = fjam.format(c.getTime());

		// A count of 5 appends "_5" to the twelve-digit timestamp.
		return hasil+"_"+countnote;
	}
	public static Date stringToDateBackup(String date) {
		SimpleDateFormat backupformat = new SimpleDateFormat(
				"yyyyMMddHHmm");
		Date dt = null;
		try {
			// parse(String) need not consume all the text, so a name from getNowDateBackup still
			// parses from its leading twelve digits despite the _count suffix.
			dt = backupformat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}
	public static String getDateViewBackup(Date date) {
		SimpleDateFormat fjam = new SimpleDateFormat(
				"dd MMMM yyyy HH:mm");
		String hasil="";
		// A null date yields an empty string; month names follow the default locale.
		if(date!=null)
			hasil =  fjam.format(date);
		return hasil;
	}
}
