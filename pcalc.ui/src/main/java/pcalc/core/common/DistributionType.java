package pcalc.core.common;

/**
 * The first four types are leaf distributions, as offered in Meta.getItems. The derived types are
 * groups.
 */
public enum DistributionType {
	normal("Normal"), logistic("Logistic"), triangle("Triangle"), equal("Equal"),
	derived_and("AND"), derived_or("OR"), derived_root("Model");

	private final String displayName;

	private DistributionType(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            Anzeigename
	 * @return der Typ des Anzeigenamens; ein unbekannter Name (etwa die noch leere Auswahl des Editors) ergibt
	 *         {@link #normal}
	 */
	public static DistributionType getType(final String displayName) {
		for (DistributionType type : values()) {
			// The comparison is exact and case-sensitive, so "triangle" gives normal.
			if (type.displayName.equals(displayName))
				return type;
		}
		return normal;
	}
}
