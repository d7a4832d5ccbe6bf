/*
 * Shows the parameter model as a ten-column tree in a workbench view, and imports and exports that
 * model as XML. createPartControl wires the content, label and selection providers, the columns,
 * the context menu and the listeners, and loads the model root. It then restores the sort column,
 * sort direction and column widths from configuration-scope preferences, which saveState writes
 * back. A header click flips a per-column sign in columnSortOrder and installs a sorter from
 * ParametersViewSorterFactoryUtility, and column resizes are mirrored in columnWidths. Import runs
 * in a background Job that rebuilds parent links as it adds items, while export walks the tree
 * depth-first so each parent is written before its children.
 */
package pcalc.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.prefs.BackingStoreException;

import pcalc.core.common.IParameter;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerHepler;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.AbstractTools;
import pcalc.core.persistence.ParameterDAO;
import pcalc.core.persistence.ParameterDAOUtility;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Provides a tree view of the model
 * <p>
 * {@link IModelComponent} items are accessible via right mouse click menu and
 * double click.
 * 
 */

public class ParametersViewPart extends ViewPart {

    /**
     * Copies a column's new width into columnWidths whenever it is resized, so saveColumnSettings
     * stores the latest widths without querying the tree.
     */
    private class ColumnControlAdapter extends ControlAdapter {
	private final int column;

	public ColumnControlAdapter(final int column) {
	    this.column = column;
	}

	@Override
	public void controlResized(final ControlEvent e) {
	    ParametersViewPart.this.columnWidths[this.column] = ParametersViewPart.this.viewer
		    .getTree().getColumn(this.column).getWidth();
	}
    }

    /**
     * Handles a header click on one column: flips that column's sign in columnSortOrder and
     * installs the matching sorter. With the initial value 1, the first click on column 3 gives
     * -1, a descending P50 sorter and an SWT.DOWN arrow; a second click restores 1 and ascending
     * order.
     */
    private class ColumnSelectionAdapter extends SelectionAdapter {
	private final int	column;

	public ColumnSelectionAdapter(final int column) {
	    this.column = column;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
	    ParametersViewPart.this.columnSortOrder[this.column] *= -1;
	    final ViewerSorter viewerSorter = ParametersViewSorterFactoryUtility
		    .getViewerSorter(ParametersViewPart.this.viewer, this.column,
			    ParametersViewPart.this.columnSortOrder[this.column]);
	    // Recorded so saveColumnSettings can persist which column was sorted last.
	    ParametersViewPart.this.currentSortedColumn = this.column;
	    ParametersViewPart.this.viewer.setSorter(viewerSorter);
	}
    }

    /**
     * Margin kept free to the right of the description column when its width is filled in.
     */
    private static final int					COL_WIDTH_RIGHT				= 20;

    private static final int					COL_WIDTH_BIG				= 250;

    private static final int					COL_WIDTH_SMALL				= 75;

    /** provides a custom/specific label provider */
    private static final ParametersLabelProvider LABEL_PROVIDER				= new ParametersLabelProvider();

    private static final Logger					LOGGER							= Logger
    .getLogger(ParametersViewPart.class);

    public static final String					ID							= "pcalc.navigationView";

    /**
     * Must match the number of columns created in initTreeColumns and the length of
     * columnSortOrder.
     */
    private static final int					NUMBER_OF_COLUMNS				= 10;

    /** remember sorted state of columns */
    private static final String						P_SORTED_COLUMN_INDEX_KEY	= "columnSortedIndexKey";
    private static final String						P_COLUMN_SORT_DIRECTION_KEY	= "columnSortDirectionKey";
    /** remember width state of columns */
    private static final String						P_COLUMN_WIDTHS_KEY			= "columnWidthsKey";

    /**
     * Returns the first selected element only when the selection is structured and that element is
     * an IModelComponent; an empty selection, another selection type or another element type gives
     * null.
     */
    public static IModelComponent getModelCompositeFromSelection(
	    final ISelection selection) {
	if (selection instanceof IStructuredSelection) {
	    final Object obj = ((IStructuredSelection) selection).getFirstElement();
	    if (obj instanceof IModelComponent) {
		return (IModelComponent) obj;
	    }
	}
	return null;
    }

