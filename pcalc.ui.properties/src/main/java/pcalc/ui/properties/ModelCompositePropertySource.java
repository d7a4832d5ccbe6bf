/*
 * Feeds a model component's computed statistics to the Eclipse Properties view as read-only text
 * rows. getPropertyDescriptors picks the rows: only name and type for the root composite, or
 * percentiles, sigma, chi-square, skewness, integral, name and type for any other component.
 * getPropertyValue maps each row id back to a value, calling compute() on the component afresh for
 * every result row. Setting and resetting do nothing, and there is no editable value.
 */
package pcalc.ui.properties;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.common.Meta;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;

public class ModelCompositePropertySource implements IPropertySource {
	/**
	 * Exponent that turns variance into standard deviation, e.g. variance 4.0 gives sigma 2.0.
	 */
	private final static double VALUE_0_5 = 0.5d;
	
	/**
	 * Plain PropertyDescriptor subclasses create no cell editor, so these rows are read-only; the
	 * two types differ only in class.
	 */
	static class InfoPropertyDescriptor extends PropertyDescriptor{
		public InfoPropertyDescriptor(Object id, String displayName) {
			super(id,displayName);
		}		
	}
	static class ResultPropertyDescriptor extends PropertyDescriptor{
		public ResultPropertyDescriptor(Object id, String displayName) {
			super(id, displayName);
		}		
	}	

	private final IModelComponent mc;

	public ModelCompositePropertySource(IModelComponent modelComposite) {
		this.mc = modelComposite;
	}

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {

		InfoPropertyDescriptor infoPropertyDescriptorName = new InfoPropertyDescriptor("pcalc.name", "Name");
		InfoPropertyDescriptor infoPropertyDescriptorType = new InfoPropertyDescriptor("pcalc.type", "Type");
		
		// The root composite gets no result rows, only name and type.
		if (mc instanceof ModelControllerImpl.CompositeImplRoot) {
			IPropertyDescriptor[] propertyDescriptorsBasic = {
					infoPropertyDescriptorName,
					infoPropertyDescriptorType
					};
			return propertyDescriptorsBasic;
		}

		// Ids here must match the strings tested in getPropertyValue; the bracketed prefixes keep
		// P5 ahead of P10 when display names are sorted alphabetically.
		IPropertyDescriptor[] propertyDescriptors = {
				new ResultPropertyDescriptor("pcalc.result_p0",  "[1] P0"),
				new ResultPropertyDescriptor("pcalc.result_p5",  "[2] P5"),
				new ResultPropertyDescriptor("pcalc.result_p10", "[3] P10"),
				new ResultPropertyDescriptor("pcalc.result_p25", "[4] P25"),
				new ResultPropertyDescriptor("pcalc.result_p50", "[5] P50"),
				new ResultPropertyDescriptor("pcalc.result_p75", "[6] P75"),
				new ResultPropertyDescriptor("pcalc.result_p90", "[7] P90"),
				new ResultPropertyDescriptor("pcalc.result_p95", "[8] P95"),
				new ResultPropertyDescriptor("pcalc.result_p100","[9] P100"),
				new ResultPropertyDescriptor("pcalc.result_sigma",   "Sigma"),
				new ResultPropertyDescriptor("pcalc.result_chiSquare","Chi\u00b2"),
				new ResultPropertyDescriptor("pcalc.result_screwness","Screwness"),
				new ResultPropertyDescriptor("pcalc.result_integral","Integral"),
				infoPropertyDescriptorName,
				infoPropertyDescriptorType
		};

		return propertyDescriptors;
	}

	@Override
	public Object getPropertyValue(Object id) {
		// Unknown ids fall through to null; each result branch recomputes, so showing all rows
		// runs compute() once per row.
		if ("pcalc.name".equals(id)) {
			return mc.getName();
		}
		else if ("pcalc.type".equals(id)) {
			return mc.getPara().getType().getDisplayName();
		}
		else if ("pcalc.result_chiSquare".equals(id)) {
			double chi = AbstractCalculator.chiQuadrat(mc.compute());
			return Meta.getString(chi);
		}
		else if ("pcalc.result_p0".equals(id)) {
			// The percentile argument is in percent, 0 to 100, so P0 and P100 ask for the lowest
			// and highest percentile.
			return Meta.getString(mc.compute().xPercentil(0d));
		}
		else if ("pcalc.result_p5".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(5d));
		}
		else if ("pcalc.result_p10".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(10d));
		}
		else if ("pcalc.result_p25".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(25d));
		}
		else if ("pcalc.result_p95".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(95d));
		}
		else if ("pcalc.result_p50".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(50d));
		}
		else if ("pcalc.result_p75".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(75d));
		}
		else if ("pcalc.result_p90".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(90d));
		}
		else if ("pcalc.result_p100".equals(id)) {
			return Meta.getString(mc.compute().xPercentil(100d));
		}
		else if ("pcalc.result_sigma".equals(id)) {
			// Square root of the variance; unlike the other rows it is formatted to two decimals
			// in Meta's locale.
			double sigma = Math.pow(AbstractCalculator.evalVarianz(mc.compute()), VALUE_0_5);
			return String.format(Meta.getLocale(), "%.2f",sigma) ;
		}
		else if ("pcalc.result_integral".equals(id)) {
			double integral = mc.compute().integral();
			return Meta.getString(integral) ;
		}
		else if ("pcalc.result_screwness".equals(id)) {
			double skewness = AbstractCalculator.skewness(mc.compute());
			return Meta.getString(skewness) ;
		}
		// Reached for an id that no descriptor above declares.
		return null;
	}

	@Override
	public boolean isPropertySet(Object id) {
		// Reports every property as set, whatever its value.
		return true;
	}
	/**
	 * Reset and set are empty, so the view cannot change the model.
	 */
	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
	}
}
