package pcalc.core.common;

/**
 * Parameter eines Items: Verteilungstyp, P0, P50, P100, Sigma, Xi, Ist-Wert und Bearbeitungsstand.
 */
public interface IParameter {

	Integer getId();

	void setId(int id);

	/**
	 * This is the id of the parent group. add sets it, and copied subtrees are relinked through
	 * it.
	 */
	Integer getidParent();

	void setidParent(int idParent);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	DistributionType getType();

	void setType(DistributionType type);

	/**
	 * Minimum, median and maximum are P0, P50 and P100 in the editor and in the factory.
	 */
	double getMinimum();

	void setMinimum(double minimum);

	double getMedian();

	void setMedian(double median);

	double getMaximum();

	void setMaximum(double maximum);

	double getSigma();

	void setSigma(double sigma);

	double getXi();

	void setXi(double xi);

	double getActual();

	void setActual(double actual);

	/**
	 * A ready leaf is computed from getActual instead of its distribution.
	 */
	boolean isReady();

	void setReady(boolean ready);

	/**
	 * The model filter sets this flag.
	 */
	boolean isActive();

	void setActive(boolean active);

	/**
	 * leitet die Werte, die der Typ nicht verwendet, aus denen ab, die er verwendet.
	 */
	void init();

	/**
	 * @return <em>true</em>, wenn die Werte, die der Typ verwendet, eine Verteilung ergeben
	 */
	boolean isValid();

	/**
	 * @param meta
	 *            Feld des Editors
	 * @return <em>true</em>, wenn der Typ dieses Feld verwendet
	 */
	boolean isEnabled(Meta meta);
}
