package pcalc.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import pcalc.core.common.IParameter;
import pcalc.core.model.IModelComponent;

/**
 * This Class creates PEditorInput Object. Extends IEditorInput.
 * 
 */
public class PEditorInput implements IEditorInput {

	private IParameter parameter = null;

	/**
	 * @param mc
	 *            IModelComponent Object.
	 */
	public PEditorInput(final IModelComponent mc) {
		// A null component leaves parameter null. Such inputs are named "invalid[0]" and all
		// compare equal.
		if (mc != null) {
			parameter = mc.getPara();
		}
	}

	/**
	 * @param obj
	 *            Object.
	 * @return boolean
	 */
	public boolean equals(final Object obj) {
		// identity check
		if (super.equals(obj)) return true;

		if (obj instanceof PEditorInput) {
			PEditorInput o = (PEditorInput) obj;
			// Equality uses getName, which includes the id. "Pump[7]" and "Pump[8]" are therefore
			// different editor inputs.
			return getName().equals(o.getName());
		}
		return false;
	}

	/**
	 * @return boolean
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// Always reports existing, because there is no backing resource to check.
		return true;
	}

	/**
	 * @param adapter
	 *            Class
	 * @return Object
	 * @see org.eclipse.ui.IEditorInput#getAdapter(Class)
	 */
	public Object getAdapter(
			@SuppressWarnings("rawtypes")
			Class adapter) {
		return null;
	}

	/**
	 * @return ImageDescriptor
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * @return String
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return (parameter != null) ? parameter.getName() + "[" + parameter.getId().toString() + "]"
				: "invalid[0]";
	}

	/**
	 * @return IPersistableElement
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	/**
	 * @return String
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return "Model Editor";
	}

	public int hashCode() {
		// Hashes only the parameter name, without the id. Equal inputs still get equal hashes,
		// while inputs that differ only by id share a hash.
		return (parameter != null) ? this.parameter.getName().hashCode() : "invalid[0]".hashCode();
	}
}
