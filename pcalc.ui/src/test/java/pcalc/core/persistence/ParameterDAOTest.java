/*
 * Round-trips a model tree through the XML ParameterDAO and a single parameter through a clipboard
 * row, and checks the tokenizer those rows rely on. ParameterDAOUtility.setName has to come before
 * createParameterReader, because the file name is static state that is read when the DAO is built.
 */
package pcalc.core.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.DistributionType;
import pcalc.core.common.IParameter;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.domain.ParameterImpl;

public class ParameterDAOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static IModelComponent add(final IModelComponent parent, final String name, final DistributionType type,
			final double median) {
		final ParameterImpl p = new ParameterImpl(name, type);
		p.setMinimum(median - 1);
		p.setMedian(median);
		p.setMaximum(median + 2);
		p.setSigma(0.5);
		p.setXi(0.25);
		return parent.getModel().add(parent, p, true);
	}

	/*
	 * as ParametersViewPart.exportModel writes the tree: the top node first, its descendants after it
	 */
	private static void export(final ParameterDAO dao, final IModelComponent item) {
		dao.createItem(item.getPara());
		for (IModelComponent child : item.getChildren(null)) {
			export(dao, child);
		}
	}

	private static String describe(final IModelComponent item) {
		// Compares names, types, computed distribution text, description and xi recursively,
		// leaving out ids, which change on import.
		final StringBuilder text = new StringBuilder(item.getName() + " " + item.getPara().getType() + " "
				+ item.compute().toString() + item.getPara().getDescription() + item.getPara().getXi());
		for (IModelComponent child : item.getChildren(null)) {
			text.append('(').append(describe(child)).append(')');
		}
		return text.toString();
	}

	@Test
	public void exportThenImportGivesTheSameTree() {
		final IModelComponent top = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		final IModelComponent and = add(top, "and", DistributionType.derived_and, 0);
		add(and, "triangle", DistributionType.triangle, 4);
		final IModelComponent ready = add(and, "ready", DistributionType.normal, 3);
		ready.getPara().setActual(5);
		// Newline and tab in the description must survive the XML file.
		ready.getPara().setDescription("two\nlines\tand a tab");
		ModelControllerImpl.setReady(ready, true);
		final IModelComponent or = add(top, "or", DistributionType.derived_or, 0);
		add(or, "logistic", DistributionType.logistic, 8);
		add(or, "equal", DistributionType.equal, 9);

		final File file = new File(folder.getRoot(), "model.xml");
		ParameterDAOUtility.setName(file.getPath());
		assertFalse(file.exists());
		// The export starts at top, so the file holds top plus six items, seven in all.
		export(ParameterDAOUtility.createParameterReader(ParameterDAOUtility.Type.xml), top);
		assertTrue(file.exists());

		ParameterDAOUtility.setName(file.getPath());
		final List<IParameter> items = ParameterDAOUtility.createParameterReader(ParameterDAOUtility.Type.xml)
				.retriveItems();
		assertEquals(7, items.size());
		// The first item read is top itself; it is removed so that only its descendants are added
		// under the new top.
		assertEquals(ModelControllerImpl.DATABASE_ID, items.remove(0).getId());
		final IModelComponent copy = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		copy.getModel().add(copy, items, true);

		assertEquals(describe(top), describe(copy));
		assertNotEquals(and.getPara().getId(), copy.getChildren(null)[0].getPara().getId());
		// The ready flag of the second item in the and group survived the round trip.
		assertTrue(copy.getChildren(null)[0].getChildren(null)[1].isReady());
	}

	@Test
	public void aCopiedRowGivesTheSameParameter() {
		final ParameterImpl p = new ParameterImpl("a name", DistributionType.logistic);
		p.setId(42);
		p.setidParent(7);
		p.setMinimum(-1.5);
		p.setMedian(0.1);
		p.setMaximum(2);
		p.setSigma(0.3);
		p.setXi(-0.2);
		p.setActual(1.25);
		p.setReady(true);
		p.setActive(false);
		final String row = AbstractDistributionFactory.createDistribution(p).toString() + p.toString();
		final List<String> tokens = AbstractTools.tokenizeString(row, "\t");
		// 7 distribution fields plus 13 parameter fields; the empty description remains as the
		// last token.
		assertEquals(20, tokens.size());
		final ParameterImpl back = new ParameterImpl(tokens);
		assertEquals(p.toString(), back.toString());
		assertEquals("", back.getDescription());
		assertEquals(Integer.valueOf(42), back.getId());
		assertTrue(back.isReady() && !back.isActive());
	}

	@Test
	public void tokenizeKeepsEmptyFields() {
		// A trailing separator only ends the last field, while empty fields between separators are
		// kept.
		assertEquals(Arrays.asList("a", "", "c"), AbstractTools.tokenizeString("a\t\tc\t", "\t"));
		assertEquals(Arrays.asList("a", ""), AbstractTools.tokenizeString("a\t\t", "\t"));
		// The one-argument form splits on ";" here, and an empty string gives an empty list.
		assertEquals(Arrays.asList("250", "75"), AbstractTools.tokenizeString("250;75;"));
		assertEquals(Collections.emptyList(), AbstractTools.tokenizeString(""));
	}
}
