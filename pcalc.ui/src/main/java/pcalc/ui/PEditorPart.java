/*
 * Shows one model component's parameter in an Eclipse editor: a distribution chart, a description
 * text with copy and paste, spinners for minimum, median, maximum, sigma, xi, base and actual, a
 * distribution-type combo and a ready checkbox. createPartControl builds every section hidden, and
 * setModelComposite later binds a component, fills the widgets and reveals them. Widget edits go
 * through setDirtyEditor, which copies UI values into the parameter, pushes it into the component
 * and redraws the chart. Model property changes run the other way on the UI thread. Spinners hold
 * integers scaled by 10 to the power of the matching Meta entry's digits.
 */
package pcalc.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.common.Meta;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;

public class PEditorPart extends EditorPart implements ISelectionListener, PropertyChangeListener {

	/**
	 * Base of the digit scaling between spinner integers and parameter doubles, also used as a
	 * page increment.
	 */
	private static final int VALUE_10 = 10;

	/**
	 * Lower bound of the band, as a fraction of the maximum-minimum range, that validateMedian
	 * expects the median to reach.
	 */
	private static final double LOWER_THRESHOLD = 0.293D;

	/**
	 * Upper bound of the median band; with minimum 0 and maximum 10 the accepted median runs from
	 * 2.93 to 7.08.
	 */
	private static final double UPPER_THRESHOLD = 0.708D;

	/**
	 * Default raw bound of the xi spinner, applied as plus and minus this value unless the stored
	 * xi lies beyond it.
	 */
	private static final int VALUE_100 = 100;

	/**
	 * Character limit of the description text, also checked by the paste button before inserting.
	 */
	private static final int MAX_DESCRIPTION_TEXT_LENGTH = 1000;

	/**
	 * Full intensity for each RGB component, so the composites get a white background.
	 */
	private static final int MAX_COLOR_VALUE = 255;

	public static final String ID = "pcalc.modeleditor";

	private static final Logger LOGGER = Logger.getLogger(PEditorPart.class);

	/**
	 * Set in createPartControl; propertyChange checks it to skip model events that arrive before
	 * the widgets exist or after disposal.
	 */
	private Display display = null;

	/**
	 * Null until setModelComposite binds a component; the first binding also registers this editor
	 * as a listener on the component's model.
	 */
	private IModelComponent mc = null;

	/**
	 * The parameter object taken from the component at binding time; updateUI reads from it or
	 * writes into it.
	 */
	private IParameter parameter = null;

	/**
	 * Reported by isDirty; changes go through setDirtyAndFireEvent or the description listener so
	 * the workbench is told via PROP_DIRTY.
	 */
	private boolean dirty = false;

	/**
	 * False while setModelComposite fills the widgets, so setDirtyEditor does not write
	 * half-loaded UI values back into the parameter; true once binding is done.
	 */
	private boolean ready = false;

	/**
	 * Created last in initManagedForm; validateMedian posts and removes its median warning through
	 * this form's message manager.
	 */
	private ManagedForm managedForm;

	private Section secParameter;

	private Section secActual;

	private Section secDescription;

	private Section secDistribution;

	private StyledText textDescription;

	private Combo comboType;

	private Button buttonReady;

	private Spinner spinMinimum;

	private Spinner spinMedian;

	private Spinner spinMaximum;

	private Spinner spinSigma;

	private Spinner spinActual;

	private Spinner spinBase;

	private Spinner spinXi;

	private Label labSigma;

	private Label labMinimum;

	private Label labMedian;

	private Label labMaximum;

	private Label labType;

	private Label labBase;

	private Label labActual;

	private Label labXi;

	private PEditorPartGraphik chart;

	private FormToolkit toolkit;

	/**
	 * Created with the description section and disposed in dispose.
	 */
	private Clipboard clipboard;

	/**
	 * Cells fill and grab space in both directions; the distribution section spans 2x2, the
	 * description 2x1, the parameter and actual sections 1x1 in the four-column main layout.
	 */
	private static GridData createGridData(final int hSpan, final int vSpan) {
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = hSpan;
		gridData.verticalSpan = vSpan;
		return gridData;
	}

	/**
	 * Two equal columns per section, so each label is followed by its input on the same row.
	 */
	private static GridLayout createGridLayoutSection() {
		final GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		gridLayout.numColumns = 2;
		return gridLayout;
	}

