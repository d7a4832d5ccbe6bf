package pcalc.core.persistence;

public final class ParameterDAOUtility {

	public enum Type {
		xml
	}

	/**
	 * One value for the whole class. It is shared by every reader created after setName.
	 */
	private static String name;

	private ParameterDAOUtility() {
		// hide default constructor
	}

	/**
	 * @param fileName
	 *            Datei, auf der die nächsten ParameterDAO arbeiten
	 */
	public static void setName(final String fileName) {
		name = fileName;
	}

	/**
	 * Only xml yields a reader. Any other type, including null, yields null. Each reader works on
	 * the file name last passed to setName.
	 */
	public static ParameterDAO createParameterReader(final Type type) {
		return Type.xml.equals(type) ? new ParameterDAO(name) : null;
	}
}
