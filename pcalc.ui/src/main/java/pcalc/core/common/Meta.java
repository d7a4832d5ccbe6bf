package pcalc.core.common;

import java.util.Locale;

/**
 * Felder des Editors mit Beschriftung und Anzahl der Nachkommastellen.
 */
public enum Meta {
	/**
	 * All numeric fields have two decimals. DIST and READY have none because they are not numbers.
	 */
	P0("P0", 2), P50("P50", 2), P100("P100", 2), SIGMA("Sigma", 2), XI("Xi", 2), ACTUAL("Actual", 2),
	BASE("Base", 2), DIST("Distribution", 0), READY("Ready", 0);

	private final String label;

	private final int digits;

	private Meta(final String label, final int digits) {
		this.label = label;
		this.digits = digits;
	}

	public String getLabel() {
		return label;
	}

	public int getDigits() {
		return digits;
	}

	/**
	 * @return die Auswahl des Feldes: für {@link #DIST} die Verteilungen eines Blattes
	 */
	public String[] getItems() {
		if (this != DIST)
			return new String[0];
		return new String[] { DistributionType.normal.getDisplayName(), DistributionType.logistic.getDisplayName(),
				DistributionType.triangle.getDisplayName(), DistributionType.equal.getDisplayName() };
	}

	/**
	 * Locale.US makes the decimal separator ".", which the stored and copied values rely on.
	 */
	public static Locale getLocale() {
		return Locale.US;
	}

	public static String getString(final double value) {
		// The output always has two decimals, whatever getDigits says.
		return String.format(getLocale(), "%.2f", value);
	}
}
