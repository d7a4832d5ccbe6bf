/*
 * Starts the workbench on a new display with the first window in perspective Perspective.ID, and
 * maps a workbench restart to the restart exit code.
 */
package pcalc.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Start der Anwendung: die Workbench mit der Perspektive {@link Perspective#ID}.
 */
public class Application implements IApplication {

	@Override
	public Object start(final IApplicationContext context) {
		final Display display = PlatformUI.createDisplay();
		try {
			final int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return Perspective.ID;
				}
			});
			return (code == PlatformUI.RETURN_RESTART) ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// Runs in finally, so the display is released even when the workbench fails.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final IWorkbench workbench = PlatformUI.getWorkbench();
			// Closing must happen on the display's UI thread, so syncExec hands it there and
			// waits.
			workbench.getDisplay().syncExec(() -> workbench.close());
		}
	}
}
