/*
 * Plugin activator; its early-startup hook has an empty body.
 */
package pcalc.ui.properties;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class Activator extends AbstractUIPlugin implements IStartup {

	@Override
	public void earlyStartup() {
	}
}
