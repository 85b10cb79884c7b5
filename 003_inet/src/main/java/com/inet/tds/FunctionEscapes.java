/*
 * Rewrites the body of an ODBC {fn ...} escape into server SQL using three static lookup tables
 * filled once in the static initializer. translate reads the name before the first '(' and tries
 * the scalar table first, then the date table. For TIMESTAMPADD and TIMESTAMPDIFF it also maps the
 * first argument through the interval table. A name found in neither table comes back still
 * wrapped as {fn ...}.
 */
package com.inet.tds;

import java.util.Hashtable;

/**
 * This class translates standard odbc function escapes to the server's syntax.
 * Support is provided for scalar functions, time date functions and TSI date interval types.
 * String functions are not currently supported.
 */
public class FunctionEscapes {

	/**
	 * ODBC scalar name to server function name; the rest of the call, from '(' on, is copied
	 * unchanged.
	 */
	private final static Hashtable scalarFunctions = new Hashtable();
	/**
	 * Each value is a server prefix that already holds the opening parenthesis and the date-part
	 * argument, so only the caller's arguments follow it.
	 */
	private final static Hashtable dateFunctions = new Hashtable();
	private final static Hashtable datePartUnits = new Hashtable();
	/**
	 * translate tests for these two prefixes by reference, which works because the date table
	 * stores these same String instances.
	 */
	private final static String datediffPrefix = "DATEDIFF(";
	private final static String dateaddPrefix = "DATEADD(";

	static {
		scalarFunctions.put("ABS", "ABS");
		scalarFunctions.put("ACOS", "ACOS");
		scalarFunctions.put("ASIN", "ASIN");
		scalarFunctions.put("ATAN", "ATAN");
		scalarFunctions.put("ATAN2", "ATAN2");
		scalarFunctions.put("CEILING", "CEILING");
		scalarFunctions.put("COS", "COS");
		scalarFunctions.put("COT", "COT");
		scalarFunctions.put("DEGREES", "DEGREES");
		scalarFunctions.put("EXP", "EXP");
		scalarFunctions.put("FLOOR", "FLOOR");
		scalarFunctions.put("LOG", "LOG");
		scalarFunctions.put("LOG10", "LOG10");
		scalarFunctions.put("PI", "PI");
		scalarFunctions.put("POWER", "POWER");
		scalarFunctions.put("RADIANS", "RADIANS");
		scalarFunctions.put("RAND", "RAND");
		scalarFunctions.put("ROUND", "ROUND");
		scalarFunctions.put("SIGN", "SIGN");
		scalarFunctions.put("SIN", "SIN");
		scalarFunctions.put("SQRT", "SQRT");
		scalarFunctions.put("TAN", "TAN");

		scalarFunctions.put("NOW", "GETDATE");
		scalarFunctions.put("CURDATE", "GETDATE");
		scalarFunctions.put("CURTIME", "GETDATE");

		dateFunctions.put("DAYNAME", "DATENAME(dw,");
		dateFunctions.put("DAYOFMONTH", "DATEPART(dd,");
		dateFunctions.put("DAYOFWEEK", "DATEPART(dw,");
		dateFunctions.put("DAYOFYEAR", "DATEPART(dy,");
		dateFunctions.put("HOUR", "DATEPART(hh,");
		dateFunctions.put("MINUTE", "DATEPART(mi,");
		dateFunctions.put("MONTH", "DATEPART(mm,");
		dateFunctions.put("MONTHNAME", "DATENAME(mm,");
		dateFunctions.put("QUARTER", "DATEPART(qq,");
		dateFunctions.put("SECOND", "DATEPART(ss,");
		dateFunctions.put("WEEK", "DATEPART(wk,");
		dateFunctions.put("YEAR", "DATEPART(yy,");
		dateFunctions.put("TIMESTAMPDIFF", datediffPrefix);
		dateFunctions.put("TIMESTAMPADD", dateaddPrefix);

		datePartUnits.put("SQL_TSI_FRAC_SECOND", "ms");
		datePartUnits.put("SQL_TSI_SECOND", "ss");
		datePartUnits.put("SQL_TSI_MINUTE", "mi");
		datePartUnits.put("SQL_TSI_HOUR", "hh");
		datePartUnits.put("SQL_TSI_DAY", "dd");
		datePartUnits.put("SQL_TSI_WEEK", "wk");
		datePartUnits.put("SQL_TSI_MONTH", "mm");
		datePartUnits.put("SQL_TSI_QUARTER", "qq");
		datePartUnits.put("SQL_TSI_YEAR", "yy");
	}

	/**
	 * Expects s to hold a function name followed by '('; leading blanks and the case of the name
	 * don't matter.
	 */
	public static String translate(String s) throws java.sql.SQLException {
		s = s.trim();
		final int parenLoc2 = s.indexOf('(');
		final String f = s.substring(0, parenLoc2).trim().toUpperCase();
		String f2 = (String)scalarFunctions.get(f);
		if (f2 != null) {
			// For example now() gives ' GETDATE() ', padded with a space on each side.
			return ' ' + f2 + s.substring(parenLoc2) + ' ';
		}
		f2 = (String)dateFunctions.get(f);
		if (f2 != null) {
			final int start = parenLoc2 + 1;
			// For example TIMESTAMPADD(SQL_TSI_DAY, 1, d) becomes DATEADD(dd, 1, d): the text up
			// to the first comma is replaced by the mapped unit, and an unlisted unit is kept as
			// given.
			if (f2 == datediffPrefix || f2 == dateaddPrefix) {
				final int commaLoc = s.indexOf(",", start);
				final String units = s.substring(start, commaLoc).trim().toUpperCase();
				String nUnits = (String)datePartUnits.get(units);
				if (nUnits == null) {
					nUnits = units;
				}
				return ' ' + f2 + nUnits + s.substring(commaLoc) + ' ';
			}
			// For example month(d) becomes DATEPART(mm,d).
			return ' ' + f2 + s.substring(start) + ' ';
		}
		return "{fn " + s + '}';
	}

}
