/*
 * Copies, cuts and pastes a subtree of model components through the system clipboard as
 * tab-separated text. The action-delegate route (run) and the command-handler route (execute) both
 * lead to handelCommand. It writes the statically held selected component and its descendants
 * under a fixed header line, then copies, marks a cut, or pastes. Paste parses the clipboard back
 * into ParameterImpl objects and adds them under the selected component. After a cut, the source
 * is first found by the first parsed parameter's id and deleted. The selection, view and cut flag
 * are static and shared by every instance, and init(ParametersViewPart) must run before any
 * command.
 */
package pcalc.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

import pcalc.core.common.IParameter;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerHepler;
import pcalc.core.persistence.AbstractTools;
import pcalc.core.persistence.domain.ParameterImpl;

public class ParametersCopyAndPasteAction extends AbstractHandler implements IViewActionDelegate, IActionDelegate {

    /**
     * Separates lines both when writing clipboard text and when tokenizing it on paste;
     * StringTokenizer treats each character of it as a delimiter, so with a two-character
     * separator no empty tokens appear between lines.
     */
    public static final String DELIM = System.getProperty("line.separator");
    /**
     * The component that copy and cut serialize and that paste uses as target; static, so it is
     * shared by all instances of the handler.
     */
    private static IModelComponent selected;
    private static final Logger LOGGER = Logger.getLogger(ParametersCopyAndPasteAction.class);
    private static ParametersViewPart view = null;
    /**
     * True from a cut until the next successful paste; copy clears it, and paste chooses between
     * the move path and the plain path on it.
     */
    private static boolean cut = false;

    private static boolean isCut() {
        return cut;
    }

    private static void setCut(boolean cut) {
        ParametersCopyAndPasteAction.cut = cut;
    }

    static IModelComponent getSelected() {
        return selected;
    }

    /**
     * Calls getName on the argument for logging, so a null argument throws a NullPointerException;
     * selectionChanged only passes non-null components.
     */
    public static void setSelected(IModelComponent selected) {
        LOGGER.debug("selectionChanged - '" + selected.getName() + "'");
        ParametersCopyAndPasteAction.selected = selected;
    }

    /**
     * Stores the view whose viewer and shell the commands use; handelCommand dereferences it, so
     * this must be called first.
     */
    public static void init(ParametersViewPart viewPart) {
        view = viewPart;
    }

    /**
     * Writes the component and its subtree in depth-first pre-order, one line each: the computed
     * distribution's text, then the parameter's text. A root with two leaf children gives three
     * lines: root, first child, second child. The copied top component is therefore always the
     * first line after the header.
     */
    private static void appendLine(StringBuffer buffer, IModelComponent selectedChild) {
        buffer.append(selectedChild.compute().toString());
        buffer.append(selectedChild.getPara().toString());
        buffer.append(DELIM);
        if (selectedChild.hasChildren()) {

            for (IModelComponent mc : selectedChild.getChildren(null)) {
                appendLine(buffer, mc);
            }
        }
    }

    /**
     * Sets the text as the only plain-text content, then disposes the Clipboard right away because
     * it holds native resources.
     */
    private static void copyToClipbard(Display display, String text) {

        LOGGER.debug("copyToClipbard [" + text + "]");
        Clipboard clipboard = new Clipboard(display);
        String[] data = { text };
        Transfer[] dataTypes = { TextTransfer.getInstance() };
        clipboard.setContents(data, dataTypes);
        clipboard.dispose();
    }

