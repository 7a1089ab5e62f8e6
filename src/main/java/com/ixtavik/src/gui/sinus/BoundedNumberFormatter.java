/*
 * Converts between a numeric field value and its text, using a fixed number of decimals and a unit
 * suffix. Parsing strips the suffix and clamps the number into [min, max]. EDIT mode leaves the
 * suffix out so only the digits are edited.
 */
package com.ixtavik.src.gui.sinus;

import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;

public class BoundedNumberFormatter extends JFormattedTextField.AbstractFormatter {
	private static final long serialVersionUID = 1L;
	private static final Locale LOCALE = Locale.US;
	public enum DisplayMode {DEFAULT, EDIT};
	
	private final String suffix;
	private final DisplayMode mode;
	private final double min, max;
	private final String format;
	
	public BoundedNumberFormatter(String suffix, DisplayMode mode){
		this(suffix, mode, 2);
	}
	public BoundedNumberFormatter(String suffix, DisplayMode mode, int digits){
		this(suffix, mode, digits, -Double.MAX_VALUE, Double.MAX_VALUE);
	}
	public BoundedNumberFormatter(String suffix, DisplayMode mode, double min, double max){
		this(suffix, mode, 2, min, max);
	}
	public BoundedNumberFormatter(String suffix, DisplayMode mode, int digits, double min, double max){
		super();
		this.suffix = suffix;
		this.mode = mode;
		this.min = min;
		this.max = max;
		// digits becomes a printf pattern, e.g. 2 gives "%.2f"; shorter constructors default to 2
		// digits and an unbounded range.
		this.format = "%." + digits + "f";
	}
	
	@Override
	public Object stringToValue(String text) throws ParseException {
		double value = 0;
		if(text != null && !text.isEmpty()){
			// suffix acts as a regular expression, and every match is removed, not only a trailing
			// one.
			String trim = text.trim().replaceAll(suffix, "");
			try{
				value = Double.parseDouble(trim);
			}catch(NumberFormatException e){
				value = 0;
			}
		}
		// Empty, null or unparsable text yields 0 before clamping, so with min 5 the result is 5.
		if(value < min) value = min;
		if(value > max) value = max;
		return value;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		double result = value != null ? (double) value : 0;
		switch(mode){
			case EDIT: return String.format(LOCALE, format, result);
			// The US locale keeps '.' as the decimal mark for parseDouble; 3.14159 with suffix "
			// Hz" shows "3.14 Hz".
			default: return String.format(LOCALE, format + "%s", result, suffix);
		}
	}
	
	//Parses the text without its suffix, clamped to the bounds; 0 if it can't be parsed.
	public double parseValue(String text){
		try{
			return (double) stringToValue(text);
		}catch(ParseException e){
			return 0d;
		}
	}
}
