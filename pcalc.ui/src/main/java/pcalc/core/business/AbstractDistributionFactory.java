package pcalc.core.business;

import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;

/**
 * erzeugt die Verteilung eines Blattes aus seinem Typ und seinen Parametern.
 */
public abstract class AbstractDistributionFactory {

	/**
	 * Normal- und logistische Verteilung werden dort abgeschnitten, wo ihre Dichte unter ein Millionstel ihres
	 * Gipfels fällt: die Normalverteilung bei P50 &plusmn; 5.26 Sigma (sqrt(2 ln 10^6)), die logistische bei P50
	 * &plusmn; 8.4 Sigma (ln(4 * 10^6) * sqrt(3) / pi).
	 */
	private static final double CUT_NORMAL = 5.26;

	private static final double CUT_LOGISTIC = 8.4;

	/**
	 * @param p
	 *            Parameter eines Blattes: normal und logistic über P50 und Sigma (Standardabweichung), triangle über
	 *            P0, P50 (Median) und P100, equal über P0 und P100
	 * @return Verteilung
	 */
	public static IDistribution createDistribution(final IParameter p) {
		// a, m and b are P0, P50 and P100. s is used only by normal and logistic.
		final double a = p.getMinimum();
		final double m = p.getMedian();
		final double b = p.getMaximum();
		final double s = p.getSigma();
		switch (p.getType()) {
		case normal:
			return new DistributionImpl(m - CUT_NORMAL * s, m + CUT_NORMAL * s,
					x -> Math.exp(-0.5 * ((x - m) / s) * ((x - m) / s)) / (s * Math.sqrt(2 * Math.PI)));
		case logistic:
			// A logistic distribution with this scale has standard deviation s.
			final double scale = s * Math.sqrt(3) / Math.PI;
			return new DistributionImpl(m - CUT_LOGISTIC * s, m + CUT_LOGISTIC * s, x -> {
				final double e = Math.exp(-Math.abs(x - m) / scale);
				return e / (scale * (1 + e) * (1 + e));
			});
		case triangle:
			// der Gipfel folgt aus dem Median; er liegt nur für einen Median zwischen 0.293 und 0.708 der Spanne in
			// [P0, P100]
			final double mode = Math.max(a, Math.min(b,
					(m - a < b - m) ? b - 2 * (b - m) * (b - m) / (b - a) : a + 2 * (m - a) * (m - a) / (b - a)));
			// The density peaks at 2/(b - a) at the mode, so the triangle has area 1.
			return new DistributionImpl(a, b, x -> x < mode ? 2 * (x - a) / ((b - a) * (mode - a))
					: x > mode ? 2 * (b - x) / ((b - a) * (b - mode)) : 2 / (b - a));
		case equal:
			return createRechteckVerteilung(a, b);
		default:
			// The derived types get their distribution from their children.
			throw new IllegalArgumentException("no distribution of its own: " + p.getType());
		}
	}

	/**
	 * @return Gleichverteilung zwischen min und max
	 */
	public static IDistribution createRechteckVerteilung(final double min, final double max) {
		// The density is constant, so the area is 1 for any min < max.
		return new DistributionImpl(min, max, x -> 1 / (max - min));
	}
}