    /** replaces the parent id once: an item whose parent id is replaced leaves the list */
    private static void replaceParentID(final List<IParameter> ps, final int oldId,
	    final int newId) {
	// The list holds the same parameter objects as the import list, so setidParent here also
	// changes the item the import loop reads later. Removing an item once it is rewritten keeps it
	// from being rewritten again if a later new id equals another item's old id. Example: A has id
	// 1 and B has parent 1; once A is added as id 7, B's parent becomes 7 and B leaves the list.
	for (final Iterator<IParameter> it = ps.iterator(); it.hasNext();) {
	    final IParameter p = it.next();
	    if (p.getidParent().equals(oldId)) {
		p.setidParent(newId);
		it.remove();
	    }
	}
    }

    /**
     * Filled by initTreeColumns in display order; the one-shot resize listener there reads widths
     * from it.
     */
    private final TreeColumn[]		tableColumns			= new TreeColumn[ParametersViewPart.NUMBER_OF_COLUMNS];

    private IMemento				memento;

    private Display					display					= null;

    private TreeViewer				viewer					= null;

    private IModelComponent			mcSelected				= null;

    /**
     * One sign per column: 1 sorts ascending and -1 descending; each header click flips it.
     */
    private final int[]				columnSortOrder			= { 1,
    1, 1, 1, 1, 1, 1, 1, 1, 1 };

    /**
     * Last known width of each column, seeded by createColumnAdapters and updated on resize;
     * saveColumnSettings joins these values into the stored width string.
     */
    private final Integer[]			columnWidths			= new Integer[ParametersViewPart.NUMBER_OF_COLUMNS];

    private int						currentSortedColumn		= 0;

    /**
     * Background import: reads the XML file named in importFile, adds each parameter under the
     * model, recomputes the root and returns OK once it finishes.
     */
    private final Job				job						= new Job("Import") {
	public IStatus run(final IProgressMonitor monitor) {
	    final ParametersTreeContentProvider mcp = (ParametersTreeContentProvider) ParametersViewPart.this.viewer
	    .getContentProvider();
	    ParameterDAOUtility.setName(ParametersViewPart.this.importFile);
	    final ParameterDAO pr = ParameterDAOUtility
	    .createParameterReader(ParameterDAOUtility.Type.xml);

	    // A null reader skips the import, but the completion message is still logged.
	    if (null != pr) {
		final List<IParameter> ps = pr.retriveItems();
		ps.remove(0); // get rid of fictious root item
		final int size = ps.size();
		// If nothing is left after dropping the first item, the loop is skipped but the root is
		// still recomputed.
		if (0 < size) {
		    monitor.beginTask("Import '" + ParametersViewPart.this.importFile
			    + "'", size);
		    int index;

		    // Imported items are attached below the root's first child as returned by
		    // getChildren(null).
		    final IModelComponent mc = mcp.getModel().getRootItem().getChildren(
			    null)[0];
		    int idOld, idNew;
		    // A second list over the same objects, shrunk by replaceParentID, so the size and
		    // indexes of ps stay fixed for the loop.
		    final List<IParameter> psParentOld = new ArrayList<IParameter>(ps);
		    for (index = 0; index < size; index += 1) {
			final ParameterImpl para = (ParameterImpl) ps.get(index);
			IModelComponent mcCurrent = null;

			final Integer idParent = para.getidParent();
			// The first item and any item whose parent is DATABASE_ID go straight under mc. Others
			// are looked up by parent id, which by now holds the new id the parent received when
			// it was added. An item whose parent is not found is skipped, though progress still
			// advances.
			if (0 != index && !idParent.equals(ModelControllerImpl.DATABASE_ID)) {
			    mcCurrent = ModelControllerHepler.findById(mc, idParent);
			} else {
			    // assign top-level imported items to the first child of the root
			    mcCurrent = mc;
			}

			if (null != mcCurrent) {
			    idOld = para.getId();
			    // add returns the new component; its parameter id is the id the model assigned,
			    // which then replaces the old id in the parent links of items not yet processed.
			    idNew = mcp.getModel().add(mcCurrent, para, true).getPara()
			    .getId();
			    ParametersViewPart.replaceParentID(psParentOld, idOld, idNew);
			}

			monitor.worked(1);
		    }
		}
		// Recomputes the root once after all additions.
		mcp.getModel().getRootItem().compute();
	    }

	    ParametersViewPart.LOGGER.info("Model imported from '"
		    + ParametersViewPart.this.importFile + "'");

	    return Status.OK_STATUS;
	}
    };

