/*
 * Checks string-encoded values against constraints, with one nested class per data type. Each
 * method parses its arguments in its type's way and compares them, returning normally when the
 * check passes and throwing a bare Exception with no message when it fails. Input the parser
 * rejects raises the library's own exception instead. The nested classes reuse the java.lang names
 * String, Boolean, Integer and Double, so inside this class those types must be written fully
 * qualified. The methods are static and share no state apart from the date format in DateTime.
 */
package edu.mit.ll.wfsri.profiles;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class DataTypes {

	public static class String {
		/**
		 * Compares exact text. A null equalTo throws NullPointerException, while a null value only
		 * fails the check.
		 */
		public static void validateEquals(java.lang.String equalTo, java.lang.String value)
				throws Exception {
			if (!equalTo.equals(value)) {
				throw new Exception();
			}
		}

		public static void validateUnequals(java.lang.String unequalTo, java.lang.String value)
				throws Exception {
			if (unequalTo.equals(value)) {
				throw new Exception();
			}
		}
	}

	public static class Boolean {
		/**
		 * parseBoolean never throws: any text other than true, in any case, reads as false. So
		 * "yes" and "no" count as equal here.
		 */
		public static void validateEquals(java.lang.String equalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Boolean.parseBoolean(equalTo) != java.lang.Boolean.parseBoolean(value)) {
				throw new Exception();
			}
		}

		public static void validateUnequals(java.lang.String unequalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Boolean.parseBoolean(unequalTo) == java.lang.Boolean.parseBoolean(value)) {
				throw new Exception();
			}
		}
	}

	public static class Integer {
		public static void validateEquals(java.lang.String equalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Integer.parseInt(equalTo) != java.lang.Integer.parseInt(value)) {
				throw new Exception();
			}
		}

		public static void validateUnequals(java.lang.String unequalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Integer.parseInt(unequalTo) == java.lang.Integer.parseInt(value)) {
				throw new Exception();
			}
		}

		/**
		 * Fails when the span from lowerBound to upperBound is larger than range. For lowerBound
		 * 10, upperBound 25 and range 10, the span of 15 is over the limit, so it throws. A span
		 * equal to range passes, and an upperBound below lowerBound gives a negative span that
		 * passes any non-negative range.
		 */
		public static void validateRange(java.lang.String lowerBound, java.lang.String upperBound, java.lang.String range)
				throws Exception {
			if (java.lang.Integer.parseInt(upperBound) - java.lang.Integer.parseInt(lowerBound) > java.lang.Integer.parseInt(range)) {
				throw new Exception();
			}
		}

		/**
		 * Equal values pass; only a lowerBound strictly below floorValue fails.
		 */
		public static void validateLowerBound(java.lang.String lowerBound, java.lang.String floorValue)
				throws Exception {
			if (java.lang.Integer.parseInt(lowerBound) < java.lang.Integer.parseInt(floorValue)) {
				throw new Exception();
			}
		}

		/**
		 * Equal values pass; only an upperBound strictly above ceilingValue fails.
		 */
		public static void validateUpperBound(java.lang.String upperBound, java.lang.String ceilingValue)
				throws Exception {
			if (java.lang.Integer.parseInt(upperBound) > java.lang.Integer.parseInt(ceilingValue)) {
				throw new Exception();
			}
		}
	}

	public static class Double {
		/**
		 * Compares parsed numbers rather than text, so "1.0" equals "1". NaN never equals
		 * anything, so NaN on either side fails.
		 */
		public static void validateEquals(java.lang.String equalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Double.parseDouble(equalTo) != java.lang.Double.parseDouble(value)) {
				throw new Exception();
			}
		}

		public static void validateUnequals(java.lang.String unequalTo, java.lang.String value)
				throws Exception {
			if (java.lang.Double.parseDouble(unequalTo) == java.lang.Double.parseDouble(value)) {
				throw new Exception();
			}
		}

		/**
		 * Uses the same span test as the integer form, but in floating point, so fractional ranges
		 * such as 0.5 work.
		 */
		public static void validateRange(java.lang.String lowerBound, java.lang.String upperBound, java.lang.String range)
				throws Exception {
			if (java.lang.Double.parseDouble(upperBound) - java.lang.Double.parseDouble(lowerBound) > java.lang.Double.parseDouble(range)) {
				throw new Exception();
			}
		}

		public static void validateLowerBound(java.lang.String lowerBound, java.lang.String floorValue)
				throws Exception {
			if (java.lang.Double.parseDouble(lowerBound) < java.lang.Double.parseDouble(floorValue)) {
				throw new Exception();
			}
		}

		public static void validateUpperBound(java.lang.String upperBound, java.lang.String ceilingValue)
				throws Exception {
			if (java.lang.Double.parseDouble(upperBound) > java.lang.Double.parseDouble(ceilingValue)) {
				throw new Exception();
			}
		}
	}

	public static class DateTime {
		/**
		 * The 'Z' is a literal, so no zone is parsed and times are read in the JVM default zone.
		 * Both sides parse the same way. The format is lenient, so out-of-range fields roll over
		 * rather than fail. SimpleDateFormat is not thread-safe, so the methods using it are
		 * synchronized.
		 */
		private static SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");

		/**
		 * parse reads from the start of the text and may leave trailing characters unused, while a
		 * prefix that does not match the pattern throws ParseException. The Calendar here only
		 * carries the parsed instant back out as epoch millis.
		 */
		public static synchronized void validateEquals(java.lang.String equalTo, java.lang.String value)
				throws Exception {
			Date date = df.parse(equalTo);
			Calendar equalToTime = Calendar.getInstance();
			equalToTime.setTime(date);
			date = df.parse(value);
			Calendar valueTime = Calendar.getInstance();
			valueTime.setTime(date);
			if (equalToTime.getTimeInMillis() != valueTime.getTimeInMillis()) {
				throw new Exception();
			}
		}

		public static synchronized void validateUnequals(java.lang.String unequalTo, java.lang.String value)
				throws Exception {
			Date date = df.parse(unequalTo);
			Calendar unequalToTime = Calendar.getInstance();
			unequalToTime.setTime(date);
			date = df.parse(value);
			Calendar valueTime = Calendar.getInstance();
			valueTime.setTime(date);
			if (unequalToTime.getTimeInMillis() == valueTime.getTimeInMillis()) {
				throw new Exception();
			}
		}

		public static synchronized void validateRange(java.lang.String lowerBound, java.lang.String upperBound, java.lang.String range)
				throws Exception {
			Date date = df.parse(lowerBound);
			Calendar fromTime = Calendar.getInstance();
			fromTime.setTime(date);
			date = df.parse(upperBound);
			Calendar toTime = Calendar.getInstance();
			toTime.setTime(date);
			// newDuration takes ISO 8601 text such as P1D or PT6H and throws
			// IllegalArgumentException on anything else. getTimeInMillis adds the duration to
			// fromTime, so P1M covers a different number of days depending on the lower bound's
			// month. An upper bound 36 hours after the lower fails a P1D range.
			Duration duration = DatatypeFactory.newInstance().newDuration(range);
			if ((toTime.getTimeInMillis() - fromTime.getTimeInMillis()) > duration
					.getTimeInMillis(fromTime)) {
				throw new Exception();
			}
		}

		/**
		 * Works like the integer bound check, but on instants: an equal time passes and an earlier
		 * one fails.
		 */
		public static synchronized void validateLowerBound(java.lang.String lowerBound, java.lang.String floorValue)
				throws Exception {
			Date date = df.parse(lowerBound);
			Calendar fromTime = Calendar.getInstance();
			fromTime.setTime(date);
			date = df.parse(floorValue);
			Calendar floor = Calendar.getInstance();
			floor.setTime(date);
			if (fromTime.getTimeInMillis() < floor.getTimeInMillis()) {
				throw new Exception();
			}
		}

		public static synchronized void validateUpperBound(java.lang.String upperBound, java.lang.String ceilingValue)
				throws Exception {
			Date date = df.parse(upperBound);
			Calendar toTime = Calendar.getInstance();
			toTime.setTime(date);
			date = df.parse(ceilingValue);
			Calendar ceiling = Calendar.getInstance();
			ceiling.setTime(date);
			if (toTime.getTimeInMillis() > ceiling.getTimeInMillis()) {
				throw new Exception();
			}
		}
	}

}
