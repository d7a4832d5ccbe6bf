/*
 * Flattens the model into one list for a structured viewer. getElements ignores its input, takes
 * the root's first child, and collects every descendant of it in depth-first pre-order, without
 * that child itself. The root must have at least one child, or indexing the first child fails.
 * getAllElements and getActiveElements both reuse this list, the latter keeping only active
 * parameters.
 */
package pcalc.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import pcalc.core.model.IModelComponent;
import pcalc.core.model.IModelController;

/**
 * implementation für jface structured viewer
 *
 *
 */
public class ParametersStructuredContentProvider implements IStructuredContentProvider {

    private final IModelController model;

    public ParametersStructuredContentProvider(IModelController model) {
        this.model = model;
    }

    @Override
    public void dispose() {
    }

    /**
     * Keeps the pre-order of getElements and drops components whose parameter is not active.
     */
    public List<IModelComponent> getActiveElements() {

        Object[] list = getElements(null);

        List<IModelComponent> result = new ArrayList<IModelComponent>();

        for (Object element : list) {
            IModelComponent mc = (IModelComponent) element;
            if (mc.getPara().isActive()) {
                result.add(mc);
            }
        }
        return result;
    }

    public List<IModelComponent> getAllElements() {

        Object[] list = getElements(null);

        List<IModelComponent> result = new ArrayList<IModelComponent>();

        for (Object element : list) {
            result.add((IModelComponent) element);
        }
        return result;
    }

    /**
     * Appends into the given list and returns it. Example: children A (with child A1) and B give
     * A, A1, B.
     */
    private List<Object> getChildren(List<Object> list, IModelComponent parentComponent) {
        for (IModelComponent mc : parentComponent.getChildren(null)) {
            list.add(mc);
            if (mc.hasChildren()) {
                getChildren(list, mc);
            }
        }

        return list;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        List<Object> list = new ArrayList<Object>();
        IModelComponent[] mc = model.getRootItem().getChildren(null);
        return getChildren(list, mc[0]).toArray();
    }

    public IModelController getModel() {
        return model;
    }

    public Object getParent(Object child) {
        return ((IModelComponent) child).getParent();
    }

    public boolean hasChildren(Object parent) {
        return ((IModelComponent) parent).hasChildren();
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
