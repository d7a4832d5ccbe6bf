/*
 * Adapts model components to IPropertySource for the Properties view, building a new property
 * source per request and returning null for other adapter types.
 */
package pcalc.ui.properties;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

import pcalc.core.model.IModelComponent;

public class ModelCompositePropertySourceAdapterFactory implements IAdapterFactory {
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType.equals(IPropertySource.class)) {
			// The cast requires the adapted object to be an IModelComponent.
			return new ModelCompositePropertySource((IModelComponent) adaptableObject);
		}
		return null;
	}
	@Override
	public Class[] getAdapterList() {
		return new Class[] {IPropertySource.class};
	}
}
