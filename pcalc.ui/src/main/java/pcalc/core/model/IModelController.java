package pcalc.core.model;

import java.beans.PropertyChangeListener;
import java.util.List;

import pcalc.core.common.IParameter;

public interface IModelController {

	/**
	 * @return die unsichtbare Wurzel, deren einziges Kind der oberste Knoten des Modells ist
	 */
	IModelComponent getRootItem();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * legt ein Item mit neuer Id und einem im Modell noch freien Namen an.
	 * 
	 * @param parent
	 *            Gruppe; bei einem Blatt wird das Item dessen Geschwister
	 * @param notify
	 *            <em>true</em>: die Listener werden benachrichtigt
	 * @return das neue Item
	 */
	IModelComponent add(IModelComponent parent, IParameter parameter, boolean notify);

	/**
	 * fügt einen kopierten Teilbaum ein: das erste Item unter parent, die übrigen unter dem Item, auf dessen ID ihre
	 * ID_P zeigt.
	 */
	void add(IModelComponent parent, List<IParameter> parameters, boolean notify);

	/**
	 * entfernt das Item samt seinen Kindern.
	 */
	void delete(IModelComponent mc);

	void notifyPropertyChangeListenerModelListener();

	/**
	 * aktiv ist genau das Item, dessen Name im Filter steht.
	 */
	void setFilter(IModelFilter filter);
}