    /**
     * Set by importModel before scheduling and read by the job when it runs.
     */
    private String					importFile				= "";

    private Clipboard					clipboard				= null;

    /**
     * Static, so one preferences node is shared by every instance of the view; getConfigPrefs
     * fills it lazily.
     */
    private static IEclipsePreferences	configPrefs;

    /**
     * Opens the editor for the double-clicked component, except for the model's root composite.
     */
    private void addDoubleClickListener() {
	this.viewer.addDoubleClickListener(new IDoubleClickListener() {

	    public void doubleClick(final DoubleClickEvent event) {
		final IModelComponent mc = ParametersViewPart
		.getModelCompositeFromSelection(event.getSelection());
		if (!(mc instanceof ModelControllerImpl.CompositeImplRoot)) {
		    ParametersActionDelegate.openItemEditor(mc);
		}
	    }

	});
    }

    /**
     * Only a component selection updates mcSelected, so it keeps the last component when the
     * selection becomes empty or holds something else; the editor and the copy-and-paste action
     * follow the same component.
     */
    private void addSelectionChangedListener() {
	this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

	    public void selectionChanged(final SelectionChangedEvent event) {
		final IModelComponent mc = ParametersViewPart
		.getModelCompositeFromSelection(event.getSelection());
		if (null != mc) {
		    ParametersViewPart.this.mcSelected = mc;
		    ParametersActionDelegate.activateItemEditor(mc);
		    ParametersCopyAndPasteAction.setSelected(mc);
		}
	    }
	});
    }

    /**
     * Runs after all columns exist, so the widths recorded here are the initial ones and each
     * column gets listeners bound to its own index.
     */
    private void createColumnAdapters(final Tree tree) {
	final TreeColumn[] columns = tree.getColumns();
	for (int k = 0; k < columns.length; k += 1) {
	    this.columnWidths[k] = columns[k].getWidth();
	    columns[k].addSelectionListener(new ColumnSelectionAdapter(k));
	    columns[k].addControlListener(new ColumnControlAdapter(k));
	}

    }

    /**
     * Creates the tree viewer
     * 
     * @param parent
     *                - a non null composite
     */
    public void createPartControl(final Composite parent) {
	// The clipboard holds an OS resource and is released in dispose.
	this.clipboard = new Clipboard(parent.getDisplay());

	this.display = getShell().getDisplay();
	this.viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
		| SWT.BORDER | SWT.FULL_SELECTION);
	this.viewer.getTree().setLinesVisible(true);
	this.viewer.getTree().setHeaderVisible(true);
	// Order matters: the content provider needs display, set above; initModel casts the content
	// provider and sets the input; readSettings runs last because it indexes the columns made by
	// initTreeColumns and installs the sorter.
	initContentProvider();
	initLabelProvider();
	initSelectionProvider();
	initTreeColumns();
	initContextMenu();
	initModel();

	ParametersCopyAndPasteAction.init(this);
	addSelectionChangedListener();
	addDoubleClickListener();

	readSettings();
    }

    @Override
    public void dispose() {
	if (null != this.clipboard) {
	    this.clipboard.dispose();
	}
	super.dispose();
    }

    /**
     * Deletes any existing file first, then writes one child of the model root and all its
     * descendants through the XML DAO. Relies on mcSelected being set, which initModel ensures.
     */
    public void exportModel(final String name) {
	final File f = new File(name);
	if (f.delete()) {
	    ParametersViewPart.LOGGER.info("file '" + f.getPath()
		    + "' successfully deleted");
	}

	ParameterDAOUtility.setName(name);

	final ParameterDAO pr = ParameterDAOUtility
	.createParameterReader(ParameterDAOUtility.Type.xml);
	if (null != pr) {
	    // export excluding fictional root node
	    final IModelComponent rootItem = this.mcSelected.getModel().getRootItem()
		    .getChildren(new Comparator<IModelComponent>() {
			@Override
			public int compare(final IModelComponent first,
				final IModelComponent second) {
			    final String deltaFirst = first.getName();
			    final String deltaSecond = second.getName();
			    // Reversed arguments give descending name order, so index 0 below is the child
			    // whose name compares greatest, e.g. 'Beta' rather than 'Alpha'.
			    return deltaSecond.compareTo(deltaFirst);
			}
		    })[0];

	    // The chosen item is written before its descendants, matching the import, which looks up
	    // each parent among the items already added.
	    pr.createItem(rootItem.getPara());
	    insertChildren(pr, rootItem);

	    ParametersViewPart.LOGGER.info("Model exported to '" + name + "'");
	}
    }

    /**
     * @return Returns the shell.
     */
    public Shell getShell() {
	return getViewSite().getShell();
    }

    public TreeViewer getViewer() {
	return this.viewer;
    }

    /**
     * Closes editors tied to the current model root, then hands the file to the job. Only an idle
     * job is scheduled, so a request made while the job is waiting or running starts no second
     * run.
     */
    public void importModel(final String sInput) {
	ParametersActionDelegate.closeRelatedEditors(this.mcSelected.getModel()
		.getRootItem());

	this.importFile = sInput;
	if (Job.NONE == this.job.getState()) {
	    // setUser(false) makes this a system job, kept out of the modal progress dialog.
	    this.job.setUser(false);
	    this.job.setPriority(Job.INTERACTIVE);
	    this.job.schedule();
	}
    }

    /**
     * Initializes this view with the given view site. A memento is passed to the
     * view which contains a snapshot of the views state from a previous session.
     */
    @Override
    public void init(final IViewSite site, final IMemento memento)
    throws PartInitException {
	// Without a saved memento a fresh write root is created, so this.memento is non-null after
	// init; super still receives the original, possibly null, memento.
	if (null == memento) {
	    this.memento = XMLMemento.createWriteRoot("PBS_VIEW");
	} else {
	    this.memento = memento;
	}
	super.init(site, memento);
    }

    private void initContentProvider() {
	final ParametersTreeContentProvider provider = new ParametersTreeContentProvider(
		this.viewer, this.display);
	this.viewer.setContentProvider(provider);
    }

    private void initContextMenu() {
	final MenuManager menuManager = new MenuManager();
	final Menu menu = menuManager.createContextMenu(this.viewer.getControl());
	this.viewer.getControl().setMenu(menu);

	getSite().registerContextMenu(menuManager, this.viewer);

	final Action linkEditorAction = new ParametersViewLinkWithEditorAction();
	getViewSite().getActionBars().getToolBarManager().add(linkEditorAction);
    }

    private void initLabelProvider() {
	this.viewer.setLabelProvider(ParametersViewPart.LABEL_PROVIDER);
    }

    private void initModel() {
	final ParametersTreeContentProvider mcp = (ParametersTreeContentProvider) this.viewer.getContentProvider();
	final IModelComponent root = mcp.getModel().getRootItem();
	root.compute();

	this.viewer.setInput(root);
	this.viewer.expandToLevel(3);

	// Selects the root's first child if there is one, otherwise the root itself, so mcSelected is
	// never null after this.
	final IModelComponent[] childrenSecondLayer = root.getChildren(null);
	if (childrenSecondLayer.length > 0) {
	    this.mcSelected = childrenSecondLayer[0];
	} else {
	    this.mcSelected = root;
	}
	ParametersActionDelegate.initView(this);
	setSelection(this.mcSelected.getName());
	final IStatusLineManager statusLineManager = getViewSite().getActionBars()
	.getStatusLineManager();
	ParametersViewFilterManagerUtility.setStatusline(statusLineManager);
	ParametersViewFilterManagerUtility.updateStatusline(mcp.getModel());
    }

    private void initSelectionProvider() {
	getSite().setSelectionProvider(this.viewer);
    }

    private void initTreeColumns() {
	int index = 0;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.LEFT);
	this.tableColumns[index].setText("  Name");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_BIG);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("P0 ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("P5 ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("P50 ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("P95 ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("P100 ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.RIGHT);
	this.tableColumns[index].setText("Actual ");
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	index += 1;
	// Column 7 has no header, zero width and cannot be resized; it is the default sort column in
	// restoreColumnSettings, for which the factory returns no sorter.
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.LEFT);
	this.tableColumns[index].setWidth(0);
	this.tableColumns[index].setResizable(false);
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.LEFT);
	this.tableColumns[index].setWidth(ParametersViewPart.COL_WIDTH_SMALL);
	this.tableColumns[index].setText("Type");
	index += 1;
	this.tableColumns[index] = new TreeColumn(this.viewer.getTree(), SWT.LEFT);
	this.tableColumns[index].setText("  Description");
	// Fills the description column once: on the first resize with a visible client area it takes
	// the width left after the other nine columns and COL_WIDTH_RIGHT. Example: client width 1000,
	// others 250 + 6 × 75 + 0 + 75 = 775, so description gets 1000 − 775 − 20 = 205. The listener
	// then removes itself, so later resizes keep the user's widths.
	this.viewer.getTree().addControlListener(new ControlAdapter() {
	    @Override
	    public void controlResized(final ControlEvent e) {
		final Rectangle area = ParametersViewPart.this.viewer.getTree()
		.getClientArea();
		if (area.width > 0) {
		    int width = 0;
		    for (int i = 0; i < ParametersViewPart.NUMBER_OF_COLUMNS - 1; i += 1) {
			width += ParametersViewPart.this.tableColumns[i].getWidth();
		    }
		    ParametersViewPart.this.tableColumns[ParametersViewPart.NUMBER_OF_COLUMNS - 1]
		    .setWidth(area.width - width
			    - ParametersViewPart.COL_WIDTH_RIGHT);
		    ParametersViewPart.this.viewer.getTree().removeControlListener(
			    this);
		}
	    }
	});
	createColumnAdapters(this.viewer.getTree());
    }

    /**
     * Depth-first with parents before children; a leaf writes nothing further.
     */
    private void insertChildren(final ParameterDAO pr, final IModelComponent itemParent) {

	if (itemParent.hasChildren()) {
	    for (final IModelComponent item : itemParent.getChildren(null)) {
		pr.createItem(item.getPara());
		insertChildren(pr, item);
	    }
	}
    }

    private void readSettings() {
	restoreColumnSettings(getConfigPrefs());
    }

    public IEclipsePreferences getConfigPrefs() {
	if (ParametersViewPart.configPrefs == null) {
	    ParametersViewPart.configPrefs = ConfigurationScope.INSTANCE
	    .getNode(Activator.PLUGIN_ID);
	}
	return ParametersViewPart.configPrefs;
    }

    /**
     * Restore the sorter (initially), widths and order of columns
     * 
     * @param preferences
     */
    protected void restoreColumnSettings(final IEclipsePreferences preferences) {
	// The default sorted column is NUMBER_OF_COLUMNS - 3 = 7, the hidden column, for which the
	// factory returns a null sorter, so a first run shows unsorted rows. The stored direction goes
	// into columnSortOrder so the next header click flips from it.
	this.currentSortedColumn = preferences.getInt(
		ParametersViewPart.P_SORTED_COLUMN_INDEX_KEY, ParametersViewPart.NUMBER_OF_COLUMNS - 3);
	this.columnSortOrder[this.currentSortedColumn] = preferences.getInt(
		ParametersViewPart.P_COLUMN_SORT_DIRECTION_KEY, 1);

	this.viewer
	.setSorter(ParametersViewSorterFactoryUtility.getViewerSorter(this.viewer,
		this.currentSortedColumn,
		this.columnSortOrder[this.currentSortedColumn]));

	// restore column widths
	final List<String> values = AbstractTools.tokenizeString(preferences.get(
		ParametersViewPart.P_COLUMN_WIDTHS_KEY, ""));
	// Each token is parsed as a width and applied to the column at the same position; when no
	// tokens come back, the widths from initTreeColumns stay.
	final int size = values.size();
	if (0 < size) {
	    final TreeColumn[] columns = this.viewer.getTree().getColumns();
	    for (int k = 0; k < size; k += 1) {
		columns[k].setWidth(Integer.parseInt(values.get(k)));
	    }
	}
    }

    /**
     * Save the sorter, widths and order of columns in {@link #P_COLUMN_WIDTHS_KEY}
     * 
     * @param preferences
     */
    protected void saveColumnSettings(final IEclipsePreferences preferences) {
	// Saves the last sorted column and its direction; widths are joined with a ';' after each,
	// e.g. '250;75;75;75;75;75;75;0;75;205;'.
	preferences.putInt(ParametersViewPart.P_SORTED_COLUMN_INDEX_KEY, this.currentSortedColumn);
	    preferences.putInt(ParametersViewPart.P_COLUMN_SORT_DIRECTION_KEY, this.columnSortOrder[this.currentSortedColumn]);

	    final StringBuffer values = new StringBuffer();
	    for (final Integer columnWidth : this.columnWidths) {
		values.append(String.valueOf(columnWidth));
		values.append(";");
	    }
	    preferences
	    .put(ParametersViewPart.P_COLUMN_WIDTHS_KEY, values.toString());
	}

	/**
	 * Save the current state of view.
	 */
	@Override
	public void saveState(final IMemento memento) {
	    // Nothing is saved when the workbench passes no memento.
	    if ((null == this.memento) || (null == memento)) {
		return;
	    }
	    memento.putMemento(this.memento);

	    // And now for a save
	    writeSettings();
	}

	/**
	 * Depth-first search for an item whose toString reads 'TreeItem {name}', which for an SWT item
	 * wraps its text. A programmatic setSelection sends no Selection event, so one is fired by
	 * hand.
	 */
	private void selectChildren(final String name, final Object[] tree) {
	    for (final Object element : tree) {
		if (element.toString().equals(
			"TreeItem {" + name + '}')) {
		    this.viewer.getTree().setSelection((TreeItem) element);
		    // make sure the action items get updated
		    this.viewer.getTree().notifyListeners(SWT.Selection, null);
		    return;
		}
		selectChildren(name, ((TreeItem) element).getItems());
	    }
	}

	/** Passing the focus request to the viewer's control. */
	@Override
	public void setFocus() {
	    this.viewer.getControl().setFocus();
	    final IWorkbenchPage page = getSite().getPage();
	    page.activate(this);
	}

	/**
	 * Select & reveal the {@link IModelComponent} (domain resp. case) in the
	 * viewer.
	 * 
	 * @param name
	 */
	public void setSelection(final String name) {
	    final Object[] tree = this.viewer.getTree().getItems();
	    selectChildren(name, tree);
	    // Activates the view when the site's part is not this view.
	    if (getSite().getPart() != this) {
		getSite().getPage().activate(this);
	    }
	}

	/**
	 * Save the columns widths, sorting state (columns) to the configuration
	 * preferences.
	 */
	private void writeSettings() {
	    // saveColumnSettings receives getConfigPrefs(), which sets configPrefs before flush uses
	    // the field; a failed flush is only logged.
	    saveColumnSettings(getConfigPrefs());
	    try {
		ParametersViewPart.configPrefs.flush();
	    } catch (final BackingStoreException e) {
	    ParametersViewPart.LOGGER.error(e.getMessage());
	    }
	}
    }
