/*
 * Checks that the properties plug-in shows the figures of a model item and is wired to do so. The
 * first test builds a triangle leaf under a fresh model's top node and reads its formatted results
 * through ModelCompositePropertySource. The second reads plugin.xml and checks that its adapter
 * factory turns an IModelComponent into that property source.
 */
package pcalc.ui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pcalc.core.common.DistributionType;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.domain.ParameterImpl;

public class ModelCompositePropertySourceTest {

	@Test
	public void figuresOfTheSelectedItem() {
		// The root made by ModelControllerImpl's constructor has exactly one child, the top node
		// with Id DATABASE_ID, so index 0 is that node.
		final IModelComponent top = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		final ParameterImpl p = new ParameterImpl("triangle", DistributionType.triangle);
		p.setMinimum(1);
		p.setMedian(4);
		p.setMaximum(9);
		// Because top is a group, add puts the leaf directly under it, and it renames the leaf if
		// "triangle" is already taken. The returned item, not p, is what the property source must
		// be given.
		final IModelComponent mc = top.getModel().add(top, p, true);

		final ModelCompositePropertySource source = new ModelCompositePropertySource(mc);
		assertEquals(15, source.getPropertyDescriptors().length);
		assertEquals("1.00", source.getPropertyValue("pcalc.result_p0"));
		assertEquals("1.84", source.getPropertyValue("pcalc.result_p5"));
		// With P0 = 1, P50 = 4 and P100 = 9, the triangle case of AbstractDistributionFactory puts
		// the peak at 9 - 2·5²/8 = 2.75, because 4 - 1 < 9 - 4. The mass above 4 is then
		// 5²/(8·6.25) = 0.5, which is why the median reads back as exactly 4.00.
		assertEquals("4.00", source.getPropertyValue("pcalc.result_p50"));
		assertEquals("7.42", source.getPropertyValue("pcalc.result_p95"));
		assertEquals("9.00", source.getPropertyValue("pcalc.result_p100"));
		assertEquals("1.72", source.getPropertyValue("pcalc.result_sigma"));
		assertEquals("1.00", source.getPropertyValue("pcalc.result_integral"));
		assertEquals("0.46", source.getPropertyValue("pcalc.result_screwness"));
		assertEquals("Triangle", source.getPropertyValue("pcalc.type"));

		// The top node, a group and not a leaf, is expected to yield only 2 descriptors.
		assertEquals(2, new ModelCompositePropertySource(top).getPropertyDescriptors().length);
	}

	@Test
	public void registeredAsThePropertySourceOfAnItem() throws Exception {
		// plugin.xml is opened relative to the working directory, so the test must run from the
		// plug-in project's root.
		final Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"));
		final Element factory = (Element) plugin.getElementsByTagName("factory").item(0);
		assertEquals(IModelComponent.class.getName(), factory.getAttribute("adaptableType"));
		assertEquals(IPropertySource.class.getName(), ((Element) factory.getElementsByTagName("adapter").item(0))
				.getAttribute("type"));
		// Loads the factory class named in plugin.xml by name and builds it through its
		// no-argument constructor, so a renamed or moved class fails here.
		final IAdapterFactory adapters = (IAdapterFactory) Class.forName(factory.getAttribute("class"))
				.getDeclaredConstructor().newInstance();
		final IModelComponent top = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		assertTrue(adapters.getAdapter(top, IPropertySource.class) instanceof ModelCompositePropertySource);
		assertEquals(Activator.class.getName(), ((Element) plugin.getElementsByTagName("startup").item(0))
				.getAttribute("class"));
	}
}
