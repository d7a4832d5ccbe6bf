/*
 * Builds the ViewerSorter for one column of the parameters tree and sets the tree's sort column
 * and arrow to match. A sortOrder of 1 sorts ascending and shows SWT.UP; any other value reverses
 * the comparison and shows SWT.DOWN. Columns 0 to 6 map to a name sorter, percentile sorters for
 * 0, 5, 50, 95 and 100, and an evalVarianz sorter, and column 11 maps to a description sorter.
 * Column 10 and all other indexes clear the arrow and return null, which leaves the viewer
 * unsorted. Each sorter treats a pair that is not two IModelComponents as equal.
 */
package pcalc.ui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.model.IModelComponent;

/**
 * Define the sorting order for different columns of the tree in the navigation
 * view
 * 
 */
@SuppressWarnings("all")
public final class ParametersViewSorterFactoryUtility {

	private ParametersViewSorterFactoryUtility() {
		super();
	}

	private static ViewerSorter newDescriptionSorter(final int sortOrder) {
		return new ViewerSorter() {
			@Override
			public int compare(final Viewer viewer, final Object first, final Object second) {
				if ((first instanceof IModelComponent) && (second instanceof IModelComponent)) {
					final String deltaFirst = ((IModelComponent) first).getPara().getDescription();
					final String deltaSecond = ((IModelComponent) second).getPara().getDescription();
					if (1 == sortOrder) {
						return deltaFirst.compareTo(deltaSecond);
					}
					return deltaSecond.compareTo(deltaFirst);
				}
				return 0;
			}
		};
	}

	private static ViewerSorter newNameSorter(final int sortOrder) {
		return new ViewerSorter() {

			@Override
			public int compare(final Viewer viewer, final Object first, final Object second) {
				if ((first instanceof IModelComponent) && (second instanceof IModelComponent)) {
					final IModelComponent deltaFirst = (IModelComponent) first;
					final IModelComponent deltaSecond = (IModelComponent) second;
					if (1 == sortOrder) {
						// Names are lower-cased before comparing, so 'beta' and 'Beta' rank equal.
						return deltaFirst.getName().toLowerCase().compareTo(
								deltaSecond.getName().toLowerCase());
					}
					return deltaSecond.getName().toLowerCase().compareTo(
							deltaFirst.getName().toLowerCase());
				}
				return 0;
			}
		};
	}

	private static ViewerSorter newPercentilSorter(final int sortOrder, final Double percentil) {
		return new ViewerSorter() {
			@Override
			public int compare(final Viewer viewer, final Object first, final Object second) {
				if ((first instanceof IModelComponent) && (second instanceof IModelComponent)) {
					// Each comparison recomputes both components and reads the requested
					// percentile, so sorting cost grows with the number of comparisons.
					final Double deltaFirst = ((IModelComponent) first).compute().xPercentil(
							percentil);
					final Double deltaSecond = ((IModelComponent) second).compute().xPercentil(
							percentil);
					if (1 == sortOrder) {
						return deltaFirst.compareTo(deltaSecond);
					}
					return deltaSecond.compareTo(deltaFirst);
				}
				return 0;
			}
		};
	}

	private static ViewerSorter newSigmaSorter(final int sortOrder) {
		return new ViewerSorter() {
			@Override
			public int compare(final Viewer viewer, final Object first, final Object second) {
				if ((first instanceof IModelComponent) && (second instanceof IModelComponent)) {
					// Compares the results of AbstractCalculator.evalVarianz on each component's
					// computed value.
					final Double deltaFirst = AbstractCalculator.evalVarianz(((IModelComponent) first)
							.compute());
					final Double deltaSecond = AbstractCalculator.evalVarianz(((IModelComponent) second)
							.compute());
					if (1 == sortOrder) {
						return deltaFirst.compareTo(deltaSecond);
					}
					return deltaSecond.compareTo(deltaFirst);
				}
				return 0;
			}
		};
	}

	/**
	 * Case labels for the column indexes handled by getViewerSorter.
	 */
	private static final int VALUE_0 = 0;
	private static final int VALUE_1 = 1;
	private static final int VALUE_2 = 2;
	private static final int VALUE_3 = 3;
	private static final int VALUE_4 = 4;
	private static final int VALUE_5 = 5;
	private static final int VALUE_6 = 6;

	private static final int VALUE_10 = 10;
	private static final int VALUE_11 = 11;

	public static ViewerSorter getViewerSorter(final TreeViewer viewer, final int columnNr,
			final int sortOrder) {
		final TreeColumn column = viewer.getTree().getColumn(columnNr);
		ViewerSorter viewerSorter = null;
		// The sort column and arrow are set before the switch, so even a column with no sorter
		// becomes the tree's sort column.
		viewer.getTree().setSortColumn(column);

		viewer.getTree().setSortDirection(
				(1 == sortOrder) ? SWT.UP : SWT.DOWN);
		switch (columnNr) {
			case VALUE_0: {
				viewerSorter = newNameSorter(sortOrder);
				break;
			}

			case VALUE_1: {
				viewerSorter = newPercentilSorter(sortOrder, 0.0);
				break;
			}
			case VALUE_2: {
				viewerSorter = newPercentilSorter(sortOrder, 5.0);
				break;
			}
			case VALUE_3: {
				viewerSorter = newPercentilSorter(sortOrder, 50.0);
				break;
			}
			case VALUE_4: {
				viewerSorter = newPercentilSorter(sortOrder, 95.0);
				break;
			}
			case VALUE_5: {
				viewerSorter = newPercentilSorter(sortOrder, 100.0);
				break;
			}
			case VALUE_6: {
				viewerSorter = newSigmaSorter(sortOrder);
				break;
			}

			case VALUE_10: {
				viewer.getTree().setSortDirection(SWT.NONE);
				break;
			}
			case VALUE_11: {
				viewerSorter = newDescriptionSorter(sortOrder);
				break;
			}
			default: {
				viewer.getTree().setSortDirection(SWT.NONE);
				break;
			}
		}

		return viewerSorter;
	}

}
