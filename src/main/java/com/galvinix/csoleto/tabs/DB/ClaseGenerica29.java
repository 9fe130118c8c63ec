/*
 * Holds one VACACIONES row in public mutable fields that ClaseGenerica29_Controller reads and
 * writes directly. Its valores method stores item01 to item29 in columns of the same names, and
 * the list query builds rows back through the positional constructor from cursor columns 1 to 29.
 * item09 is the key that both the replace-by-NIT step and the query use.
 */
package com.galvinix.csoleto.tabs.DB;

/**
 * Row of 29 positional strings (item01 to item29), as the SOAP service sends them in
 * _item01 to _item29. The no-argument constructor leaves every item as "", never null.
 */
public class ClaseGenerica29 {
	/**
	 * Public fields with no accessors: every reader and writer uses them by name, so renaming one
	 * means renaming its column in the controller too.
	 */
	public String item01, item02, item03, item04, item05, item06, item07,
			item08, item09, item10, item11, item12, item13, item14,
			item15, item16, item17, item18, item19, item20, item21,
			item22, item23, item24, item25, item26, item27, item28,
			item29;

	/**
	 * Every item starts as "", so a row built empty can be stored or compared without null checks.
	 */
	public ClaseGenerica29() {
		item01 = "";
		item02 = "";
		item03 = "";
		item04 = "";
		item05 = "";
		item06 = "";
		item07 = "";
		item08 = "";
		item09 = "";
		item10 = "";
		item11 = "";
		item12 = "";
		item13 = "";
		item14 = "";
		item15 = "";
		item16 = "";
		item17 = "";
		item18 = "";
		item19 = "";
		item20 = "";
		item21 = "";
		item22 = "";
		item23 = "";
		item24 = "";
		item25 = "";
		item26 = "";
		item27 = "";
		item28 = "";
		item29 = "";
	}

	/**
	 * Argument order must match cursor columns 1 to 29. Values are kept as given, so a SQL NULL
	 * read by getString stays null here, unlike the empty constructor.
	 */
	public ClaseGenerica29(String aItem01, String aItem02, String aItem03, String aItem04,
			String aItem05, String aItem06, String aItem07, String aItem08,
			String aItem09, String aItem10, String aItem11, String aItem12,
			String aItem13, String aItem14, String aItem15, String aItem16,
			String aItem17, String aItem18, String aItem19, String aItem20,
			String aItem21, String aItem22, String aItem23, String aItem24,
			String aItem25, String aItem26, String aItem27, String aItem28,
			String aItem29) {
		item01 = aItem01;
		item02 = aItem02;
		item03 = aItem03;
		item04 = aItem04;
		item05 = aItem05;
		item06 = aItem06;
		item07 = aItem07;
		item08 = aItem08;
		item09 = aItem09;
		item10 = aItem10;
		item11 = aItem11;
		item12 = aItem12;
		item13 = aItem13;
		item14 = aItem14;
		item15 = aItem15;
		item16 = aItem16;
		item17 = aItem17;
		item18 = aItem18;
		item19 = aItem19;
		item20 = aItem20;
		item21 = aItem21;
		item22 = aItem22;
		item23 = aItem23;
		item24 = aItem24;
		item25 = aItem25;
		item26 = aItem26;
		item27 = aItem27;
		item28 = aItem28;
		item29 = aItem29;
	}

}
