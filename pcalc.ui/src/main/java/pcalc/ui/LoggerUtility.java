/*
 * Writes info-level messages to the running plug-in's platform log, so Activator.start must
 * already have run.
 */
package pcalc.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class LoggerUtility {
	private LoggerUtility(){
		// hide default constructor
	}
		
	public static void info(String msg){
		ILog log = Activator.getDefault().getLog();
		
		String aMessage = msg + "\n";
		// The status carries the bundle's symbolic name and code OK.
		Status status = new Status(IStatus.INFO, Activator.getDefault().getBundle().getSymbolicName(), IStatus.OK, aMessage, null);
		log.log(status);
	}

}