    /**
     * The move path. If the target is the source or lies anywhere below it, a warning is shown and
     * nothing changes. Otherwise the source is deleted and the parsed parameters are added under
     * the target. If no component has the first parameter's id, nothing happens and the cut flag
     * stays set.
     */
    private static void cutAndPasteFromClipbard(Display display) {
        Clipboard clipboard = new Clipboard(display);
        TextTransfer textTransfer = TextTransfer.getInstance();
        String textData = (String) clipboard.getContents(textTransfer);

        if (textData != null) {

            List<ParameterImpl> ps = initParameterList(textData);
            List<IParameter> psi = new ArrayList<IParameter>();
            for (ParameterImpl p : ps) {
                psi.add(p);
            }

            IModelComponent rootItem = getSelected().getModel().getRootItem();
            // Only the first parsed parameter is looked up, because appendLine writes the copied
            // top component before its children.
            IModelComponent mc = psi.isEmpty() ? null : ModelControllerHepler.findById(rootItem, psi.get(0).getId());

            if (null != mc) {

                IModelComponent mcTarget = getSelected();
                 // Walks from the target up through its parents. Example: source S with child C;
                 // pasting onto C compares C with S (no match), then S with S (match), and the
                 // move is refused.
                 do {
                        if (mc.getPara().getId().equals(mcTarget.getPara().getId())) {
                            LOGGER.info("pasteFromClipbard is not allowed [" + psi.toString() + "] ");
                            MessageDialog mb = new MessageDialog(view.getShell(), "Warning", null,
                                    "If the target item is a child of source item the cut and paste is not allowed.",
                                    MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
                            mb.open();
                            // Disposed here because the early return skips the dispose at the end
                            // of the method.
                            clipboard.dispose();
                            return;
                        }

                        mcTarget = mcTarget.getParent();
                    } while (mcTarget != null);
                    LOGGER.debug("pasteFromClipbard " + psi.toString() + " - " + getSelected().toString());
                    // The add runs only when the delete succeeded, so a failed lookup never leaves
                    // both the old and the new copy in the model.
                    if (deleteItem(getSelected(), psi.get(0))) {
                        getSelected().getModel().add(getSelected(), psi, true);
                        cut = false;
                }

            }
        }
        clipboard.dispose();
    }

    /**
     *
     * @param mc
     * @param parameter
     * @return true if the delete was successfull
     */
    private static boolean deleteItem(IModelComponent mc, IParameter parameter) {
        // Searches the whole model from its root by id, not only below mc; mc just supplies the
        // model. Editors related to the component are closed before it is deleted. Returns false
        // when no component has that id.
        IModelComponent findById = ModelControllerHepler.findById(mc.getModel().getRootItem(), parameter.getId());
        if (null != findById) {
            ParametersActionDelegate.closeRelatedEditors(findById);
            mc.getModel().delete(findById);

            return true;
        }

        return false;
    }

    /**
     * The view used by the commands comes from the static init(ParametersViewPart), not from this
     * delegate callback.
     */
    public void init(IViewPart view) {
        // nothing to init
    }

    /**
     * Text whose first line does not start with the first two header column names, such as text
     * copied from elsewhere, yields an empty list. The header line itself is consumed by that
     * check and never parsed.
     */
    private static List<ParameterImpl> initParameterList(String textData) {
        List<ParameterImpl> parameterList = new ArrayList<ParameterImpl>();
        StringTokenizer st = new StringTokenizer(textData, DELIM);
        LOGGER.debug("tokenize " + st.countTokens() + " token(s) - " + textData);
        // remove the header, a text without it holds no items
        if (!st.hasMoreTokens() || !st.nextToken().startsWith("P0\tP5\t"))
            return parameterList;
        while (st.hasMoreTokens()) {
            // Each remaining line becomes one parameter, built from its tab-separated fields in
            // the order of the header columns.
            String s1 = st.nextToken();
            LOGGER.debug("nextToken " + s1);
            List<String> tokenList = AbstractTools.tokenizeString(s1, "\t");
            LOGGER.debug("tokenList with " + tokenList.size() + " items " + tokenList.toString());
            ParameterImpl para = new ParameterImpl(tokenList);
            LOGGER.debug("ps.add - " + para);

            parameterList.add(para);
        }
        return parameterList;
    }

    /**
     * The plain paste path: adds the parsed parameters under the selected component without
     * deleting anything; an empty list is still passed to add.
     */
    private static void pasteFromClipbard(Display display) {
        Clipboard clipboard = new Clipboard(display);
        TextTransfer textTransfer = TextTransfer.getInstance();
        String textData = (String) clipboard.getContents(textTransfer);
        LOGGER.debug("pasteFromClipbard from clipboard [" + textData + "]");
        if (textData != null) {
            List<ParameterImpl> ps = initParameterList(textData);
            List<IParameter> psi = new ArrayList<IParameter>();
            for (ParameterImpl p : ps) {
                psi.add(p);
            }

            LOGGER.debug("pre add " + psi);
            getSelected().getModel().add(getSelected(), psi, true);
            cut = false;
        }
        clipboard.dispose();
    }

    /**
     * Entry for the action-delegate route; the action id must equal one of the command ids tested
     * in handelCommand.
     */
    public void run(IAction action) {
        LOGGER.debug("run -> " + action.getId());
        handelCommand(action.getId());
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        LOGGER.debug(" execute -> " + event.getCommand().getId());
        handelCommand(event.getCommand().getId());
        return null;
    }

    /**
     * Stops when the tree's current selection is not a model component, so every command needs a
     * selection. The text is built from the stored selection, not from mc. It is built for paste
     * as well but used only by copy and cut, and an unknown id does nothing.
     */
    private void handelCommand(String commandID){
        TreeViewer treeViewer = view.getViewer();
        IModelComponent mc = ParametersViewPart.getModelCompositeFromSelection(treeViewer.getSelection());
        if (null == mc) {
            return;
        }
        StringBuffer buffer = new StringBuffer();

        // write the header first
        if (null != getSelected()) {
            // The first two column names here are what initParameterList checks for on paste.
            buffer.append("P0\tP5\tP50\tP95\tP100\tSigma\tSkew\tID\tID_P\tMinimum\tMedian\tMaximum\tSigma\tXi\tActual\tReady\tActive\tType\tName\tDescription\t");
            buffer.append(DELIM);
            appendLine(buffer, getSelected());
        }

        // execute the command
        if ("pcalc.action_copy".equals(commandID)) {
            copyToClipbard(Display.getDefault(), buffer.toString());
            setCut(false);
        }
        else if ("pcalc.action_cut".equals(commandID)) {
            copyToClipbard(Display.getDefault(), buffer.toString());
            // A cut only copies and sets the flag; the source is removed at paste time, so a cut
            // that is never pasted changes nothing.
            setCut(true);
        }
        else if ("pcalc.action_paste".equals(commandID)) {
            if (isCut()) {
                cutAndPasteFromClipbard(Display.getDefault());
            } else {
                pasteFromClipbard(Display.getDefault());
            }
            // Recomputes from the root so derived values reflect the added or moved components;
            // this runs even when the clipboard held no text.
            getSelected().getModel().getRootItem().compute();
        }
    }

    /**
     * Empty selections or selections that are not model components leave the previous selection in
     * place.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        IModelComponent mc = ParametersViewPart.getModelCompositeFromSelection(selection);
        if (null != mc){
            setSelected(mc);

        }
    }
}
