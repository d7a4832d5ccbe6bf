package pcalc.core.model;

import java.util.List;

/**
 * Namen der aktiven Items.
 */
public interface IModelFilter {

	void setValues(List<String> names);

	/**
	 * ModelFilterImpl returns its own list, not a copy.
	 */
	List<String> getValues();

	/**
	 * schreibt die Namen in eine .csv-Datei, einen je Zeile.
	 */
	void exportFilter(String path);

	void importFilter(String path);
}
