/*
 * A tree content provider that owns the model. The constructor creates a new ModelControllerImpl,
 * passes it to ParametersViewFilterManagerUtility and registers itself as a listener, so any model
 * change refreshes the viewer on the UI thread. Children are sorted by name without regard to
 * case, and only components with active parameters are shown. The constructor also logs the
 * workspace location and, if it exists, the pcalcDB directory inside it.
 */
package pcalc.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

import pcalc.core.model.IModelComponent;
import pcalc.core.model.IModelController;
import pcalc.core.model.ModelControllerImpl;

public class ParametersTreeContentProvider implements PropertyChangeListener, ITreeContentProvider {

    private static final Logger LOGGER = Logger.getLogger(ParametersTreeContentProvider.class);
    private final IModelController model;
    private final Viewer viewer;
    private final Display display;

    public ParametersTreeContentProvider(Viewer viewer, Display display) {

        this.viewer = viewer;
        this.display = display;

        IPath pathWorkspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
        LOGGER.info("Workspace location '" + pathWorkspace.toOSString() + "'");
        // The path is built with a backslash separator and is only logged when it names an
        // existing directory.
        String databasePath = pathWorkspace.toOSString() + "\\pcalcDB";
        File f = new File(databasePath);

        if (f.isDirectory()) {
            LOGGER.info("Database location '" + databasePath + "'");
        }

        model = new ModelControllerImpl();
        ParametersViewFilterManagerUtility.init(model);

        model.addPropertyChangeListener(this);
    }

    @Override
    public void dispose() {
        // Removing the listener stops model changes from refreshing a viewer that is gone.
        model.removePropertyChangeListener(this);
    }

    @Override
    public Object[] getChildren(Object parent) {

        // Lower-casing both names sorts "alpha" before "Beta".
        IModelComponent[] mc = ((IModelComponent) parent).getChildren(new Comparator<IModelComponent>() {

            @Override
            public int compare(IModelComponent first, IModelComponent second) {
                return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
            }
        });

        List<IModelComponent> list = new ArrayList<IModelComponent>();
        for (IModelComponent m : mc) {
            // An inactive component is hidden together with its whole subtree, since its children
            // are never requested.
            if (m.getPara().isActive()) {
                list.add(m);
            }
        }

        return list.toArray();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input must itself be a model component, and its active children form the top
        // level of the tree.
        return getChildren(inputElement);
    }

    public IModelController getModel() {
        return model;
    }

    @Override
    public Object getParent(Object child) {
        return ((IModelComponent) child).getParent();
    }

    @Override
    public boolean hasChildren(Object parent) {
        return ((IModelComponent) parent).hasChildren();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // nothing to do
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Events may come from any thread; syncExec blocks the caller until the refresh has run on
        // the UI thread, and is skipped once the display is disposed.
        if (null != display && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                @Override
                public void run() {

                    // Checked again because the display can be disposed between scheduling and
                    // running the refresh.
                    if (Display.getCurrent() != null && !display.isDisposed()) {
                        LOGGER.debug("propertyChange");
                        viewer.refresh();
                    }
                }
            });

        }
    }
}
