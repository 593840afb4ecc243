/*
 * Resolves expression strings from MIDI mappings into numbers and turns OSC format strings into
 * messages. A static table, filled once with note names, maps variable names to values. evaluate
 * reads that table, and defineVariable can add or replace entries in it. formatOscMessage
 * substitutes numbered arguments into a format, then splits the result into an address and typed
 * arguments.
 */
package com.pritato.sensorizer.server.variables;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.osc.OscMessage;
import com.pritato.sensorizer.server.mappings.OscMapping;
import com.pritato.sensorizer.server.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.NonNull;

public class Variables {
	
	/**
	 * Shared by all callers; keys are case-sensitive names such as "C4" or "F#2".
	 */
	static private Hashtable<String, Variable> variables = new Hashtable<String, Variable>();
	
	/**
	 * Init the notes
	 */
	static {
		// Counts up from zero over 12 names per octave, with no sharp after E or B. So C0=0,
		// C#0=1, E0=4, F0=5 and C1=12, and B10, the last of 11 octaves, is 131.
		int counter = 0;
		final char[] letters = new char[] {'C', 'D', 'E', 'F', 'G', 'A', 'B'};
		
		for (int i = 0; i <= 10; i++) {
			for (char letter : letters) {
				String key = "" + letter + i;
				defineVariable(key, counter++);
				
				if (letter != 'E' && letter != 'B') {
					key = "" + letter + "#" + i;
					defineVariable(key, counter++);
				}
			}
		}
	}
	
	static public void defineVariable(String key, double value) {
		variables.put(key, new Variable(value));
	}
	
	/**
	 * Casting truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
	 */
	static public int evaluateAsInt(String expression, double[] args) {
		return (int) evaluate(expression, args);
	}
	
	static public double evaluate(String expression, double[] args) {
		if (Utils.isEmpty(expression)) {
			return 0;
		}
		
		String key = null;
		char firstChar = expression.charAt(0);
		if (firstChar == '$') {
			// argument
			String argName = expression.substring(2, expression.length() - 1);
			// A "$" expression needs at least three characters and is read as "${n}", so "${1}"
			// takes args[1]. "$velocity" fails to parse but keeps argNum 0, so it takes args[0]
			// when args is non-empty. An out-of-range or non-numeric index falls through and is
			// looked up as a variable name.
			key = argName;
			int argNum = 0;
			try {
				argNum = Integer.parseInt(argName);
			} catch (NumberFormatException e) {
				if (!"$velocity".equals(expression)) {
					argNum = -1;
				}
			}
		
			if (argNum >= 0 && argNum < args.length) {
				return args[argNum];
			}
		}
		else if (firstChar >= 'A' && firstChar <= 'Z' || firstChar >= 'a' && firstChar <= 'z') {
			// variable
			key = expression;
		}
		
		// get var
		double value = 0;
		// Unknown names are logged and yield 0. Text not starting with "$" or a letter, such as
		// "-1.5", is parsed as a number, and unparseable text also yields 0.
		if (key != null) {
			Variable variable = variables.get(key);
			if (variable != null) {
				value = variable.getValue();
			}
			else {
				Debug.log(-2, "Invalid variable name in MIDI Mapping: " + key);
			}
		}
		else {
			try {
				value = Double.parseDouble(expression);
			}
			catch (NumberFormatException e) {
				Debug.errorWithCause("Invalid variable name in MIDI Mapping: " + key, e);
			}
		}
		
		return value;
	}
	
	
	
	/* OSC Formatting */
	
	
	private static ArrayList<Pattern> patternCache = new ArrayList<Pattern>(2);
	
	public static OscMessage formatOscMessage(String format, double[] args, OscMapping.CAST_TYPE type) {
		if (format != null) {
			// replace args with values
			for (int i = 0; i < args.length; i++) {
				// Patterns are compiled once per argument index and kept across calls; index i
				// matches the literal "${i}".
				if (i >= patternCache.size()) {
					patternCache.add(i, Pattern.compile("\\$\\{" + i + "\\}"));
				}
				
				// With INT each value is truncated before substitution, so 60.7 becomes "60";
				// otherwise the double's text, such as "60.7", is used.
				String replacement = type == OscMapping.CAST_TYPE.INT ? "" + ((int) args[i]) : "" + args[i];
				format = patternCache.get(i).matcher(format).replaceAll(replacement);
			}
			
			// tokenize
			String[] pieces = format.split(" ");
			if (pieces.length > 0 && pieces[0].length() > 0) {
				OscMessage msg = new OscMessage(pieces[0]);
				
				for (int i = 1; i < pieces.length; i++) {
					try {
						switch (type) {
						case INT:
							msg.addInt(Integer.valueOf(pieces[i]));
							break;
						case FLOAT:
							msg.addFloat(Float.valueOf(pieces[i]));
							break;
						// Any other cast type adds every piece as a string.
						default:
							msg.addString(pieces[i]);
						}
					}
					catch (NumberFormatException e) {
						// can't cast, add as string by default
						Debug.log(2, "OSC msg: could not cast argument: " + e.getMessage());
						msg.addString(pieces[i]);
					}
				}
				return msg;
			}
		}
		return null;
	}
	
	@Data
	public static class Variable {		
		@NonNull
		private double value;
	}
	
}
