package pcalc.core.business;

import java.util.function.DoubleUnaryOperator;

import pcalc.core.common.IDistribution;
import pcalc.core.common.Meta;

/**
 * Dichte, gegeben durch ihre Werte auf einem gleichmäßigen Raster; zwischen den Rasterpunkten wird linear
 * interpoliert.
 */
public class DistributionImpl implements IDistribution {

	/** Anzahl der Rasterpunkte einer berechneten Verteilung */
	static final int POINTS = 1001;

	private final double xMin;

	private final double delta;

	/**
	 * This array is kept as passed, not copied.
	 */
	private final double[] y;

	/** Integral der Dichte von xMin bis zum jeweiligen Rasterpunkt (Trapezregel) */
	private final double[] cumulative;

	/**
	 * cumulative[0] is 0, and cumulative[last] is the integral.
	 */
	DistributionImpl(final double xMin, final double delta, final double[] y) {
		this.xMin = xMin;
		this.delta = delta;
		this.y = y;
		cumulative = new double[y.length];
		for (int i = 1; i < y.length; i++) {
			cumulative[i] = cumulative[i - 1] + 0.5 * delta * (y[i - 1] + y[i]);
		}
	}

	/**
	 * tastet die Dichte an {@link #POINTS} Punkten von xMin bis xMax ab.
	 */
	DistributionImpl(final double xMin, final double xMax, final DoubleUnaryOperator density) {
		// 1001 points make 1000 cells. For example, 1 to 9 gives delta 0.008.
		this(xMin, (xMax - xMin) / (POINTS - 1), sample(xMin, (xMax - xMin) / (POINTS - 1), density));
	}

	private static double[] sample(final double xMin, final double delta, final DoubleUnaryOperator density) {
		final double[] y = new double[POINTS];
		for (int i = 0; i < POINTS; i++) {
			y[i] = density.applyAsDouble(xMin + i * delta);
		}
		return y;
	}

	@Override
	public double xMin() {
		return xMin;
	}

	@Override
	public double xMax() {
		return xMin + (y.length - 1) * delta;
	}

	@Override
	public double delta() {
		return delta;
	}

	@Override
	public double y(final double x) {
		final double position = (x - xMin) / delta;
		// Rundungsfehler der Rasterpunkte selbst liegen noch im Raster
		if (!(position > -1e-9 && position < y.length - 1 + 1e-9))
			return 0;
		// The clamp makes x = xMax interpolate in the last cell and return y[last] instead of
		// reading past the array.
		final int i = Math.min((int) position, y.length - 2);
		return y[i] + (position - i) * (y[i + 1] - y[i]);
	}

	@Override
	public double xPercentil(final double p) {
		// The target is absolute mass, so a density that does not integrate to exactly 1 still
		// gives P100 = xMax.
		final double target = p / 100 * integral();
		int i = 0;
		while (i < y.length - 1 && cumulative[i] < target)
			i++;
		if (i == 0)
			return xMin;
		final double step = cumulative[i] - cumulative[i - 1];
		// The CDF is taken as linear within a cell. If a cell is empty, the result is its right
		// edge.
		return xMin + delta * (i - 1 + (step > 0 ? (target - cumulative[i - 1]) / step : 1));
	}

	@Override
	public double integral() {
		return cumulative[cumulative.length - 1];
	}

	/**
	 * @return P0, P5, P50, P95, P100, Sigma und Skew, jeweils mit folgendem Tabulator (Teil einer Zeile der
	 *         Zwischenablage)
	 */
	@Override
	public String toString() {
		final StringBuilder row = new StringBuilder();
		// Meta.getString uses Locale.US, so the decimal point never collides with the tab.
		for (double p : new double[] { 0, 5, 50, 95, 100 }) {
			row.append(Meta.getString(xPercentil(p))).append('\t');
		}
		row.append(Meta.getString(Math.sqrt(AbstractCalculator.evalVarianz(this)))).append('\t');
		return row.append(Meta.getString(AbstractCalculator.skewness(this))).append('\t').toString();
	}
}
