package pcalc.core.model;

import java.util.Comparator;

import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;

/**
 * Item des Modells: ein Blatt, eine UND- oder eine ODER-Gruppe.
 */
public interface IModelComponent {

	IParameter getPara();

	IModelController getModel();

	String getName();

	/**
	 * @return die Verteilung des Items; sie bleibt erhalten, bis sich das Item oder etwas darunter ändert
	 */
	IDistribution compute();

	/**
	 * übernimmt den geänderten Parameter und benachrichtigt die Listener des Modells.
	 * 
	 * @param parents
	 *            <em>true</em>: auch die Ergebnisse der Eltern werden verworfen
	 */
	void storeParameter(boolean parents);

	/**
	 * @param dirty
	 *            <em>true</em>: das Ergebnis wird verworfen
	 * @param parents
	 *            <em>true</em>: ebenso bei allen Eltern
	 */
	void setDirty(boolean dirty, boolean parents);

	void setParameter(IParameter parameter);

	/**
	 * An empty group returns false, like a leaf.
	 */
	boolean hasChildren();

	/**
	 * @param comparator
	 *            Sortierung, <em>null</em>: unsortiert
	 */
	IModelComponent[] getChildren(Comparator<IModelComponent> comparator);

	IModelComponent getParent();

	/**
	 * @return Blatt: sein Parameter ist bereit; UND-Gruppe: alle Kinder sind bereit; ODER-Gruppe: eines ist bereit
	 */
	boolean isReady();
}