	/**
	 * Four equal columns for the editor body that holds the four sections.
	 */
	private static GridLayout createMainLayout() {
		final GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.marginTop = 2;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 2;
		gridLayout.marginBottom = 2;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		gridLayout.numColumns = 4;
		return gridLayout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createPartControl(final Composite composite) {
		// The display must be set first because each section uses it for its background colour;
		// the managed form comes last because it needs secParameter and spinMedian to exist.
		display = PEditorPart.initDisplay(composite);
		// create toolkit for the form widgets
		toolkit = new FormToolkit(composite.getDisplay());
		// create section containing a graph
		createSectionDistribution(composite, toolkit);
		// create section with description
		createSectionDescription(composite, toolkit);
		// create parameter section
		createSectionParameter(composite, toolkit);
		// create section actual
		createSectionActual(composite, toolkit);
		// register selection listener
		initSelectionListener();
		// initialize this after all sections
		initManagedForm(toolkit);
	}

	/**
	 * Builds the section with the ready checkbox and the actual spinner; it stays hidden until
	 * setModelComposite shows or hides it according to the distribution type.
	 */
	private void createSectionActual(final Composite parent, final FormToolkit toolkit) {
		secActual = toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED
				| ExpandableComposite.TITLE_BAR);
		secActual.setText("Current State");
		secActual.setLayoutData(PEditorPart.createGridData(1, 1));
		final Composite c = new Composite(secActual, SWT.WRAP);
		c.setLayout(PEditorPart.createGridLayoutSection());
		c.setLayoutData(PEditorPart.createStandardInputGridData());
		c.setBackground(new Color(display, MAX_COLOR_VALUE, MAX_COLOR_VALUE, MAX_COLOR_VALUE));
		// Adds the ready checkbox row and the actual label and spinner row to the section's
		// two-column grid.
		initActual(c);
		secActual.setClient(c);
		secActual.setVisible(false);
	}

	/**
	 * Builds the description section: a multi-line text limited to MAX_DESCRIPTION_TEXT_LENGTH
	 * characters, plus copy and paste buttons in the title bar that share the clipboard field.
	 */
	private void createSectionDescription(final Composite parent, final FormToolkit toolkit) {
		secDescription = toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED
				| ExpandableComposite.TITLE_BAR);
		secDescription.setText("Description");
		secDescription.setLayoutData(PEditorPart.createGridData(2, 1));
		secDescription.setVisible(false);

		final Composite c = new Composite(secDescription, SWT.WRAP);
		c.setLayout(PEditorPart.createGridLayoutSection());
		c.setLayoutData(PEditorPart.createStandardInputGridData());
		c.setBackground(new Color(display, MAX_COLOR_VALUE, MAX_COLOR_VALUE, MAX_COLOR_VALUE));

