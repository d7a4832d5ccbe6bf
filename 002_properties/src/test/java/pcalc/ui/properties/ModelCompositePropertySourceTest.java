package pcalc.ui.properties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pcalc.core.common.DistributionType;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.domain.ParameterImpl;

public class ModelCompositePropertySourceTest {

	@Test
	public void figuresOfTheSelectedItem() {
		final IModelComponent top = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		final ParameterImpl p = new ParameterImpl("triangle", DistributionType.triangle);
		p.setMinimum(1);
		p.setMedian(4);
		p.setMaximum(9);
		final IModelComponent mc = top.getModel().add(top, p, true);

		final ModelCompositePropertySource source = new ModelCompositePropertySource(mc);
		assertEquals(15, source.getPropertyDescriptors().length);
		assertEquals("1.00", source.getPropertyValue("pcalc.result_p0"));
		assertEquals("1.84", source.getPropertyValue("pcalc.result_p5"));
		assertEquals("4.00", source.getPropertyValue("pcalc.result_p50"));
		assertEquals("7.42", source.getPropertyValue("pcalc.result_p95"));
		assertEquals("9.00", source.getPropertyValue("pcalc.result_p100"));
		assertEquals("1.72", source.getPropertyValue("pcalc.result_sigma"));
		assertEquals("1.00", source.getPropertyValue("pcalc.result_integral"));
		assertEquals("0.46", source.getPropertyValue("pcalc.result_screwness"));
		assertEquals("Triangle", source.getPropertyValue("pcalc.type"));

		assertEquals(2, new ModelCompositePropertySource(top).getPropertyDescriptors().length);
	}
}
