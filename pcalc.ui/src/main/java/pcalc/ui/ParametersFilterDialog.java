/*
 * A list selection dialog that spreads check state through the table of model components. Checking
 * or unchecking an item gives the same state to every row whose text equals the item's label or
 * starts with the label plus " | ". Checking also checks the rows of each ancestor up to, but not
 * including, the root composite. initEventhandler must be called once the viewer exists; before
 * that getViewer returns null and no listener is added.
 */
package pcalc.ui;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.ListSelectionDialog;

import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;

public class ParametersFilterDialog extends ListSelectionDialog {

    /**
     * Set while one check change is handled, so any notification arriving during that handling is
     * ignored.
     */
    private boolean active = false;
    public ParametersFilterDialog(Shell parentShell, Object input, IStructuredContentProvider contentProvider,
            ILabelProvider labelProvider, String message) {
        super(parentShell, input, contentProvider, labelProvider, message);
    }

    void initEventhandler(){
        if (getViewer() != null) {
            getViewer().addCheckStateListener(new ICheckStateListener() {

                @Override
                public void checkStateChanged(CheckStateChangedEvent event) {
                    if (!active) {
                        active = true;
                        // Every checked element is expected to be a LeafImpl; any other element
                        // type throws a ClassCastException here.
                        ModelControllerImpl.LeafImpl mc = (ModelControllerImpl.LeafImpl) event.getElement();
                        ILabelProvider labels = (ILabelProvider) getViewer().getLabelProvider();
                        if (null != mc) {
                            // the row of the item and the rows of its children: "item | child"
                            String label = labels.getText(mc);
                            for (TableItem element : getViewer().getTable().getItems()) {
                                // Example: for label "A", the rows "A" and "A | B" follow the
                                // change, while a row "AB" does not, because the separator must
                                // follow the label.
                                if (element.getText().equals(label) || element.getText().startsWith(label + " | ")) {
                                    element.setChecked(event.getChecked());
                                }
                            }
                        }

                        if (null != mc) {
                            IModelComponent item = mc.getParent();
                            // Unchecking leaves ancestors as they are. Example: checking C under B
                            // under A under the root checks the rows labelled B and then A.
                            if (event.getChecked()) {
                                while (item != null && !(item instanceof ModelControllerImpl.CompositeImplRoot)) {
                                    String labelParent = labels.getText(item);
                                    for (TableItem element : getViewer().getTable().getItems()) {
                                        if (element.getText().equals(labelParent)) {
                                            element.setChecked(true);
                                        }
                                    }
                                    item = item.getParent();
                                }
                            }
                        }
                        active = false;
                    }
                }
            });
        }
    }
}