		// createWidgetText hooks a modify listener that, for this text, marks the editor dirty
		// without syncing the parameter.
		textDescription = createWidgetText(c, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		textDescription.setTextLimit(MAX_DESCRIPTION_TEXT_LENGTH);
		textDescription.setLayoutData(PEditorPart.createGridData(2, 1));
		textDescription.setDragDetect(true);

		// The toolbar is set as the section's text client further down, which puts the copy and
		// paste buttons in the title bar.
		ToolBar tbar = new ToolBar(secDescription, SWT.FLAT | SWT.HORIZONTAL);
		clipboard = new Clipboard(display);
		ToolItem titem = new ToolItem(tbar, SWT.NONE);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY));
		titem.setToolTipText("Copy");
		titem.addListener(SWT.Selection, new Listener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void handleEvent(final Event e) {
				// Copies only the current selection; with nothing selected the clipboard is left
				// untouched.
				final String textData = textDescription.getSelectionText();
				if (textData == null || textData.length() == 0)
					return;
				// An RTF variant wraps the selection in bold and italic control words; both plain
				// text and RTF are offered so the paste target picks the format it supports.
				final String rtfData = "{\\rtf1\\b\\i " + textData + "}";
				final TextTransfer textTransfer = TextTransfer.getInstance();
				final RTFTransfer rtfTransfer = RTFTransfer.getInstance();
				final Transfer[] types = new Transfer[] { textTransfer, rtfTransfer };
				final Object[] data = new Object[] { textData, rtfData };
				clipboard.setContents(data, types);
			}
		});

		titem = new ToolItem(tbar, SWT.PUSH);
		titem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_PASTE));
		titem.setToolTipText("Paste");
		titem.addListener(SWT.Selection, new Listener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void handleEvent(final Event e) {
				final TextTransfer transfer = TextTransfer.getInstance();
				// Paste reads plain text only; null means the clipboard holds no text and nothing
				// happens.
				final String data = (String) clipboard.getContents(transfer);
				if (data == null)
					return;
				// The whole paste is dropped, not truncated, unless the combined length stays
				// strictly below the limit: 990 existing characters plus 10 pasted gives 1000,
				// which is rejected. insert replaces any selected text.
				if ((textDescription.getText().length() + data.length()) < MAX_DESCRIPTION_TEXT_LENGTH)
					textDescription.insert(data);
			}
		});

		secDescription.setTextClient(tbar);
		secDescription.setClient(c);
		secDescription.setVisible(false);
		secDescription.setExpanded(true);
	}

	/**
	 * The chart section is twice as wide and tall as the input sections and is shown on the first
	 * setEnabledVisible call.
	 */
	private void createSectionDistribution(final Composite parent, final FormToolkit toolkit) {
		// create section containing the graph
		secDistribution = toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED
				| ExpandableComposite.TITLE_BAR);
		secDistribution.setText("Distribution");
		secDistribution.setLayoutData(PEditorPart.createGridData(2, 2));
		chart = new PEditorPartGraphik(secDistribution, SWT.NONE);
		secDistribution.setClient(chart);
		secDistribution.setVisible(false);
	}

	/**
	 * Rows are added in this order: type, minimum, median, maximum, sigma, base, xi; the order of
	 * the init calls decides the visual order.
	 */
	private void createSectionParameter(final Composite parent, final FormToolkit toolkit) {
		secParameter = toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED
				| ExpandableComposite.TITLE_BAR);
		secParameter.setText("Parameter");
		secParameter.setLayoutData(PEditorPart.createGridData(1, 1));
		Composite c = new Composite(secParameter, SWT.WRAP);
		c.setLayout(PEditorPart.createGridLayoutSection());
		c.setLayoutData(PEditorPart.createStandardInputGridData());
		c.setBackground(new Color(display, MAX_COLOR_VALUE, MAX_COLOR_VALUE, MAX_COLOR_VALUE));
		initType(c);
		initP0(c);
		initP50(c);
		initP100(c);
		initSigma(c);
		initBase(c);
		initXi(c);
		secParameter.setClient(c);
		secParameter.setExpanded(true);
		secParameter.setVisible(false);
	}

	/**
	 * Inputs fill their cell horizontally and are centred vertically next to their label.
	 */
	private static GridData createStandardInputGridData() {
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.verticalSpan = 1;
		gridData.horizontalSpan = 1;
		return gridData;
	}

	private static GridData createStandardLabelGridData() {
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 1;
		return gridData;
	}

	/**
	 * Read-only combo whose entries come from the given Meta entry; any change re-syncs the editor
	 * and re-checks the median.
	 */
	private Combo createWidgetComboBox(final Composite c, final Meta pattern) {
		final Combo combo = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
		combo.setItems(pattern.getItems());
		ModifyListener listener = new ModifyListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void modifyText(final ModifyEvent e) {
				setDirtyEditor(true);
				// All messages are cleared before revalidating, because a changed type can make
				// the triangle-only warning apply or stop applying.
				managedForm.getMessageManager().removeAllMessages();
				// Raw spinner integers become doubles by dividing by 10^digits; with 2 digits a
				// selection of 1234 reads as 12.34.
				double factor = Math.pow(VALUE_10, Meta.P0.getDigits());
				double minimum = spinMinimum.getSelection() / factor;
				factor = Math.pow(VALUE_10, Meta.P50.getDigits());
				double median = spinMedian.getSelection() / factor;
				factor = Math.pow(VALUE_10, Meta.P100.getDigits());
				double maximum = spinMaximum.getSelection() / factor;
				validateMedian(minimum, median, maximum);
			}
		};
		combo.addModifyListener(listener);
		return combo;
	}

	/**
	 * Shared factory for every numeric input; all spinners start with raw bounds of plus or minus
	 * 10002, and the selection handler later tightens the three range spinners.
	 */
	private Spinner createWidgetSpinner(final Composite c, final Meta pattern) {
		final Spinner spinner = new Spinner(c, SWT.BORDER);
		spinner.setDigits(pattern.getDigits());
		spinner.setIncrement(1);
		spinner.setPageIncrement(VALUE_10);
		spinner.setMinimum(-10002);
		spinner.setMaximum(10002);
		spinner.addSelectionListener(new SelectionAdapter() {

			// Re-entry guard for this spinner's own handler while it rewrites bounds and
			// selections; each spinner gets its own listener and its own flag.
			private boolean bussy = false;

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (!bussy) {
					bussy = true;
					// Resets the range spinners to bounds staggered by one raw step at each end:
					// minimum up to 10000, median within 10001, maximum down to -10000. This
					// narrows any wider range that updateUI may have set.
					spinMinimum.setMaximum(10000);
					spinMinimum.setMinimum(-10002);
					spinMedian.setMaximum(10001);
					spinMedian.setMinimum(-10001);
					spinMaximum.setMaximum(10002);
					spinMaximum.setMinimum(-10000);
					// Get spinMinimum value
					double factor = Math.pow(VALUE_10, Meta.P0.getDigits());
					final double minimum = spinMinimum.getSelection() / factor;
					// Get spinMedian value
					factor = Math.pow(VALUE_10, Meta.P50.getDigits());
					final double median = spinMedian.getSelection() / factor;
					// Get spinMaximum value
					factor = Math.pow(VALUE_10, Meta.P100.getDigits());
					final double maximum = spinMaximum.getSelection() / factor;
					// After the reset, the selections of the other range spinners are written back
					// from the values read above: a minimum change rewrites median and maximum, a
					// median change rewrites maximum, a maximum change rewrites median and
					// minimum. Other spinners rewrite none.
					if (spinner.equals(spinMinimum)) {
						factor = Math.pow(VALUE_10, Meta.P50.getDigits());
						spinMedian.setSelection((int) (median * factor));
						factor = Math.pow(VALUE_10, Meta.P100.getDigits());
						spinMaximum.setSelection((int) (maximum * factor));
					} else if (spinner.equals(spinMedian)) {
						factor = Math.pow(VALUE_10, Meta.P100.getDigits());
						spinMaximum.setSelection((int) (maximum * factor));
					} else if (spinner.equals(spinMaximum)) {
						factor = Math.pow(VALUE_10, Meta.P50.getDigits());
						spinMedian.setSelection((int) (median * factor));
						factor = Math.pow(VALUE_10, Meta.P0.getDigits());
						spinMinimum.setSelection((int) (minimum * factor));
					}
					// The values are validated before the editor is marked dirty; setDirtyEditor
					// then copies all widgets into the parameter.
					validateMedian(minimum, median, maximum);
					setDirtyEditor(true);
					bussy = false;
				}
			}
		});
		return spinner;
	}

	/**
	 * StyledText factory; its modify listener treats the description text differently from any
	 * other text.
	 */
	private StyledText createWidgetText(final Composite c, final int style) {
		final StyledText text = new StyledText(c, style);
		ModifyListener listener = new ModifyListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void modifyText(final ModifyEvent e) {
				// Description edits only set the flag and fire PROP_DIRTY, so typing does not run
				// updateUI or redraw the chart; the text reaches the parameter on the next
				// updateUI(false), for example at save.
				if (text.equals(textDescription)) {
					dirty = true;
					firePropertyChange(PROP_DIRTY);
				} else
					setDirtyEditor(true);
			}
		};
		text.addModifyListener(listener);
		return text;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Undoes what the part set up: the selection listener from initSelectionListener, the
		// model listener from setModelComposite, the toolkit and the clipboard.
		super.dispose();
		final IWorkbenchPage page = getSite().getPage();
		page.removeSelectionListener(ParametersViewPart.ID, this);
		if (mc != null)
			mc.getModel().removePropertyChangeListener(this);
		if (toolkit != null)
			toolkit.dispose();
		if (clipboard != null)
			clipboard.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doSave(final IProgressMonitor monitor) {
		// An invalid parameter is never stored; the user gets an information dialog and the editor
		// stays dirty.
		if (parameter.isValid()) {
			// Copies the widgets into the parameter, stores it with false and clears the dirty
			// flag; setDirtyEditor then syncs the UI once more because ready is true.
			updateUI(false);
			mc.storeParameter(false);
			setDirtyEditor(false);
			setFocus();
			// When the parameter is marked ready it is stored again with true, the component is
			// flagged dirty and the whole model is recomputed from its root item.
			if (mc.getPara().isReady()) {
				mc.getPara().setReady(mc.getPara().isReady());
				mc.storeParameter(true);
				mc.setDirty(true, true);
				mc.getModel().getRootItem().compute();
			}
		} else {
			final MessageDialog mb = new MessageDialog(display.getActiveShell(), "Information", null,
					"Can't save because values are not valid.", MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
			mb.open();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doSaveAs() {
		// no implementation, "save as" is not allowed
		LOGGER.debug("no implementation");
	}

	/**
	 * liefert die zugrunde liegende {@link IModelComponent}.
	 * 
	 * @return {@link IModelComponent}
	 */
	public IModelComponent getModelComponent() {
		return mc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// Only binds site and input and takes the tab title from the input; the component itself
		// arrives later through setModelComposite.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	/**
	 * Builds the actual section: the ready checkbox, an empty label filling the second column,
	 * then the actual label and spinner on a new row.
	 */
	private void initActual(final Composite c) {
		buttonReady = new Button(c, SWT.CHECK);
		buttonReady.setText("     " + Meta.READY.getLabel()); // NON-NLS-1
		SelectionListener listener = new SelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Toggling ready marks the editor dirty; through setEnabledVisible this disables
				// the distribution inputs and enables the actual input, or the reverse.
				setDirtyEditor(true);
			}
		};
		buttonReady.addSelectionListener(listener);
		buttonReady.setLayoutData(PEditorPart.createStandardLabelGridData());
		new Label(c, SWT.NONE);
		labActual = new Label(c, SWT.NONE);
		labActual.setText(Meta.ACTUAL.getLabel());
		labActual.setLayoutData(PEditorPart.createStandardLabelGridData());
		final GridData createStandardInputGridData = PEditorPart.createStandardInputGridData();
		spinActual = createWidgetSpinner(c, Meta.ACTUAL);
		spinActual.setLayoutData(createStandardInputGridData);
	}

	private void initBase(final Composite c) {
		labBase = new Label(c, SWT.NONE);
		labBase.setText(Meta.BASE.getLabel());
		labBase.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinBase = createWidgetSpinner(c, Meta.BASE);
		// The base spinner steps by 10 raw units per click instead of 1.
		spinBase.setIncrement(VALUE_10);
		spinBase.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	/**
	 * Prepares the editor's parent composite with a white background and the four-column layout,
	 * and returns its display.
	 */
	private static Display initDisplay(final Composite c) {
		final Display display = c.getDisplay();
		c.setBackground(new Color(display, MAX_COLOR_VALUE, MAX_COLOR_VALUE, MAX_COLOR_VALUE));
		c.setLayout(PEditorPart.createMainLayout());
		return display;
	}

	/*
	 * Gets called after all sections of the editor are initialized.
	 */
	private void initManagedForm(final FormToolkit toolkit) {
		// The form wraps the parameter section; the median spinner is adapted to the toolkit
		// because it is the only control validateMedian decorates, and auto-update refreshes the
		// decoration on every add or remove.
		managedForm = new ManagedForm(secParameter);
		toolkit.adapt(spinMedian, true, true);
		managedForm.getMessageManager().setAutoUpdate(true);
	}

	private void initP0(final Composite c) {
		labMinimum = new Label(c, SWT.NONE);
		labMinimum.setText(Meta.P0.getLabel());
		labMinimum.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinMinimum = createWidgetSpinner(c, Meta.P0);
		spinMinimum.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	private void initP100(final Composite c) {
		labMaximum = new Label(c, SWT.NONE);
		labMaximum.setText(Meta.P100.getLabel());
		labMaximum.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinMaximum = createWidgetSpinner(c, Meta.P100);
		spinMaximum.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	private void initP50(final Composite c) {
		labMedian = new Label(c, SWT.NONE);
		labMedian.setText(Meta.P50.getLabel());
		labMedian.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinMedian = createWidgetSpinner(c, Meta.P50);
		spinMedian.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	/**
	 * Only selections from the parameters view reach selectionChanged.
	 */
	private void initSelectionListener() {
		// listen for selection changes in model view
		getSite().getPage().addSelectionListener(ParametersViewPart.ID, this);
	}

	private void initSigma(final Composite compositeWidgetParameter) {
		labSigma = new Label(compositeWidgetParameter, SWT.NONE);
		labSigma.setText(Meta.SIGMA.getLabel());
		labSigma.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinSigma = createWidgetSpinner(compositeWidgetParameter, Meta.SIGMA);
		spinSigma.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	private void initType(final Composite c) {
		labType = new Label(c, SWT.NONE);
		labType.setText(Meta.DIST.getLabel());
		labType.setLayoutData(PEditorPart.createStandardLabelGridData());
		comboType = createWidgetComboBox(c, Meta.DIST);
		comboType.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	private void initXi(final Composite c) {
		labXi = new Label(c, SWT.NONE);
		labXi.setText(Meta.XI.getLabel());
		labXi.setLayoutData(PEditorPart.createStandardLabelGridData());
		spinXi = createWidgetSpinner(c, Meta.XI);
		spinXi.setLayoutData(PEditorPart.createStandardInputGridData());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * "Speichern unter" wird nicht unterstützt.
	 * 
	 * @return false
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * verweist auf die Visualisierungsebene, welche <em>true</em> zurückliefert, wenn die kumulierte Verteilung
	 * dargestellt werden soll.
	 * 
	 * @return boolean
	 */
	public boolean isShowProbability() {
		return chart.isShowProbability();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Model events are ignored once the display or the widgets are gone; spinMinimum stands
		// for the whole widget tree.
		if (display != null && !display.isDisposed() && !spinMinimum.isDisposed()) {
			// syncExec runs the refresh on the UI thread and blocks the thread that fired the
			// event until it finishes.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					if (Display.getCurrent() != null && !display.isDisposed()) {
						LOGGER.debug("propertyChange - [" + getPartName() + "]");
						chart.updateViewGraph(mc);
						// Titelanpassung durchführen, sofern sich der Name
						// geändert hat
						if (!getPartName().equals(mc.getName()))
							setPartName(mc.getName());
						// Reloads the widgets from the parameter, then clears the dirty flag
						// because the UI now matches the model, then refreshes enabled states.
						updateUI(true);
						setDirtyAndFireEvent(false);
						setEnabledVisible();
					}
				}
			});
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// Looks only at the first selected element; if it carries this editor's parameter id, the
		// editor is activated when the editor area is hidden.
		if (selection instanceof IStructuredSelection) {
			final Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj != null && obj instanceof IModelComponent) {
				final IModelComponent t = (IModelComponent) obj;
				if (t.getPara().getId().equals(mc.getPara().getId())) {
					if (!getSite().getPage().isEditorAreaVisible())
						getSite().getPage().activate(this);
				}
			}
		}
	}

	/**
	 * steuert die Sichtbarkeit und die Schaltbarkeit des Controls.
	 * 
	 * @param c
	 *            {@link Control}
	 * @param visible
	 *            boolean
	 * @param enabled
	 *            boolean
	 */
	private static void setControlAppearance(final Control c, final boolean visible, final boolean enabled) {
		c.setEnabled(enabled);
		c.setVisible(visible);
	}

	/**
	 * Fires PROP_DIRTY on every call, even when the flag does not change.
	 */
	private void setDirtyAndFireEvent(final boolean dirty) {
		this.dirty = dirty;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/*
	 * Am Editor wurde eine Änderung vorgenommen.
	 */
	private void setDirtyEditor(final boolean dirty) {
		// While ready is false, events only refresh enabled states and nothing is written to the
		// model; afterwards each edit copies UI to parameter, pushes it into the component,
		// redraws if valid and retitles the tab.
		if (ready) {
			setDirtyAndFireEvent(dirty);
			updateUI(false);
			mc.setParameter(parameter);
			if (parameter.isValid())
				chart.updateViewGraph(mc);
			// Titelanpassung durchführen
			setPartName(mc.getName());
		}
		setEnabledVisible();
	}

	private void setEnabledVisible() {
		// The parameter's ready flag splits the controls: when set, distribution inputs are
		// disabled and actual is enabled; when clear, the reverse. Each control also needs its
		// Meta entry enabled for the current type.
		final boolean isReadySelected = parameter.isReady();
		final IParameter p = mc.getPara();
		// Only after binding is the combo's type pushed into the component's parameter, so the
		// isEnabled checks below answer for the type currently chosen.
		if (ready) {
			final DistributionType type = DistributionType.getType(comboType.getText());
			p.setType(type);
		}
		// Controls für DistributionCalculation
		boolean isActive = !isReadySelected;
		setControlAppearance(labType, true, isActive);
		setControlAppearance(comboType, true, isActive && p.isEnabled(Meta.DIST));
		setControlAppearance(spinMinimum, true, isActive && p.isEnabled(Meta.P0));
		setControlAppearance(labMinimum, true, isActive && p.isEnabled(Meta.P0));
		setControlAppearance(spinMedian, true, isActive && p.isEnabled(Meta.P50));
		setControlAppearance(labMedian, true, isActive && p.isEnabled(Meta.P50));
		setControlAppearance(spinMaximum, true, isActive && p.isEnabled(Meta.P100));
		setControlAppearance(labMaximum, true, isActive && p.isEnabled(Meta.P100));
		setControlAppearance(spinSigma, true, isActive && p.isEnabled(Meta.SIGMA));
		setControlAppearance(labSigma, true, isActive && p.isEnabled(Meta.SIGMA));
		setControlAppearance(spinXi, true, isActive && p.isEnabled(Meta.XI));
		setControlAppearance(labXi, true, isActive && p.isEnabled(Meta.XI));
		// Base is always shown but never editable here.
		setControlAppearance(spinBase, true, false); // Base ist immer deaktiviert
		setControlAppearance(labBase, true, false); // Base ist immer deaktiviert
		// Controls für Actual
		setControlAppearance(buttonReady, p.isEnabled(Meta.READY), p.isEnabled(Meta.READY));
		final boolean bActual = !isActive && p.isEnabled(Meta.ACTUAL);
		// The actual row is shown only for leaf components, meaning anything that is not a
		// CompositeImpl.
		final boolean isLeaf = !(mc instanceof ModelControllerImpl.CompositeImpl);
		setControlAppearance(spinActual, isLeaf, bActual);
		setControlAppearance(labActual, isLeaf, bActual);
		// Section Beschreibung und Grafik sind immer sichtbar
		secDescription.setVisible(true);
		secDistribution.setVisible(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFocus() {
		// wenn der Linkknopf im Modell gedrückt ist, wird der korrekte Knoten gesucht und dieser ausgewählt
		if (ParametersViewLinkWithEditorAction.isLink()) {
			// With linking on and a component bound, the matching node is selected by name in the
			// parameters view and the chart is redrawn.
			if (ready) {
				final IWorkbenchPage page = getSite().getPage();
				final IViewPart view = page.findView(ParametersViewPart.ID);
				if (view instanceof ParametersViewPart) {
					if (mc != null) {
						final ParametersViewPart mv = (ParametersViewPart) view;
						mv.setSelection(mc.getName());
						chart.updateViewGraph(mc);
					}
				}
			}
		}
		// Focus always ends in the description text, whether or not linking is on.
		textDescription.setFocus();
	}

	/**
	 * setzt die verwaltete {@link IModelComponent}.
	 * 
	 * @param mc
	 *            {@link IModelComponent}
	 */
	public void setModelComposite(final IModelComponent mc) {
		// Nur beim ersten Mal registrieren wir uns als Listener am Modell.
		if (this.mc == null)
			mc.getModel().addPropertyChangeListener(this);
		this.mc = mc;
		// Ready stays false while updateUI(true) sets the widgets, so their change events do not
		// write back into the parameter.
		ready = false;
		parameter = this.mc.getPara();
		updateUI(true);
		setDirtyAndFireEvent(false);
		// Derived and/or types hide the parameter and actual sections, put the type's display name
		// first in the combo and fill minimum, median (50th percentile), maximum and sigma (square
		// root of the variance) from the computed distribution. The widgets were filled earlier
		// and keep the older values.
		final String value = this.mc.getPara().getType().getDisplayName();
		if (!DistributionType.derived_and.equals(this.mc.getPara().getType())
				&& !DistributionType.derived_or.equals(this.mc.getPara().getType())) {
			secActual.setVisible(true);
			secParameter.setVisible(true);
		} else {
			secActual.setVisible(false);
			secParameter.setVisible(false);
			if (comboType.indexOf(value) < 0)
				comboType.add(value, 0);
			comboType.select(0);
			final IDistribution distribution = mc.compute();
			parameter.setMinimum(distribution.xMin());
			parameter.setMedian(distribution.xPercentil(50.0));
			parameter.setMaximum(distribution.xMax());
			parameter.setSigma(Math.sqrt(AbstractCalculator.evalVarianz(distribution)));
		}
		// Binding is complete; setEnabledVisible now also pushes the combo's type into the
		// parameter.
		ready = true;
		setEnabledVisible();
	}

	/**
	 * setzt den Darstellungsmodus der Visualisierungsebene und aktualisiert die Grafik.
	 * 
	 * @param showProbability
	 *            boolean
	 */
	public void setShowProbability(final boolean showProbability) {
		// Switches the chart mode and redraws it at once for the bound component.
		chart.setShowProbability(showProbability);
		chart.updateViewGraph(mc);
	}

	/**
	 * Composites use their computed distribution, leaves one built from the parameter. Except for
	 * normal and logistic types, where sigma is an input, the spinner is overwritten with the
	 * square root of the variance; with 2 digits a sigma of 1.234 becomes 123.
	 */
	private void updateSigma() {
		IDistribution distribution = null;
		if (mc instanceof ModelControllerImpl.CompositeImpl) {
			distribution = mc.compute();
		} else
			distribution = AbstractDistributionFactory.createDistribution(parameter);
		final DistributionType type = DistributionType.getType(comboType.getText());
		if (!type.equals(DistributionType.normal) && !type.equals(DistributionType.logistic)) {
			double factor = Math.pow(VALUE_10, Meta.SIGMA.getDigits());
			final double sigma = Math.sqrt(AbstractCalculator.evalVarianz(distribution));
			final int valueSigma = (int) Math.round(sigma * factor);
			spinSigma.setSelection(valueSigma);
		}
	}

	/**
	 * gleicht die Daten zwischen den UI-Elementen und dem Parameter ab.
	 * 
	 * @param ui2model
	 *            boolean, <em>true</em> übernimmt die Parameterwerte ins UI, <em>false</em> die UI-Werte in den
	 *            Parameter
	 */
	private void updateUI(final boolean ui2model) {
		// In the true direction each spinner's bounds widen to include a stored value beyond the
		// defaults: a raw minimum of 20000 raises that spinner's maximum to 20000 before the
		// selection is set.
		if (ui2model) {
			// Get minimum value
			double factor = Math.pow(VALUE_10, Meta.P0.getDigits());
			final int valueP0 = (int) Math.round(parameter.getMinimum() * factor);
			spinMinimum.setMaximum(10002 > valueP0 ? 10000 : valueP0);
			spinMinimum.setMinimum(-10002 < valueP0 ? -10002 : valueP0);
			spinMinimum.setSelection(valueP0);
			// Get median value
			factor = Math.pow(VALUE_10, Meta.P50.getDigits());
			final int valueP50 = (int) Math.round(parameter.getMedian() * factor);
			spinMedian.setMaximum(10002 > valueP50 ? 10001 : valueP50);
			spinMedian.setMinimum(-10002 < valueP50 ? -10001 : valueP50);
			spinMedian.setSelection(valueP50);
			// Get maximum value
			factor = Math.pow(VALUE_10, Meta.P100.getDigits());
			final int valueP100 = (int) Math.round(parameter.getMaximum() * factor);
			spinMaximum.setMaximum(10002 > valueP100 ? 10002 : valueP100);
			spinMaximum.setMinimum(-10002 < valueP100 ? -10000 : valueP100);
			spinMaximum.setSelection(valueP100);
			// The median warning is rechecked with the parameter's own values, not the rounded
			// spinner values.
			validateMedian(parameter.getMinimum(), parameter.getMedian(), parameter.getMaximum());
			// Get sigma
			factor = Math.pow(VALUE_10, Meta.SIGMA.getDigits());
			final int valueSigma = (int) Math.round(parameter.getSigma() * factor);
			spinSigma.setMaximum(10002 > valueSigma ? 10002 : valueSigma);
			// Sigma cannot go below one raw step.
			spinSigma.setMinimum(1);
			spinSigma.setSelection(valueSigma);
			// Get xi
			factor = Math.pow(VALUE_10, Meta.XI.getDigits());
			final int valueXi = (int) Math.round(parameter.getXi() * factor);
			// Xi defaults to raw bounds of plus or minus VALUE_100, widened only to fit the stored
			// value.
			spinXi.setMaximum(VALUE_100 > valueXi ? VALUE_100 : valueXi);
			spinXi.setMinimum(-VALUE_100 < valueXi ? -VALUE_100 : valueXi);
			spinXi.setSelection(valueXi);
			// Get actual
			factor = Math.pow(VALUE_10, Meta.ACTUAL.getDigits());
			final int valueActual = (int) Math.round(parameter.getActual() * factor);
			spinActual.setMaximum(100020 > valueActual ? 100020 : valueActual);
			spinActual.setMinimum(-100020 < valueActual ? -100018 : valueActual);
			spinActual.setSelection(valueActual);
			// Get charge distribution type
			final String value = parameter.getType().getDisplayName();
			comboType.setText(value);
			// Get description
			textDescription.setText(parameter.getDescription());
			// Get "ready to compute" value
			buttonReady.setSelection(parameter.isReady());
			// The chart is redrawn only for a valid parameter.
			if (parameter.isValid())
				chart.updateViewGraph(mc);
		} else {
			// Set minimum value
			double factor = Math.pow(VALUE_10, Meta.P0.getDigits());
			final double minimum = spinMinimum.getSelection() / factor;
			parameter.setMinimum(minimum);
			// Set median value
			factor = Math.pow(VALUE_10, Meta.P50.getDigits());
			final double median = spinMedian.getSelection() / factor;
			parameter.setMedian(median);
			// Set maximum value
			factor = Math.pow(VALUE_10, Meta.P100.getDigits());
			final double maximum = spinMaximum.getSelection() / factor;
			parameter.setMaximum(maximum);
			// Set actual value
			parameter.setActual(spinActual.getSelection() / factor);
			// Set sigma
			factor = Math.pow(VALUE_10, Meta.SIGMA.getDigits());
			parameter.setSigma(spinSigma.getSelection() / factor);
			// Set xi
			factor = Math.pow(VALUE_10, Meta.XI.getDigits());
			parameter.setXi(spinXi.getSelection() / factor);
			// Set charge distribution type
			parameter.setType(DistributionType.getType(comboType.getText()));
			// init runs after the numeric values and type are set, and the parameter is handed to
			// the component before description and ready are written into it.
			parameter.init();
			mc.setParameter(parameter);
			// Set description
			parameter.setDescription(textDescription.getText());
			// Set is "ready to compute"?
			parameter.setReady(buttonReady.getSelection());
		}
		// Both directions end the same way: sigma is recomputed for the display, the tab is
		// retitled from the parameter name and PROP_DIRTY is fired.
		updateSigma();
		// Titelanpassung durchführen
		setPartName(parameter.getName());
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * A warning is posted only for triangle distributions whose median falls outside the band;
	 * with minimum 0, maximum 10 and median 1 the lower limit is 2.93, so it warns. A median
	 * inside the band removes the warning whatever the type.
	 */
	private void validateMedian(final double minimum, final double median, final double maximum) {
		if (median < (minimum + (LOWER_THRESHOLD * (maximum - minimum))) || median > (minimum + (UPPER_THRESHOLD * Math.abs(maximum - minimum)))) {
			if (DistributionType.getType(comboType.getText()).equals(DistributionType.triangle))
				managedForm.getMessageManager().addMessage(spinMedian, "The resulting distribution differs form the selected parameter", null, IMessageProvider.WARNING, spinMedian);
		} else {
			managedForm.getMessageManager().removeMessage(spinMedian, spinMedian);
		}
	}

}
