/*
 * Stores parameters in an XML file under a "parameters" root, one element per parameter with one
 * child element per field. The document is parsed once and kept. Each createItem appends to it and
 * rewrites the whole file, and retriveItems reads from the same in-memory document. Any failure is
 * rethrown as IllegalStateException naming the file.
 */
package pcalc.core.persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pcalc.core.common.IParameter;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Parameter in einer XML-Datei, je Parameter ein Element mit einem Kindelement je Feld.
 */
public class ParameterDAO {

	private static final String ITEM = "parameter";

	/**
	 * Order matters: index i here pairs with index i of ParameterImpl.values when writing. On
	 * reading, field i lands at index 7 + i of the token list given to ParameterImpl.
	 */
	private static final String[] FIELDS = { "id", "idParent", "minimum", "median", "maximum", "sigma", "xi", "actual",
			"ready", "active", "type", "name", "description" };

	private final File file;

	/**
	 * Once loaded, later changes made to the file by others aren't seen.
	 */
	private Document document = null;

	ParameterDAO(final String fileName) {
		file = new File(fileName);
	}

	private Document getDocument() throws Exception {
		if (document == null) {
			// A missing file yields an empty document in memory; nothing is written until the
			// first createItem.
			if (file.exists()) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} else {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				document.appendChild(document.createElement("parameters"));
			}
		}
		return document;
	}

	/**
	 * @return die Parameter in der Reihenfolge, in der sie geschrieben wurden
	 */
	public List<IParameter> retriveItems() {
		final List<IParameter> result = new ArrayList<IParameter>();
		try {
			final NodeList items = getDocument().getElementsByTagName(ITEM);
			for (int i = 0; i < items.getLength(); i++) {
				final Element item = (Element) items.item(i);
				// die Felder der Verteilung (P0 … Skew) stehen nicht in der Datei
				final List<String> tokens = new ArrayList<String>(Collections.nCopies(7, ""));
				for (String field : FIELDS) {
					// A parameter element missing one of the fields gives a null item here; the
					// resulting exception surfaces as the IllegalStateException below.
					tokens.add(item.getElementsByTagName(field).item(0).getTextContent());
				}
				result.add(new ParameterImpl(tokens));
			}
		} catch (Exception e) {
			throw new IllegalStateException("can't read '" + file + "'", e);
		}
		return result;
	}

	/**
	 * hängt den Parameter an die Datei an; die erste Ablage legt sie an.
	 */
	public void createItem(final IParameter parameter) {
		try {
			final Document doc = getDocument();
			final Element item = doc.createElement(ITEM);
			// values must hold at least as many entries as FIELDS, since only its first 13 are
			// used.
			final List<String> values = ParameterImpl.values(parameter);
			for (int i = 0; i < FIELDS.length; i++) {
				item.appendChild(doc.createElement(FIELDS[i])).setTextContent(values.get(i));
			}
			doc.getDocumentElement().appendChild(item);
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Every call serializes the full document, indented, over the old file.
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new IllegalStateException("can't write '" + file + "'", e);
		}
	}
}
