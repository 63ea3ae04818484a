/*
 * Converts date text into epoch milliseconds, and also reads a text file into one string.
 * dateParser is the entry point. It tries two regex-guarded dotted 14-digit timestamps, then a
 * fixed sequence of SimpleDateFormat patterns, then two regex-guarded hex encodings, and returns
 * the first success or 0 when nothing fits. The convert methods are reached from dateParser only
 * after its regex has checked the shape, so they assume a matching string. Patterns without a zone
 * in the text are read in the JVM default time zone.
 */
package com.sydanor.discoveryclient.DiscoveryClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateParser {
	/**
	 * Returns 0 rather than null for null or unreadable input, so callers cannot tell an unparsed
	 * value from the epoch itself. Order matters because SimpleDateFormat.parse(String) is lenient
	 * and accepts a leading match while ignoring trailing text, so an earlier pattern wins for any
	 * input whose prefix it can read. For example, "04/01/2014 10:00" fails both time patterns
	 * above "MM/dd/yyyy" and then comes back as the date alone.
	 */
	public static Long dateParser(String input) {
		if (input == null)
			return (long) 0;

		// Matches fourteen digits, a dot, six fractional digits and a signed three- or four-digit
		// offset, e.g. "20150406154948.123456+330".
		if (input.matches("^[\\d]{14}[.][\\d]{6}[+-][\\d]{3,4}$")) {
			try {
				return convertWMICTimezoneDateToTimestamp(input);
			} catch (Exception e) {

			}
		}

		// Matches the same shape with the fraction and offset masked by asterisks; only the 14
		// digits are used, read in the default zone.
		if (input.matches("^[\\d]{14}[.][*]{6}[+-][*]{3,4}$")) {
			try {
				return convertWMICDateToTimestamp(input);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		try {
			// A fresh SimpleDateFormat per attempt avoids sharing a non-thread-safe instance
			// between callers of this static method; any exception just moves on to the next
			// pattern.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 02/23/2015 14:42:42
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 04/01/2014
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 20150406154948
		try {
			// For the example above this yields 2015-04-06 15:49:48 in the default zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 20150406
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// Fri Apr 17 14:50:00 IST 2015

		try {
			// "z" reads a zone name or abbreviation from the text, so this result is placed in
			// that zone rather than the default one.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 1918.04.28-18.02
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 31-AUG-15 05:08:59
		try {
			// "yy" places two-digit years within 80 years before and 20 years after the moment of
			// parsing, and "MMM" matches default-locale month names without regard to case, so
			// "AUG" reads as August in an English locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 13-SEP-07
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 04\08\2015
		try {
			// The Java literal "MM\\dd\\yyyy" is the pattern MM\dd\yyyy, so the backslashes act as
			// literal separators.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM\\dd\\yyyy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// 08.04.2015
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Date parsedDate = dateFormat.parse(input);
			return parsedDate.getTime();

		} catch (Exception e) {

		}

		// Accepts exactly 16 lowercase hex digits; uppercase input skips this branch.
		if (input.matches("^[0123456789abcdef]{16}$")) {
			try {
				return convertHexDateToTimestamp(input);
			} catch (Exception e) {

			}
		}

		// Accepts eight or eleven lowercase hex pairs separated by colons;
		// convertGroupedHexToTimestamp reads only the first seven pairs.
		if (input.matches("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:"
				+ "[0-9a-f]{2}$")
				|| input.matches("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]"
						+ "{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}$")) {
			try {
				return convertGroupedHexToTimestamp(input);
			} catch (Exception e) {

			}
		}

		// Reached only when every format and conversion has failed.
		return (long) 0;
	}

	// 0126f7dc2537ca01

	public static Long convertHexDateToTimestamp(String hDate) throws Exception {
		// Splits the 16 digits into two 32-bit halves so each fits Long.parseLong, then recombines
		// them as high * 2^32 + low in a double, which loses precision above 2^53.
		String hPart = hDate.substring(0, 8);
		String lPart = hDate.substring(8, hDate.length());

		Long highPart = Long.parseLong(hPart, 16);
		Long lowPart = Long.parseLong(lPart, 16);

		Double intInstalledOn = (highPart * (Math.pow(2, 32))) + lowPart;

		// The two divisions and the later multiplication by 86,400,000 net out to dividing by
		// 10,000, so each unit is 100 nanoseconds; e.g. 10,000,000 units add 1,000 ms.
		intInstalledOn = intInstalledOn / 600000000;
		intInstalledOn = intInstalledOn / 1440;

		long elapsed = (long) (intInstalledOn * 24 * 60 * 60 * 1000);

		// The count starts from midnight of 1 January 1601, parsed in the default zone, so the
		// result shifts with that zone.
		String d = "01/01/1601";

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date parsedDate = dateFormat.parse(d);
		return parsedDate.getTime() + elapsed;
	}

	// 0b:07:02:11:05:09:01:00

	public static long convertGroupedHexToTimestamp(String hDate) throws Exception {
		// Each field is read by matching a fixed number of leading pairs and capturing the next
		// one; dateParser's check guarantees at least eight pairs, so every lazy group is followed
		// by a colon.
		Pattern pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}");
		Matcher matcher = pattern.matcher(hDate);
		matcher.find();
		// The first two pairs form one hex year, e.g. "07:df" becomes "07df", which is 2015.
		Integer year = Integer.parseInt(matcher.group(0).replace(":", ""), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();
		Integer month = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();
		Integer date = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();
		Integer hour = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();
		Integer minute = Integer.parseInt(matcher.group(1), 16);

		pattern = Pattern.compile("^[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:[0-9a-f]{2}:(.+?):");
		matcher = pattern.matcher(hDate);
		matcher.find();
		Integer second = Integer.parseInt(matcher.group(1), 16);

		// The fields are joined as decimal text and parsed leniently, so out-of-range values such
		// as month 13 roll over into the next year instead of failing.
		String finalDate = date + "-" + month + "-" + year + " " + hour + ":" + minute + ":" + second;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date parsedDate = dateFormat.parse(finalDate);
		return parsedDate.getTime();
	}

	/**
	 * Expects input already checked by dateParser; on a non-match find() returns false and group()
	 * throws IllegalStateException.
	 */
	public static long convertWMICTimezoneDateToTimestamp(String wmicDate) throws ParseException {
		Pattern pattern = Pattern.compile("^([0123456789]{14})[.]([0123456789]{6})([+-][0123456789]{3,4})$");
		Matcher matcher = pattern.matcher(wmicDate);
		matcher.find();
		String datePart = matcher.group(1);
		String microSecondPart = matcher.group(2);
		String timeZone = matcher.group(3);

		StringBuilder builder = new StringBuilder();
		builder.append(datePart);
		builder.append(".");
		// Keeps only the first three of the six fractional digits, truncating rather than
		// rounding: "123456" becomes 123 ms.
		String milliSecond = microSecondPart.substring(0, 3);
		builder.append(milliSecond);
		// A three-digit offset counts minutes, and "Z" needs hours and minutes after the sign:
		// "+330" → "+0530".
		if (timeZone.length() == 4) {
			int minutes = Integer.parseInt(timeZone.substring(1));
			timeZone = timeZone.substring(0, 1) + String.format("%02d%02d", minutes / 60, minutes % 60);
		}
		// A four-digit offset such as "+0530" is already in the form "Z" accepts and passes
		// through unchanged.
		builder.append(timeZone);
		String newDate = builder.toString();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSSZ");
		Date parsedDate = dateFormat.parse(newDate);
		return parsedDate.getTime();

	}

	public static long convertWMICDateToTimestamp(String wmicDate) throws ParseException {
		Pattern pattern = Pattern.compile("^([0123456789]{14})[.]([*]{6})([+-][*]{3,4})$");
		Matcher matcher = pattern.matcher(wmicDate);
		matcher.find();
		String datePart = matcher.group(1);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date parsedDate = dateFormat.parse(datePart);
		return parsedDate.getTime();

	}

	/**
	 * Returns "" when the path does not exist. Otherwise each line gets a trailing "\n", including
	 * the last one. On a read error the stack trace is printed and the lines read so far are
	 * returned.
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return "";
		BufferedReader br = null;

		String op = "";

		try {

			String sCurrentLine;

			br = new BufferedReader(new FileReader(path));

			while ((sCurrentLine = br.readLine()) != null) {

				op += sCurrentLine + "\n";

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the file handle even when reading failed midway.
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return op;

	}

}
