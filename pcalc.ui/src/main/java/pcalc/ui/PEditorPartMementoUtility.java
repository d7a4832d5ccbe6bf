/*
 * Keeps one on/off setting, under the key showProbability, in the plug-in preferences. Each call
 * first creates the shared static memento if it is missing, but the value itself is read from and
 * written to the preferences. Activator must already be started.
 */
package pcalc.ui;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * hilfsklasse fuer IMemento
 * 
 */
public final class PEditorPartMementoUtility {

	private static final String P_SHOW_PROBABILIY_KEY = "showProbability";
	private static IMemento memento;

	private PEditorPartMementoUtility() {
		// hide default constructor
	}

	/**
	 * initiale value:WriteRoot memento.
	 */
	public static void initMemento() {
		if (memento == null) {
			// Erzeugen eine leeres memento Objekt.
			memento = XMLMemento.createWriteRoot("PBS_EDITOR");
		}
	}

	public static boolean readSettings() {
		initMemento();

		Preferences preferences = Activator.getDefault().getPluginPreferences();
		// Setting the default on every read makes a key that was never written read as false.
		preferences.setDefault(P_SHOW_PROBABILIY_KEY, false);
		final boolean showProbability = preferences.getBoolean(P_SHOW_PROBABILIY_KEY);

		return showProbability;
	}

	/**
	 * @param value
	 *            boolean.
	 */
	public static void writeSettings(final boolean value) {
		initMemento();

		Preferences preferences = Activator.getDefault().getPluginPreferences();

		preferences.setValue(P_SHOW_PROBABILIY_KEY, value);
	}

}
