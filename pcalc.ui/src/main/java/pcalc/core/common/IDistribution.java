package pcalc.core.common;

/**
 * Wahrscheinlichkeitsdichte auf einem gleichmäßigen Raster von {@link #xMin()} bis {@link #xMax()}.
 */
public interface IDistribution {

	double xMin();

	/**
	 * For the grid implementation this is xMin + (points - 1) · delta.
	 */
	double xMax();

	/**
	 * @return Schrittweite des Rasters
	 */
	double delta();

	/**
	 * @return Dichte an der Stelle x, 0 außerhalb des Rasters
	 */
	double y(double x);

	/**
	 * @param p
	 *            Percentil [0..100]
	 * @return x, bis zu dem p Prozent der Wahrscheinlichkeit liegen
	 */
	double xPercentil(double p);

	/**
	 * @return Integral der Dichte über das Raster
	 */
	double integral();
}
