/*
 * Lays out the initial perspective: the parameters view sits in a folder below the editor area and
 * the property sheet in a folder to its right. Neither can be closed, and only the property sheet
 * can be moved.
 */
package pcalc.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The initial Perspective
 * 
 */
public class Perspective implements IPerspectiveFactory {

    private static final float RATIO_RIGHT = 0.80f;
    private static final float RATIO_BOTTOM = 0.68f;

    public static final String ID = "pcalc.perspective";

    public void createInitialLayout(final IPageLayout layout) {
	final String editorArea = layout.getEditorArea();

	final IFolderLayout folder1 = layout.createFolder("bottom",
		IPageLayout.BOTTOM, Perspective.RATIO_BOTTOM, editorArea);
	folder1.addView(ParametersViewPart.ID);
	layout.getViewLayout(ParametersViewPart.ID).setCloseable(false);
	layout.getViewLayout(ParametersViewPart.ID).setMoveable(false);

	// Created after the bottom folder, so this split divides only the editor area left above it.
	final IFolderLayout folder2 = layout.createFolder("right",
		IPageLayout.RIGHT, Perspective.RATIO_RIGHT, editorArea);
	folder2.addView(IPageLayout.ID_PROP_SHEET);
	layout.getViewLayout(IPageLayout.ID_PROP_SHEET).setCloseable(false);
	layout.getViewLayout(IPageLayout.ID_PROP_SHEET).setMoveable(true);
    }

}
