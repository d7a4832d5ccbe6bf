/*
 * Static helpers that keep a model's parameter filter in step with each parameter's active flag
 * and report the filter state in a status line. A filter is a list of parameter names. It is
 * rebuilt from the active flags (init, export), from every parameter (updateFilterDefault), from a
 * CSV file (import) or from a checkbox dialog (openEditFilter), and is then installed on the model
 * controller. The status line manager is static state shared by all callers; until setStatusline
 * supplies one, status updates do nothing.
 */
package pcalc.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import pcalc.core.model.IModelComponent;
import pcalc.core.model.IModelController;
import pcalc.core.model.IModelFilter;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.model.ModelFilterImpl;

public final class ParametersViewFilterManagerUtility {
  final static Logger LOGGER = Logger
      .getLogger(ParametersViewFilterManagerUtility.class);

  private ParametersViewFilterManagerUtility() {

  }

  private final static String[] EXTENSIONS = new String[] { "*.csv" };
  private static IStatusLineManager statuslineManager;

  public static void exportFilter(IModelComponent mc, Shell shell) {

    FileDialog fd = new FileDialog(shell, SWT.SAVE);
    fd.setText("Export Filter");
    fd.setFileName("filter.csv");
    fd.setFilterExtensions(EXTENSIONS);
    String filePath = fd.open();
    // FileDialog.open returns null when the user cancels; an empty path is also skipped, so
    // nothing is written.
    if (filePath != null && filePath.length() > 0) {
      IModelFilter mf = new ModelFilterImpl();
      // Exporting also replaces the model's current filter with one rebuilt from the active flags
      // before the file is written.
      updateFilterFromModel(mc.getModel(), mf);
      mf.exportFilter(filePath);
    }
  }

  public static IStatusLineManager getStatuslineManager() {
    return statuslineManager;
  }

  public static void importFilter(IModelComponent mc, Shell shell) {

    FileDialog fd = new FileDialog(shell);
    fd.setText("Import Filter");
    fd.setFilterExtensions(EXTENSIONS);
    String filePath = fd.open();
    if (filePath != null && filePath.length() > 0) {
      IModelFilter mf = new ModelFilterImpl();
      mf.importFilter(filePath);
      // Only the filter is replaced; the parameters' active flags are left as they are.
      mc.getModel().setFilter(mf);
    }
  }

  public static void init(IModelController mc) {
    LOGGER.debug("init");
    IModelFilter mf = new ModelFilterImpl();
    updateFilterFromModel(mc, mf);
    updateStatusline(mc);
  }

  public static void openEditFilter(IModelController modelController, Shell shell) {
    ParametersStructuredContentProvider cp = new ParametersStructuredContentProvider(modelController);

    // Snapshot taken before the dialog opens; after OK it is compared with the new selection to
    // find the parameters that were deselected.
    List<IModelComponent> activeOld = cp.getActiveElements();

    ILabelProvider labelProvider = new LabelProvider() {
      // The label walks up the parents until it reaches the child of the root, prefixing each
      // ancestor's name; for example, parameter "p" in group "g" directly under the root gives "g
      // | p".
      public String getText(Object element) {
        IModelComponent mc = (IModelComponent) element;
        String text = mc.getPara().getName();
        while (mc != null) {
          if (mc.getParent() instanceof ModelControllerImpl.CompositeImplRoot)
            break;
          mc = mc.getParent();
          text = mc.getName() + " | " + text;
        }
        return text;
      }
    };

    ParametersFilterDialog dlg = new ParametersFilterDialog(shell,
        modelController, cp, labelProvider, "Select all active items:");

    dlg.setTitle("Edit Filter");
    dlg.setInitialSelections(cp.getActiveElements().toArray());
    dlg.create();
    // Calls run in the order create, initEventhandler, open.
    dlg.initEventhandler();
    dlg.open();

    if (dlg.getReturnCode() == InputDialog.OK) {

      List<Object> activeNew = Arrays.asList(dlg.getResult());

      List<String> filterNew = new ArrayList<String>();
      for (Object element : activeNew) {
        IModelComponent mc = (IModelComponent) element;
        filterNew.add(mc.getPara().getName());
        mc.getPara().setActive(true);
      }

      // removeAll depends on the components' equals; what remains was active before but is not
      // selected now, so those parameters are deactivated and their editors closed.
      activeOld.removeAll(activeNew);
      for (Object element : activeOld) {
        IModelComponent mc = (IModelComponent) element;
        mc.getPara().setActive(false);
        ParametersActionDelegate.closeRelatedEditors(mc);
      }

      // The new filter holds only the names of the selected parameters.
      IModelFilter mf = new ModelFilterImpl();
      mf.setValues(filterNew);
      cp.getModel().setFilter(mf);
      updateStatusline(modelController);
    }
  }

  public static void setStatusline(IStatusLineManager statusline) {
    statuslineManager = statusline;
  }

  public static void updateFilterDefault(IModelController modelController) {
    ParametersStructuredContentProvider cp = new ParametersStructuredContentProvider(modelController);
    // The filter lists every parameter name, so nothing is filtered out; the active flags are not
    // changed.
    List<IModelComponent> allElements = cp.getAllElements();
    List<String> list = new ArrayList<String>();

    for (IModelComponent mc : allElements) {
      list.add(mc.getPara().getName());
    }
    IModelFilter mf = new ModelFilterImpl();
    mf.setValues(list);
    modelController.setFilter(mf);
  }

  private static void updateFilterFromModel(IModelController modelController,
      IModelFilter mf) {
    ParametersStructuredContentProvider cp = new ParametersStructuredContentProvider(modelController);
    List<IModelComponent> allElements = cp.getAllElements();
    List<String> list = new ArrayList<String>();

    for (IModelComponent mc : allElements) {
      // Only active parameters go into the filter, so it mirrors the current selection.
      if (mc.getPara().isActive())
        list.add(mc.getPara().getName());
    }
    mf.setValues(list);
    modelController.setFilter(mf);
  }

  public static void updateStatusline(IModelController modelController) {
    if (getStatuslineManager() != null) {

      ParametersStructuredContentProvider cp = new ParametersStructuredContentProvider(modelController);
      List<IModelComponent> elements1 = cp.getAllElements();
      List<IModelComponent> elements2 = cp.getActiveElements();
      // Equal counts mean nothing is hidden and the message is cleared; for example, 10 elements
      // with 7 active shows the hint instead.
      if (elements1.size() == elements2.size()) {
        getStatuslineManager().setMessage("");
      } else {
        getStatuslineManager().setMessage("Filter is active [press F9 to edit]");
      }
    }
  }

}
