/*
 * Holds a model tree of items that compute distributions and cache them until invalidated. Leaves
 * build theirs from their parameters, AND groups convolve their children's distributions, and OR
 * groups mix them or take a ready child. All items are inner classes sharing one listener list.
 * Any change clears the cached result of the changed item and every ancestor through setDirty, so
 * the next compute() rebuilds only that path. add, delete and setFilter change the tree and then
 * fire a single "model" event.
 */
package pcalc.core.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Das Modell: eine unsichtbare Wurzel, darunter der oberste Knoten (Id {@link #DATABASE_ID}), darunter die Items.
 */
public class ModelControllerImpl implements IModelController {

	public static final Integer DATABASE_ID = 1;

	/*
	 * Ids wachsen wie eine Datenbank-Sequenz über die Sitzungen hinweg, damit die Ids einer importierten Datei nie auf
	 * neue treffen.
	 */
	private static int nextId = Math.max(DATABASE_ID + 1, (int) (System.currentTimeMillis() / 1000L));

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private final CompositeImplRoot root;

	/**
	 * Only the top node gets an Id; the invisible root above it has no Id set and a null parent,
	 * which ends every upward setDirty walk.
	 */
	public ModelControllerImpl() {
		root = new CompositeImplRoot(new ParameterImpl("Root", DistributionType.derived_root), null);
		final ParameterImpl top = new ParameterImpl("Model", DistributionType.derived_root);
		top.setId(DATABASE_ID);
		root.children.add(new CompositeImplRoot(top, root));
	}

	/**
	 * setzt ein Blatt bereit oder nicht und verwirft die Ergebnisse darüber.
	 */
	public static void setReady(final IModelComponent mc, final boolean ready) {
		// storeParameter(true) is needed after the flag changes, because the cached results of
		// this item and all groups above it still reflect the old readiness.
		mc.getPara().setReady(ready);
		mc.storeParameter(true);
	}

	/*
	 * die Verteilung eines Ist-Werts: schmale Gleichverteilung um ihn
	 */
	private static IDistribution actual(final double value) {
		// Width ±0.3 % plus ±0.003 keeps the interval non-empty even at 0, where it is
		// -0.003..0.003; a zero width would make the density 1/(max - min) infinite. For -10 the
		// bounds come out as -9.973 and -10.027, reversed, hence the min/max swap below.
		final double minimum = value * 0.997 - 0.003;
		final double maximum = value * 1.003 + 0.003;
		return AbstractDistributionFactory.createRechteckVerteilung(Math.min(minimum, maximum), Math.max(minimum,
				maximum));
	}

	@Override
	public IModelComponent getRootItem() {
		return root;
	}

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	@Override
	public void notifyPropertyChangeListenerModelListener() {
		// Old and new values are both null, and PropertyChangeSupport only suppresses events whose
		// values are equal and non-null, so this event is always delivered.
		listeners.firePropertyChange(new PropertyChangeEvent(this, "model", null, null));
	}

	@Override
	public IModelComponent add(final IModelComponent parent, final IParameter parameter, final boolean notify) {
		// A leaf given as parent is replaced by its own group, so the new item becomes its
		// sibling.
		final CompositeImpl group = (CompositeImpl) ((parent instanceof CompositeImpl) ? parent : parent.getParent());
		String name = parameter.getName();
		// The suffix is always appended to the original name: if "triangle" and "triangle 1"
		// exist, the tries run "triangle 1", "triangle 2" and stop there. The search covers the
		// whole tree from the root.
		for (int n = 1; ModelControllerHepler.findByName(root, name) != null; n++) {
			name = parameter.getName() + " " + n;
		}
		parameter.setName(name);
		// The incoming Id and parent Id are overwritten here, which the list variant of add relies
		// on reading beforehand.
		parameter.setId(nextId++);
		parameter.setidParent(group.getPara().getId());
		final LeafImpl mc;
		// Types other than AND and OR, derived_root included, become plain leaves.
		if (DistributionType.derived_and.equals(parameter.getType()))
			mc = new CompositeImpl(parameter, group);
		else if (DistributionType.derived_or.equals(parameter.getType()))
			mc = new CompositeImplOr(parameter, group);
		else
			mc = new LeafImpl(parameter, group);
		group.children.add(mc);
		group.setDirty(true, true);
		if (notify)
			notifyPropertyChangeListenerModelListener();
		return mc;
	}

	@Override
	public void add(final IModelComponent parent, final List<IParameter> parameters, final boolean notify) {
		final Map<Integer, IModelComponent> added = new HashMap<Integer, IModelComponent>();
		for (IParameter p : parameters) {
			// The map holds old Ids from the copied parameters, mapped to their new items. An item
			// whose parent Id isn't among the items added so far goes under parent, so each parent
			// must precede its children in the list. The parent Id is read before add overwrites
			// it.
			final IModelComponent target = added.getOrDefault(p.getidParent(), parent);
			// The old Id must be taken now, since add replaces it with a fresh one.
			final Integer id = p.getId();
			added.put(id, add(target, p, false));
		}
		if (notify)
			notifyPropertyChangeListenerModelListener();
	}

	@Override
	public void delete(final IModelComponent mc) {
		final CompositeImpl parent = (CompositeImpl) mc.getParent();
		// Removal is by identity, since LeafImpl doesn't override equals; the children leave with
		// the item because only it refers to them.
		parent.children.remove(mc);
		parent.setDirty(true, true);
		notifyPropertyChangeListenerModelListener();
	}

	@Override
	public void setFilter(final IModelFilter filter) {
		// Starts below the top node, so the top node's own active flag is left as it is; every
		// item beneath it becomes active exactly when its name is in the list.
		applyFilter(root.children.get(0), filter.getValues());
		notifyPropertyChangeListenerModelListener();
	}

	private static void applyFilter(final LeafImpl group, final List<String> names) {
		for (IModelComponent mc : group.getChildren(null)) {
			mc.getPara().setActive(names.contains(mc.getName()));
			applyFilter((LeafImpl) mc, names);
		}
	}

	/**
	 * Blatt: seine Verteilung folgt aus seinem Parameter.
	 */
	public class LeafImpl implements IModelComponent {

		private IParameter para;

		private final CompositeImpl parent;

		/**
		 * Cached distribution; null means it must be rebuilt on the next compute().
		 */
		private IDistribution result = null;

		LeafImpl(final IParameter para, final CompositeImpl parent) {
			this.para = para;
			this.parent = parent;
		}

		/*
		 * bereit: der Ist-Wert; ungültige Parameter: P50
		 */
		IDistribution calculate() {
			// A ready item counts as its actual value. Invalid parameters fall back to a narrow
			// band around P50, so a group above still gets a usable distribution.
			if (para.isReady())
				return actual(para.getActual());
			return para.isValid() ? AbstractDistributionFactory.createDistribution(para) : actual(para.getMedian());
		}

		@Override
		public IDistribution compute() {
			if (result == null)
				result = calculate();
			return result;
		}

		@Override
		public IParameter getPara() {
			return para;
		}

		@Override
		public IModelController getModel() {
			return ModelControllerImpl.this;
		}

		@Override
		public String getName() {
			return para.getName();
		}

		@Override
		public void storeParameter(final boolean parents) {
			setDirty(true, parents);
			notifyPropertyChangeListenerModelListener();
		}

		@Override
		public void setDirty(final boolean dirty, final boolean parents) {
			// dirty = false clears nothing; it only walks the same path upward.
			if (dirty)
				result = null;
			if (parents && parent != null)
				parent.setDirty(dirty, true);
		}

		@Override
		public void setParameter(final IParameter parameter) {
			para = parameter;
			setDirty(true, true);
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		public IModelComponent[] getChildren(final Comparator<IModelComponent> comparator) {
			return new IModelComponent[0];
		}

		@Override
		public IModelComponent getParent() {
			return parent;
		}

		@Override
		public boolean isReady() {
			return para.isReady();
		}
	}

	/**
	 * UND-Gruppe: die Summe ihrer Kinder.
	 */
	public class CompositeImpl extends LeafImpl {

		/**
		 * Package-private and changed directly by the controller, which must then invalidate the
		 * group itself.
		 */
		final List<LeafImpl> children = new ArrayList<LeafImpl>();

		CompositeImpl(final IParameter para, final CompositeImpl parent) {
			super(para, parent);
		}

		@Override
		IDistribution calculate() {
			// An empty group counts as a narrow band around 0. Otherwise the children are folded
			// left: ((c1 + c2) + c3). Each step is resampled on 1001 points over the summed range,
			// so children spanning [1, 9] and [0, 2] give [1, 11].
			IDistribution sum = children.isEmpty() ? actual(0) : null;
			for (LeafImpl child : children) {
				sum = (sum == null) ? child.compute() : AbstractCalculator.sum(sum, child.compute());
			}
			return sum;
		}

		@Override
		public boolean hasChildren() {
			return !children.isEmpty();
		}

		@Override
		public IModelComponent[] getChildren(final Comparator<IModelComponent> comparator) {
			// The caller gets a fresh array, so sorting it leaves the child order used by
			// compute() and readyChild() unchanged.
			final IModelComponent[] result = children.toArray(new IModelComponent[children.size()]);
			if (comparator != null)
				Arrays.sort(result, comparator);
			return result;
		}

		@Override
		public boolean isReady() {
			for (LeafImpl child : children) {
				if (!child.isReady())
					return false;
			}
			// An empty group is never ready, though it holds no unready child.
			return !children.isEmpty();
		}
	}

	/**
	 * ODER-Gruppe: ihre Alternativen gleich wahrscheinlich, oder die bereite, sobald eine bereit ist.
	 */
	public class CompositeImplOr extends CompositeImpl {

		CompositeImplOr(final IParameter para, final CompositeImpl parent) {
			super(para, parent);
		}

		/**
		 * When several children are ready, the first in insertion order decides.
		 */
		private LeafImpl readyChild() {
			for (LeafImpl child : children) {
				if (child.isReady())
					return child;
			}
			return null;
		}

		@Override
		IDistribution calculate() {
			if (children.isEmpty())
				return actual(0);
			final LeafImpl ready = readyChild();
			// A ready alternative replaces the whole mix; the others no longer count.
			if (ready != null)
				return ready.compute();
			final IDistribution[] alternatives = new IDistribution[children.size()];
			for (int i = 0; i < alternatives.length; i++) {
				alternatives[i] = children.get(i).compute();
			}
			return AbstractCalculator.mix(alternatives);
		}

		@Override
		public boolean isReady() {
			return readyChild() != null;
		}
	}

	/**
	 * oberster Knoten des Modells und unsichtbare Wurzel darüber.
	 */
	public class CompositeImplRoot extends CompositeImpl {

		/**
		 * Adds no behaviour of its own, so the top node and the root sum their children like an
		 * AND group.
		 */
		CompositeImplRoot(final IParameter para, final CompositeImpl parent) {
			super(para, parent);
		}
	}
}
