package pcalc.ui;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

import pcalc.core.common.DistributionType;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerHepler;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * This class handles the commands from the Menubar / PopupActionmenu of
 * Navigatorview
 * 
 */
public class ParametersActionDelegate extends AbstractHandler implements IEditorActionDelegate,
		IViewActionDelegate, IObjectActionDelegate {

	/**
	 * These are the defaults for every new leaf. An or-node's second child gets twice this median,
	 * which is 8.
	 */
	private final static double DEFAULT_SIGMA_01 = 0.5;
	private final static double DEFAULT_MEDIAN_01 = 4;

	private static final String[] EXTENSIONS = new String[] { "*.xml" };

	// Log4j instance
	private static final Logger LOGGER = Logger.getLogger(ParametersActionDelegate.class);

	/** Referenz auf die View */
	private static ParametersViewPart view = null;

	/**
	 * Bestehendes Item wird im Editor geoeffnet
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public static void activateItemEditor(final IModelComponent mc) {
		// view must have been set through initView or init before any static helper here is
		// called. All of them dereference it.
		PEditorInput mei = new PEditorInput(mc);
		IWorkbenchPage page = view.getSite().getPage();
		IEditorPart ep = page.findEditor(mei);
		// The editor is brought forward only when one is already open for this item and linking is
		// on. In every case, focus goes back to the view.
		if (ep != null) {
			if (ParametersViewLinkWithEditorAction.isLink())
				openItemEditor(mc);
		}
		view.setFocus();
	}

	/**
	 * Schließe von dem Model Composite verbundenen Editor.
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	private static void closeRelatedEditor(final IModelComponent mc) {

		final PEditorInput mei = new PEditorInput(mc);
		final IWorkbenchPage page = view.getSite().getPage();
		final IEditorPart ep = page.findEditor(mei);

		if (ep != null) {
			// Passing false closes without saving, so unsaved editor changes are dropped.
			page.closeEditor(ep, false);
		}
	}

	/**
	 * Schliessen von dem Model Composite verbunden Editoren
	 * 
	 * (alle -> Abhaengikeit bewahren)
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public static void closeRelatedEditors(final IModelComponent mc) {

		// Editoren fuer Kind Elemente schliessen
		if (mc.hasChildren()) {

			// Closing is depth-first: descendants are closed before their parent, and the item
			// itself is closed last.
			IModelComponent[] childen = mc.getChildren(null);
			for (IModelComponent m : childen) {
				// zuerst die Editoren der Kinder rekursiv schliessen
				if (m.hasChildren()) {
					closeRelatedEditors(m);
				}

				closeRelatedEditor(m);
			}
		}

		// Editoren fuer sich selbst schliessen
		closeRelatedEditor(mc);
	}

	public static void editFilter(final IModelComponent mc) {
		ParametersViewFilterManagerUtility.openEditFilter(mc.getModel(), view.getShell());
	}

	/**
	 * set Expanded tree-Struktur.
	 */
	private static void expandAll() {
		view.getViewer().expandAll();
	}

	/**
	 * @param v
	 *            IViewPart.
	 */
	public static void initView(final IViewPart v) {
		// Any view other than a ParametersViewPart fails here with a ClassCastException.
		view = (ParametersViewPart) v;
	}

	/**
	 * Methode zum oeffnen des Item Editors, wenn noch keiner aktiv ist wird
	 * einer erzeugt, im anderen Fall springt der IDE Focus in den bestehenden.
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public static void openItemEditor(final IModelComponent mc) {
		PEditorInput mei = new PEditorInput(mc);

		try {
			final IWorkbenchPage page = view.getSite().getPage();
			// If an editor with an equal input is already open, it is activated instead of a new
			// one being created. The component is then set on it again.
			final IEditorPart ep = page.openEditor(mei, PEditorPart.ID);
			final PEditorPart mep = (PEditorPart) ep;
			mep.setModelComposite(mc);
		} catch (PartInitException e) {
			LOGGER.error("Unable to open editor part", e);
			// A failure is logged and shown to the user. Focus still returns to the view below.
			MessageDialog.openError(view.getShell(), "Error", "Unable to open editor part: " + e.getMessage());
		}

		view.setFocus();
	}

	/**
	 * Methode zum umbenennen des aktuell selektierten Elements, es wird ein
	 * Inputdialog geoeffnet,in das der neue Name eingetragen werden kann
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public static void openRenameDialog(final IModelComponent mc) {
		final String name = mc.getPara().getName();

		InputDialog mb = new InputDialog(view.getShell(), "Rename Item", "New name:", name,
				new IInputValidator() {

					public String isValid(String newText) {

						// Uniqueness is checked only when the text differs from the current name,
						// so keeping the old name is always accepted. Returning null tells the
						// dialog the input is valid.
						if (newText.length() != 0 && !name.equals(newText)) {
							IModelComponent find = ModelControllerHepler.findByName(mc.getModel()
									.getRootItem(), newText);
							if (find != null) {
								return "The name is not globally unique in the model";
							}
						}
						return newText.length() == 0 ? "The name must not be empty" : null;
					}
				});
		mb.open();

		if (mb.getReturnCode() == InputDialog.OK) {
			mc.getPara().setName(mb.getValue());
			mc.storeParameter(false);
		}
	}

	/**
	 * Bearbeitungsstand eines zusammengesetzten Items kann nicht auf bereit
	 * gesetzt werden, dann ist eine Rückmeldung für den User notwendig
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 * @param readyState
	 *            boolean Object.
	 */
	public static void setItemReadyUI(final IModelComponent mc, final boolean readyState) {

		// Composite items cannot have their state set here. The user only sees a message, whatever
		// readyState was requested.
		if (mc instanceof ModelControllerImpl.CompositeImpl) {
			final MessageDialog mb = new MessageDialog(view.getShell(), "Information", null,
					"It is not allowed to set the state of '" + mc.getName()
							+ "' to ready, because it's not a leaf item.", MessageDialog.INFORMATION,
					new String[] { IDialogConstants.OK_LABEL }, 0);
			mb.open();
		} else { // Blatt-Element
			ModelControllerImpl.setReady(mc, readyState);
		}
	}

	/**
	 * set collapsed tree-Struktur.
	 */
	private static void collapseAll() {
		view.getViewer().collapseAll();
	}

	/**
	 * Jede knoten im Baum kann auf löschen. Das Löschen des Core Modells wird
	 * an den ContentProvider weitergeleitet, auch dort wird das TreeObjekt
	 * gelöscht. Es wird ein Message Dialog angezeigt, in dem die Bestaetigung
	 * verlangt wird
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public void deleteItem(final IModelComponent mc) {
		// The default button is index 1, "No", so pressing Enter does not delete.
		final MessageDialog mb = new MessageDialog(view.getShell(), "Confirm Delete", null,
				"Are you sure you want to delete '" + mc.getName()
						+ "' and all child items from the database?", MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
		mb.open();

		// Return code 0 is the index of the "Yes" button.
		if (mb.getReturnCode() == 0) {
			closeRelatedEditors(mc);

			// The parent is captured before the delete so the selection can be moved afterwards.
			IModelComponent mcParent = mc.getParent();
			mc.getModel().delete(mc);

			if (mcParent != null && mcParent.hasChildren()) {
				IModelComponent[] children = mcParent.getChildren(null);
				// Selection moves to the parent's last remaining child, or to the parent itself if
				// it has no children left. Deleting an item without a parent leaves the selection
				// as it was.
				view.setSelection(children[children.length - 1].getName());
			} else if (mcParent != null) {
				view.setSelection(mcParent.getName());
			}
		}
	}

	/**
	 * Export eines komplette Bau, es wird ein FileDialog geoeffnet
	 */
	private static void exportFile() {
		final FileDialog fd = new FileDialog(view.getShell(), SWT.SAVE);
		fd.setText("Export File");
		fd.setFileName("model.xml"); // preselection
		fd.setFilterExtensions(EXTENSIONS);
		String path = fd.open();
		// A null or empty path means the dialog was cancelled.
		if (path != null && path.length() > 0) {
			view.exportModel(path);
		}
	}

	/**
	 * Import eines bestehenden Bau, es wird ein FileDialog geoeffnet
	 */
	private static void importFile() {
		final FileDialog fd = new FileDialog(view.getShell());
		fd.setText("Import File");
		fd.setFilterExtensions(EXTENSIONS);
		String path = fd.open();
		if (path != null && path.length() > 0) {
			view.importModel(path);
		}
	}

	/**
	 * Erzeugen eines neuen Items(Knoten), mit default Parameterwerten
	 * 
	 * @param mc
	 * @param median
	 */
	private static IModelComponent insertItem(final IModelComponent mc, final double median,
			final double sigma, final DistributionType type) {

		IContentProvider cp = view.getViewer().getContentProvider();

		// Without a content provider nothing is inserted and null is returned. Callers then skip
		// their follow-up steps.
		if (cp != null) {
			ParameterImpl p = new ParameterImpl("New Item", DistributionType.normal);
			p.setMedian(median);
			p.setActual(median);
			p.setSigma(sigma);
			// init() runs while the type is still normal. The requested type is applied only after
			// it.
			p.init();
			p.setType(type);

			IModelComponent result = mc.getModel().add(mc, p, true);
			// Listeners are notified after every single insert.
			mc.getModel().notifyPropertyChangeListenerModelListener();

			return result;
		}

		return null;
	}

	/**
	 * Zwei Kinder erzeugen und den neuen Knoten im Editor oeffnen.
	 * 
	 * @param mc
	 */
	private static void insertItemAdd(IModelComponent mc) {

		// The composite node gets median and sigma 0. The two triangle children below give it its
		// values.
		IModelComponent mcNew = insertItem(mc, 0.0, 0.0, DistributionType.derived_and);
		if (mcNew != null) {

			// The tree is expanded so the new node exists in the viewer before it is selected by
			// name.
			expandAll();
			view.setSelection(mcNew.getPara().getName());

			insertItem(mcNew, DEFAULT_MEDIAN_01, DEFAULT_SIGMA_01, DistributionType.triangle);
			insertItem(mcNew, DEFAULT_MEDIAN_01, DEFAULT_SIGMA_01, DistributionType.triangle);

			// Editor
			openItemEditor(mcNew);
		}
	}

	/**
	 * Zwei Alternativen erzeugen und den neuen Knoten im Editor oeffnen.
	 * 
	 * @param mc
	 */
	private static void insertItemOr(final IModelComponent mc) {

		IModelComponent mcNew = insertItem(mc, 0.0, 0.0, DistributionType.derived_or);
		if (mcNew != null) {

			view.setSelection(mcNew.getPara().getName());

			insertItem(mcNew, DEFAULT_MEDIAN_01, DEFAULT_SIGMA_01, DistributionType.triangle);
			// The two alternatives differ in median: 4 and 8.
			insertItem(mcNew, 2 * DEFAULT_MEDIAN_01, DEFAULT_SIGMA_01, DistributionType.triangle);

			// Editor
			openItemEditor(mcNew);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		LOGGER.debug(" execute -> " + event.getCommand().getId());
		handelCommand(event.getCommand().getId());
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action
	 * .IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.
	 * action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		initView(view);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		LOGGER.debug(" run -> " + action.getId());
		handelCommand(action.getId());

		// The link state is updated only on the action path. execute() never changes it.
		if ("pcalc.action_link_editor".equals(action.getId())) {
			ParametersViewLinkWithEditorAction.setLink(action.isChecked());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.
	 * IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * handelCommand
	 * 
	 * @param commandID
	 */
	private void handelCommand(String commandID) {

		TreeViewer treeViewer = view.getViewer();
		// Item commands need a selected component. File and expand/collapse commands below run
		// without one.
		IModelComponent mc = ParametersViewPart.getModelCompositeFromSelection(treeViewer
				.getSelection());

		if (mc != null) {
			// edit
			if ("pcalc.action_item_edit".equals(commandID)
					|| CommandIds.CMD_RECHNE_CONTEXT.equals(commandID)) {
				openItemEditor(mc);
			}
			// rename
			else if ("pcalc.action_rename".equals(commandID) || "pcalc.rename".equals(commandID)) {
				openRenameDialog(mc);
			}
			// delete
			else if ("pcalc.action_item_delete".equals(commandID)
					|| "pcalc.item_delete".equals(commandID)) {
				deleteItem(mc);
			}
			// add
			else if ("pcalc.action_item_add".equals(commandID) || "pcalc.new_leaf".equals(commandID)) {
				insertItem(mc, DEFAULT_MEDIAN_01, DEFAULT_SIGMA_01, DistributionType.triangle);
			}
			// and
			else if ("pcalc.action_and_item_add".equals(commandID) || "pcalc.new_and".equals(commandID)) {
				insertItemAdd(mc);
			}
			// or
			else if ("pcalc.action_or_item_add".equals(commandID) || "pcalc.new_or".equals(commandID)) {
				insertItemOr(mc);
			}
			// show graphen
			else if ("pcalc.action_graph".equals(commandID) || "pcalc.toggle_graph".equals(commandID)) {
				// read setting
				final boolean val = PEditorPartMementoUtility.readSettings();
				// write setting
				PEditorPartMementoUtility.writeSettings(!val);
				// update transient/present property in the PEditorPart
				openItemEditor(mc);
			}
			// ready
			else if ("pcalc.action_item_ready".equals(commandID)
					|| CommandIds.CMD_SET_READY.equals(commandID)) {
				// This toggles the state relative to the parameter's current ready flag.
				setItemReadyUI(mc, !mc.getPara().isReady());
			}
			// filter
			else if ("pcalc.action_item_filter".equals(commandID)
					|| "pcalc.item_filter".equals(commandID)) {
				editFilter(mc);
			}
			// filter export
			else if ("pcalc.action_filter_export".equals(commandID)) {
				ParametersViewFilterManagerUtility.exportFilter(mc, view.getShell());
			}
			// filter import
			else if ("pcalc.action_filter_import".equals(commandID)) {
				ParametersViewFilterManagerUtility.importFilter(mc, view.getShell());
			}
		}

		// file commands
		if ("pcalc.action_file_export".equals(commandID)) {
			exportFile();
		} else if ("pcalc.action_file_import".equals(commandID)) {
			importFile();
		}

		// all commands
		if ("pcalc.action_all_collapse".equals(commandID)) {
			collapseAll();
		} else if ("pcalc.action_all_expand".equals(commandID)) {
			expandAll();
		}

		if (mc != null) {
			// The status line is refreshed after every command that had a selection.
			ParametersViewFilterManagerUtility.updateStatusline(mc.getModel());
		}
	}
}
