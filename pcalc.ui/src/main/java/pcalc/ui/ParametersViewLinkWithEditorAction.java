/*
 * A toggle action for linking the parameters view with the editor, with its state stored as a
 * boolean plugin preference. The static flag is shared by all instances. isLink reads the
 * preference again on every call, and setLink writes the new value straight back, so the
 * preference is the source of truth.
 */
package pcalc.ui;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersViewLinkWithEditorAction extends Action {
  private static final String PLUGIN_ID = "pcalc.ui";
  private static final String ACTION_ID = "pcalc.action_link_editor";
  private static final String ICONS_LINKED_GIF = "icons/full/elcl16/linked.gif";
  private static final String P_LINK_VIEW_KEY = "linkProbabilityView";
  private static boolean link = true;

  public static boolean isLink() {
    readSettings();
    return link;
  }

  private static void readSettings() {
    Preferences preferences = Activator.getDefault().getPluginPreferences();
    // When no value has been stored yet, the preference defaults to linked.
    preferences.setDefault(P_LINK_VIEW_KEY, true);
    link = preferences.getBoolean(P_LINK_VIEW_KEY);
  }

  public static void setLink(final boolean linked) {
    link = linked;
    writeSettings();
  }

  private static void writeSettings() {
    Preferences preferences = Activator.getDefault().getPluginPreferences();
    preferences.setValue(P_LINK_VIEW_KEY, link);
  }

  public ParametersViewLinkWithEditorAction() {
    super("Link with Editor");
    readSettings();

    // The id is used to refer to the action in a menu or toolbar
    this.setId(ACTION_ID);

    ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
        PLUGIN_ID, ICONS_LINKED_GIF);

    setImageDescriptor(imageDescriptor);
    setChecked(isLink());

  }

  /**
   * Toggles linking with the editor.
   */
  public void run() {

    // Flips the stored value, then reads it back so the checked state matches the preference.
    setLink(!isLink());
    setChecked(isLink());

  }
}
