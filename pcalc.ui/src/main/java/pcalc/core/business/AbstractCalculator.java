package pcalc.core.business;

import pcalc.core.common.IDistribution;

/**
 * Kennzahlen und Verknüpfungen von Verteilungen, gerechnet auf ihrem Raster.
 */
public abstract class AbstractCalculator {

	/**
	 * Rounding absorbs division error, so (10 - 0) / 0.01 gives 1001 points and not 1000.
	 */
	private static int points(final IDistribution d) {
		return (int) Math.round((d.xMax() - d.xMin()) / d.delta()) + 1;
	}

	/*
	 * Gewicht des Rasterpunkts i von n in der Trapezregel
	 */
	private static double weight(final int i, final int n) {
		// The two end points count half, as the trapezoid rule requires.
		return (i == 0 || i == n - 1) ? 0.5 : 1;
	}

	/*
	 * k-tes Moment um center, bezogen auf das Integral der Dichte
	 */
	private static double moment(final IDistribution d, final double center, final int k) {
		final int n = points(d);
		double sum = 0;
		double mass = 0;
		for (int i = 0; i < n; i++) {
			final double x = d.xMin() + i * d.delta();
			final double w = weight(i, n) * d.y(x);
			sum += w * Math.pow(x - center, k);
			mass += w;
		}
		// Dividing by the mass makes the result independent of how close the integral is to 1. A
		// density that is zero everywhere yields NaN.
		return sum / mass;
	}

	public static double evalVarianz(final IDistribution d) {
		return moment(d, moment(d, 0, 1), 2);
	}

	public static double skewness(final IDistribution d) {
		final double mean = moment(d, 0, 1);
		return moment(d, mean, 3) / Math.pow(moment(d, mean, 2), 1.5);
	}

	/**
	 * Chi² der Verteilung gegen die Normalverteilung mit gleichem Mittelwert und gleichem Sigma: die Summe über die
	 * Zellen des Rasters von (p - q)² / q, mit p der Wahrscheinlichkeit der Zelle in der Verteilung und q in der
	 * Normalverteilung. 0 heißt normalverteilt, so wie es eine Summe vieler Items wird.
	 */
	public static double chiQuadrat(final IDistribution d) {
		final double mean = moment(d, 0, 1);
		// Sigma is the square root of the second central moment.
		final double sigma = Math.sqrt(moment(d, mean, 2));
		final int n = points(d);
		double chi = 0;
		for (int i = 0; i < n; i++) {
			final double x = d.xMin() + i * d.delta();
			final double p = d.y(x) * d.delta() / d.integral();
			final double q = Math.exp(-0.5 * Math.pow((x - mean) / sigma, 2)) / (sigma * Math.sqrt(2 * Math.PI))
					* d.delta();
			// Far in the tails the normal density underflows to 0, and dividing by it would give
			// infinity.
			if (q > 0)
				chi += (p - q) * (p - q) / q;
		}
		return chi;
	}

	/**
	 * @return die kumulierte Verteilung auf dem Raster von d, endend bei 1
	 */
	public static IDistribution evaluateIntegral(final IDistribution d) {
		final int n = points(d);
		final double[] y = new double[n];
		for (int i = 1; i < n; i++) {
			y[i] = y[i - 1] + 0.5 * d.delta() * (d.y(d.xMin() + (i - 1) * d.delta()) + d.y(d.xMin() + i * d.delta()));
		}
		for (int i = 0; i < n; i++) {
			// The last value becomes exactly 1. A density that is zero everywhere yields NaN here.
			y[i] /= y[n - 1];
		}
		return new DistributionImpl(d.xMin(), d.delta(), y);
	}

	/**
	 * @return Verteilung der Summe zweier unabhängiger Größen (Faltung, integriert über das feinere Raster)
	 */
	public static IDistribution sum(final IDistribution first, final IDistribution second) {
		// The integral runs over the finer grid, so a narrow distribution is not under-sampled. On
		// a tie, first is used.
		final IDistribution fine = first.delta() <= second.delta() ? first : second;
		final IDistribution other = (fine == first) ? second : first;
		final int n = points(fine);
		// The support of a sum runs from the sum of the minima to the sum of the maxima. other.y
		// is 0 outside its own range.
		return new DistributionImpl(first.xMin() + second.xMin(), first.xMax() + second.xMax(), z -> {
			double sum = 0;
			for (int i = 0; i < n; i++) {
				final double x = fine.xMin() + i * fine.delta();
				sum += weight(i, n) * fine.y(x) * other.y(z - x);
			}
			return sum * fine.delta();
		});
	}

	/**
	 * @return Verteilung, die jede der Alternativen mit gleicher Wahrscheinlichkeit annimmt
	 */
	public static IDistribution mix(final IDistribution... alternatives) {
		// -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double, not
		// the most negative one.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (IDistribution d : alternatives) {
			min = Math.min(min, d.xMin());
			max = Math.max(max, d.xMax());
		}
		return new DistributionImpl(min, max, x -> {
			double y = 0;
			for (IDistribution d : alternatives) {
				y += d.y(x);
			}
			// Each alternative integrates to about 1, so the average of the densities does too.
			// Callers must pass at least one alternative.
			return y / alternatives.length;
		});
	}
}
