/*
 * Finds an item by name or by Id through a depth-first, pre-order walk that starts at the given
 * item. It returns the first match in child order, or null when nothing in the subtree matches.
 */
package pcalc.core.model;

import java.util.function.Predicate;

/**
 * Suche im ganzen Teilbaum eines Items, das Item selbst eingeschlossen.
 */
public final class ModelControllerHepler {

	private ModelControllerHepler() {
		// hide default constructor
	}

	public static IModelComponent findByName(final IModelComponent mc, final String name) {
		return find(mc, m -> m.getName().equals(name));
	}

	public static IModelComponent findById(final IModelComponent mc, final Integer id) {
		return find(mc, m -> m.getPara().getId().equals(id));
	}

	/**
	 * Both public lookups share this walk; a group is tested before its children, so a match near
	 * the top wins.
	 */
	private static IModelComponent find(final IModelComponent mc, final Predicate<IModelComponent> match) {
		if (match.test(mc))
			return mc;
		for (IModelComponent child : mc.getChildren(null)) {
			final IModelComponent found = find(child, match);
			if (found != null)
				return found;
		}
		return null;
	}
}
