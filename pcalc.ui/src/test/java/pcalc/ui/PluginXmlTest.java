/*
 * Parses plugin.xml from the working directory and checks that actions, commands, views, the
 * editor, the perspective and the application entry name the expected classes and ids. It also
 * checks that F9 is bound to the filter command and that the database icon file exists.
 */
package pcalc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * the ids the handlers compare with are the ones plugin.xml contributes
 */
public class PluginXmlTest {

	/**
	 * Maps each element's id, or its tag when it has no id, to its class, falling back to
	 * defaultHandler for commands; a later element with the same key overwrites an earlier one.
	 */
	private static Map<String, String> classes(final Document plugin) {
		final Map<String, String> result = new HashMap<String, String>();
		for (String tag : new String[] { "action", "perspective", "view", "editor", "command", "run" }) {
			final NodeList elements = plugin.getElementsByTagName(tag);
			for (int i = 0; i < elements.getLength(); i++) {
				final Element e = (Element) elements.item(i);
				final String type = e.getAttribute("class").isEmpty() ? e.getAttribute("defaultHandler") : e
						.getAttribute("class");
				result.put(e.getAttribute("id").isEmpty() ? tag : e.getAttribute("id"), type);
			}
		}
		return result;
	}

	@Test
	public void everyActionReachesItsHandler() throws Exception {
		final Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
		final Map<String, String> classes = classes(plugin);
		for (String action : new String[] { "item_edit", "rename", "item_delete", "item_add", "and_item_add",
				"or_item_add", "graph", "item_ready", "item_filter", "filter_export", "filter_import", "file_export",
				"file_import", "all_collapse", "all_expand" }) {
			// Each action id is "pcalc.action_" followed by the short name.
			assertEquals(action, ParametersActionDelegate.class.getName(), classes.get("pcalc.action_" + action));
		}
		for (String action : new String[] { "copy", "cut", "paste" }) {
			assertEquals(ParametersCopyAndPasteAction.class.getName(), classes.get("pcalc.action_" + action));
		}
		assertEquals(ParametersActionDelegate.class.getName(), classes.get("pcalc.item_filter"));
		// Only the first key element is checked.
		final Element key = (Element) plugin.getElementsByTagName("key").item(0);
		assertEquals("pcalc.item_filter", key.getAttribute("commandId"));
		assertEquals("F9", key.getAttribute("sequence"));

		assertEquals(Perspective.class.getName(), classes.get(Perspective.ID));
		assertEquals(ParametersViewPart.class.getName(), classes.get(ParametersViewPart.ID));
		// CommandIds.ID must equal the view id.
		assertEquals(ParametersViewPart.ID, CommandIds.ID);
		assertEquals(PEditorPart.class.getName(), classes.get(PEditorPart.ID));
		assertEquals(Application.class.getName(), classes.get("run"));
		// The path is resolved against the working directory, as plugin.xml is.
		assertTrue(new File("icons/full/obj16/connecteddb.gif").isFile());
	}
}
