package pcalc.core.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractTools {

	/**
	 * zerlegt einen Text, in dem jedem Feld ein Trennzeichen folgt; leere Felder bleiben erhalten.
	 * 
	 * @return die Felder
	 */
	public static List<String> tokenizeString(final String text, final String delimiter) {
		// A limit of -1 keeps trailing empty fields. Pattern.quote makes the delimiter literal, so
		// "|" or "." do not act as regex.
		final List<String> tokens = new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(delimiter), -1)));
		// hinter dem Trennzeichen des letzten Feldes folgt nichts mehr
		if (tokens.get(tokens.size() - 1).isEmpty())
			tokens.remove(tokens.size() - 1);
		return tokens;
	}

	/**
	 * @param text
	 *            Felder, jedes gefolgt von ";"
	 */
	public static List<String> tokenizeString(final String text) {
		return tokenizeString(text, ";");
	}
}
