/*
 * Exercises ModelControllerImpl through the tree the view works on. Items are inserted as the UI
 * does, an and group sums its items here, an or group combines alternatives, and ready items give
 * their actual value. A change clears cached results above it, delete drops a subtree, pasted rows
 * are relinked by id, and a filter limits the active elements. A listener counts property-change
 * events to check which calls fire them.
 */
package pcalc.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.persistence.AbstractTools;
import pcalc.core.persistence.domain.ParameterImpl;
import pcalc.ui.ParametersStructuredContentProvider;
import pcalc.ui.ParametersViewFilterManagerUtility;

public class ModelControllerImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for every test, so model, top and the event count start fresh
	 * each time.
	 */
	private final ModelControllerImpl model = new ModelControllerImpl();

	/**
	 * The single child of the root item; items are inserted below it.
	 */
	private final IModelComponent top = model.getRootItem().getChildren(null)[0];

	private int events = 0;

	{
		// The instance initializer runs after the field initializers above it, so model already
		// exists here.
		model.addPropertyChangeListener(e -> events++);
	}

	/*
	 * as ParametersActionDelegate.insertItem creates an item
	 */
	private IModelComponent insert(final IModelComponent parent, final double median, final DistributionType type) {
		// Built as normal so that init sets bounds of median ± 1.5, for example 2.5..5.5 for
		// median 4, before the type is changed.
		final ParameterImpl p = new ParameterImpl("New Item", DistributionType.normal);
		p.setMedian(median);
		p.setActual(median);
		p.setSigma(0.5);
		p.init();
		// Set after init, so other types keep the bounds the normal gave them.
		p.setType(type);
		return model.add(parent, p, true);
	}

	private static String[] names(final IModelComponent mc) {
		return Arrays.stream(mc.getChildren(null)).map(IModelComponent::getName).toArray(String[]::new);
	}

	@Test
	public void theTreeTheViewExpects() {
		assertEquals(1, model.getRootItem().getChildren(null).length);
		assertTrue(top instanceof ModelControllerImpl.CompositeImplRoot);
		assertEquals(ModelControllerImpl.DATABASE_ID, top.getPara().getId());
		assertEquals(DistributionType.derived_root, top.getPara().getType());
		assertFalse(top.hasChildren());
		// a group without children has a result
		assertEquals(0, model.getRootItem().compute().xPercentil(50), 0.01);
	}

	@Test
	public void newItemAndGroup() {
		final IModelComponent leaf = insert(top, 4, DistributionType.triangle);
		assertTrue(leaf instanceof ModelControllerImpl.LeafImpl);
		assertFalse(leaf instanceof ModelControllerImpl.CompositeImpl);
		// 4 - 3·0.5 = 2.5 from the normal-based bounds.
		assertEquals(2.5, leaf.compute().xPercentil(0), 1e-9);
		assertEquals(top.getPara().getId(), leaf.getPara().getidParent());

		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		assertTrue(and instanceof ModelControllerImpl.CompositeImpl);
		insert(and, 4, DistributionType.triangle);
		insert(and, 4, DistributionType.triangle);
		// Two triangles with median 4 each give a group median of 8.
		assertEquals(8, and.compute().xPercentil(50), 0.01);
		// names stay keys: "New Item" is taken four times
		assertArrayEquals(new String[] { "New Item", "New Item 1" }, names(top));
		// Names are numbered in insertion order across the whole tree: the and group took "New
		// Item 1", so its items get 2 and 3.
		assertArrayEquals(new String[] { "New Item 2", "New Item 3" }, names(and));
		assertNotEquals(leaf.getPara().getId(), and.getPara().getId());
		assertSame(and, ModelControllerHepler.findById(model.getRootItem(), and.getPara().getId()));
		assertSame(leaf, ModelControllerHepler.findByName(model.getRootItem(), "New Item"));
		// One event for each of the four add calls.
		assertEquals(4, events);
	}

	@Test
	public void alternativesAndReady() {
		final IModelComponent or = insert(top, 0, DistributionType.derived_or);
		assertTrue(or instanceof ModelControllerImpl.CompositeImplOr);
		final IModelComponent first = insert(or, 4, DistributionType.triangle);
		insert(or, 8, DistributionType.triangle);
		// The alternatives have medians 4 and 8, and the combined median lies between them.
		final double median = or.compute().xPercentil(50);
		assertTrue(median > 5 && median < 7);
		assertFalse(or.isReady());

		// One ready alternative is enough to make an or group ready, and its actual 5 then becomes
		// the result of the group and of top.
		first.getPara().setActual(5);
		ModelControllerImpl.setReady(first, true);
		assertTrue(first.isReady() && or.isReady());
		assertEquals(5, or.compute().xPercentil(50), 0.01);
		assertEquals(5, top.compute().xPercentil(50), 0.01);
	}

	@Test
	public void aGroupIsReadyWhenAllItsItemsAre() {
		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		final IModelComponent first = insert(and, 4, DistributionType.triangle);
		final IModelComponent second = insert(and, 4, DistributionType.triangle);
		// An and group is ready only when every item is. Until then the first item contributes its
		// actual 4, set equal to its median, so the sum stays 8; with 6 for the second it becomes
		// 10.
		ModelControllerImpl.setReady(first, true);
		assertFalse(and.isReady());
		assertEquals(8, and.compute().xPercentil(50), 0.01);
		second.getPara().setActual(6);
		ModelControllerImpl.setReady(second, true);
		assertTrue(and.isReady());
		assertEquals(10, and.compute().xPercentil(50), 0.05);
	}

	@Test
	public void aChangeClearsTheResultsAbove() {
		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		final IModelComponent leaf = insert(and, 4, DistributionType.triangle);
		final IDistribution before = top.compute();
		// compute caches its result and returns the same object until something changes.
		assertSame(before, top.compute());
		leaf.getPara().setMedian(5);
		leaf.getPara().setMaximum(7);
		// Reapplying the parameter clears the cached results of and and top, which now show the
		// new median 5.
		leaf.setParameter(leaf.getPara());
		assertEquals(5, and.compute().xPercentil(50), 0.01);
		assertEquals(5, top.compute().xPercentil(50), 0.01);
		final int seen = events;
		leaf.getPara().setName("renamed");
		leaf.storeParameter(false);
		// storeParameter(false) fires exactly one event.
		assertEquals(seen + 1, events);
	}

	@Test
	public void deleteTakesTheChildren() {
		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		final IModelComponent leaf = insert(and, 4, DistributionType.triangle);
		insert(top, 8, DistributionType.triangle);
		// The and group holds one item with median 4, and top holds another with median 8, giving
		// 12; after the delete only 8 is left.
		assertEquals(12, top.compute().xPercentil(50), 0.02);
		model.delete(and);
		assertNull(ModelControllerHepler.findById(model.getRootItem(), leaf.getPara().getId()));
		assertEquals(1, top.getChildren(null).length);
		assertEquals(8, top.compute().xPercentil(50), 0.01);
		// its name is free again
		assertEquals("New Item", insert(top, 1, DistributionType.triangle).getName());
	}

	@Test
	public void pastedRowsAreLinkedByTheirIds() {
		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		final IModelComponent leaf = insert(and, 4, DistributionType.triangle);
		final List<IParameter> rows = new ArrayList<IParameter>();
		for (IModelComponent mc : new IModelComponent[] { and, leaf }) {
			// Builds a clipboard row as a copy would: distribution text, then parameter text,
			// parsed back by the token constructor.
			rows.add(new ParameterImpl(AbstractTools.tokenizeString(mc.compute().toString()
					+ mc.getPara().toString(), "\t")));
		}
		// The rows keep their old ids and parent ids. Pasting onto leaf places the copy under
		// leaf's parent, gives new ids and links the copied child to its new parent by id.
		model.add(leaf, rows, true);
		final IModelComponent copy = ModelControllerHepler.findByName(top, "New Item 2");
		assertSame(and, copy.getParent());
		assertEquals(DistributionType.derived_and, copy.getPara().getType());
		// "New Item 1" is taken, so the copied leaf is named "New Item 1 1".
		assertArrayEquals(new String[] { "New Item 1 1" }, names(copy));
		assertNotEquals(leaf.getPara().getId(), copy.getChildren(null)[0].getPara().getId());
		assertEquals(copy.getPara().getId(), copy.getChildren(null)[0].getPara().getidParent());
	}

	@Test
	public void filterShowsTheNamedItems() throws Exception {
		final IModelComponent and = insert(top, 0, DistributionType.derived_and);
		final IModelComponent leaf = insert(and, 4, DistributionType.triangle);
		final ParametersStructuredContentProvider cp = new ParametersStructuredContentProvider(model);
		// The two inserted items are counted here.
		assertEquals(2, cp.getAllElements().size());

		final IModelFilter filter = new ModelFilterImpl();
		filter.setValues(Arrays.asList(and.getName()));
		final File csv = new File(folder.getRoot(), "filter.csv");
		// The export writes one name per line.
		filter.exportFilter(csv.getPath());
		assertEquals(Arrays.asList(and.getName()), Files.readAllLines(csv.toPath()));

		final IModelFilter imported = new ModelFilterImpl();
		imported.importFilter(csv.getPath());
		model.setFilter(imported);
		// Only the named group stays active, its item becomes inactive, and top stays active.
		assertEquals(Arrays.asList(and), cp.getActiveElements());
		assertFalse(leaf.getPara().isActive());
		assertTrue(top.getPara().isActive());

		ParametersViewFilterManagerUtility.updateFilterDefault(model);
		// The default filter makes both items active again.
		assertEquals(2, cp.getActiveElements().size());
	}
}
