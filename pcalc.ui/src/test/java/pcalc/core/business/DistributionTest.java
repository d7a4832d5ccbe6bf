/*
 * Checks the distributions that AbstractDistributionFactory builds from parameters against
 * closed-form values: percentiles, variance and skewness of triangle, normal, logistic and equal,
 * the cumulative integral, sums and mixtures, and the clipboard text. It also checks the per-type
 * validity, field and init rules of ParameterImpl. Exact bounds are compared to 1e-9, while
 * percentiles use the distribution's own delta() as tolerance.
 */
package pcalc.core.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.common.Meta;
import pcalc.core.persistence.domain.ParameterImpl;

public class DistributionTest {

	/**
	 * init is not called, so values the type ignores stay as passed.
	 */
	static IParameter parameter(final DistributionType type, final double p0, final double p50, final double p100,
			final double sigma) {
		final IParameter p = new ParameterImpl("item", type);
		p.setMinimum(p0);
		p.setMedian(p50);
		p.setMaximum(p100);
		p.setSigma(sigma);
		return p;
	}

	@Test
	public void triangleFollowsItsClosedForm() {
		final IDistribution d = AbstractDistributionFactory.createDistribution(parameter(DistributionType.triangle, 1, 4,
				9, 0));
		// the median 4 puts the mode at 9 - 2 * 5² / 8 = 2.75
		assertEquals(1, d.xPercentil(0), 1e-9);
		assertEquals(9, d.xPercentil(100), 1e-9);
		assertEquals(4, d.xPercentil(50), d.delta());
		// On the left leg F(x) = (x-a)²/((b-a)(c-a)), so P5 = a + √(p(b-a)(c-a)) with c-a = 1.75.
		assertEquals(1 + Math.sqrt(0.05 * 8 * 1.75), d.xPercentil(5), d.delta());
		// On the right leg P95 = b - √((1-p)(b-a)(b-c)) with b-c = 6.25.
		assertEquals(9 - Math.sqrt(0.05 * 8 * 6.25), d.xPercentil(95), d.delta());
		final double c = 2.75;
		// With a=1, b=9 and c=2.75, q is a²+b²+c²-ab-ac-bc, and the triangle variance is q/18.
		final double q = 1 + 81 + c * c - 9 - c - 9 * c;
		assertEquals(q / 18, AbstractCalculator.evalVarianz(d), 1e-4);
		// The triangle skewness is √2(a+b-2c)(2a-b-c)(a-2b+c)/(5q^1.5), written out with a=1 and
		// b=9.
		assertEquals(Math.sqrt(2) * (1 + 9 - 2 * c) * (2 - 9 - c) * (1 - 18 + c) / (5 * Math.pow(q, 1.5)),
				AbstractCalculator.skewness(d), 1e-3);
	}

	@Test
	public void triangleMedianOutsideItsRangeKeepsTheBounds() {
		final IDistribution d = AbstractDistributionFactory.createDistribution(parameter(DistributionType.triangle, 0, 1,
				10, 0));
		assertEquals(0, d.xPercentil(0), 1e-9);
		assertEquals(10, d.xPercentil(100), 1e-9);
		// No triangle on 0..10 has median 1; the lowest reachable one, with the mode at P0, is
		// 10-10/√2 ≈ 2.93, and the bounds stay put.
		assertEquals(10 - 10 / Math.sqrt(2), d.xPercentil(50), d.delta());
	}

	@Test
	public void normalAndLogisticMeetTheirQuantiles() {
		final IDistribution normal = AbstractDistributionFactory.createDistribution(parameter(DistributionType.normal, 0,
				4, 0, 0.5));
		// 1.6449 is the standard normal 95% quantile; P0 and P100, passed as 0, play no part for
		// normal.
		assertEquals(4 - 1.6449 * 0.5, normal.xPercentil(5), 0.005);
		assertEquals(4 + 1.6449 * 0.5, normal.xPercentil(95), 0.005);
		// 4 - 1.6449·0.5 ≈ 3.18 when formatted with two decimals.
		assertEquals("3.18", Meta.getString(normal.xPercentil(5)));
		assertEquals(0.5, Math.sqrt(AbstractCalculator.evalVarianz(normal)), 1e-3);
		assertEquals(0, AbstractCalculator.chiQuadrat(normal), 1e-4);

		final IDistribution logistic = AbstractDistributionFactory.createDistribution(parameter(
				DistributionType.logistic, 0, 4, 0, 0.5));
		// A logistic scale of sigma·√3/π gives standard deviation sigma, and ln(0.95/0.05) = ln 19
		// places P5 and P95.
		final double scale = 0.5 * Math.sqrt(3) / Math.PI;
		assertEquals(4 - scale * Math.log(19), logistic.xPercentil(5), 0.01);
		assertEquals(4 + scale * Math.log(19), logistic.xPercentil(95), 0.01);
		assertEquals(0.5, Math.sqrt(AbstractCalculator.evalVarianz(logistic)), 0.01);
		assertTrue(AbstractCalculator.chiQuadrat(logistic) > 0.001);
	}

	@Test
	public void cumulativeRisesToOne() {
		final IDistribution equal = AbstractDistributionFactory.createDistribution(parameter(DistributionType.equal, 2, 0,
				6, 0));
		final IDistribution cumulative = AbstractCalculator.evaluateIntegral(equal);
		assertEquals(0, cumulative.y(2), 1e-12);
		assertEquals(0.25, cumulative.y(3), 1e-3);
		assertEquals(1, cumulative.y(6), 1e-12);
		assertEquals(1, equal.integral(), 1e-9);
		assertEquals(4, equal.xPercentil(50), 1e-9);
		assertEquals(16.0 / 12, AbstractCalculator.evalVarianz(equal), 1e-4);
		assertEquals(0, AbstractCalculator.skewness(equal), 1e-6);
		// The density is exactly zero just below P0.
		assertEquals(0, equal.y(1.9), 0);
	}

	@Test
	public void sumAndAlternatives() {
		final IDistribution a = AbstractDistributionFactory.createDistribution(parameter(DistributionType.triangle, 2.5,
				4, 5.5, 0));
		final IDistribution b = AbstractDistributionFactory.createDistribution(parameter(DistributionType.triangle, 6.5,
				8, 9.5, 0));
		// Both triangles have width 3 and the same shape, so the sum spans 2.5+6.5 to 5.5+9.5 with
		// median 4+8 and twice the variance of a.
		final IDistribution sum = AbstractCalculator.sum(a, b);
		assertEquals(9, sum.xMin(), 1e-9);
		assertEquals(15, sum.xMax(), 1e-9);
		assertEquals(12, sum.xPercentil(50), 0.01);
		assertEquals(2 * AbstractCalculator.evalVarianz(a), AbstractCalculator.evalVarianz(sum), 1e-3);
		// a narrow distribution is resolved by its own grid
		final IDistribution shifted = AbstractCalculator.sum(a, AbstractDistributionFactory.createRechteckVerteilung(
				0.99, 1.01));
		// The rectangle around 1 shifts a by 1, so the median moves from 4 to 5.
		assertEquals(5, shifted.xPercentil(50), 0.01);

		final IDistribution mix = AbstractCalculator.mix(a, b);
		assertEquals(1, mix.integral(), 1e-3);
		// P40 of the alternatives is P80 of the first
		assertEquals(5.5 - Math.sqrt(0.2 * 3 * 1.5), mix.xPercentil(40), 0.01);
		// The mix median falls in the gap between a's maximum 5.5 and b's minimum 6.5.
		assertTrue(mix.xPercentil(50) >= 5.5 - mix.delta() && mix.xPercentil(50) <= 6.5);
	}

	@Test
	public void clipboardPartOfADistribution() {
		final IDistribution d = AbstractDistributionFactory.createRechteckVerteilung(0, 10);
		// For 0..10: P0, P5, P50, P95, P100, sigma 10/√12 ≈ 2.89 and skew 0, which may print as
		// -0.00, each followed by a tab.
		assertTrue(d.toString().matches("0.00\t0.50\t5.00\t9.50\t10.00\t2.89\t-?0.00\t"));
	}

	@Test
	public void validityAndFieldsFollowTheType() {
		// 5,4,9 breaks minimum ≤ median, 1,4,1 breaks median ≤ maximum, and 1,1,9 passes with the
		// median on a bound.
		assertFalse(parameter(DistributionType.triangle, 5, 4, 9, 0).isValid());
		assertFalse(parameter(DistributionType.triangle, 1, 4, 1, 0).isValid());
		assertTrue(parameter(DistributionType.triangle, 1, 1, 9, 0).isValid());
		// Sigma 0 and -1 fail sigma > 0, equal 3..3 fails minimum < maximum, and a derived type is
		// always valid.
		assertFalse(parameter(DistributionType.normal, 0, 4, 0, 0).isValid());
		assertFalse(parameter(DistributionType.logistic, 0, 4, 0, -1).isValid());
		assertFalse(parameter(DistributionType.equal, 3, 0, 3, 1).isValid());
		assertTrue(parameter(DistributionType.derived_and, 0, 0, 0, 0).isValid());

		final IParameter normal = parameter(DistributionType.normal, 0, 4, 0, 0.5);
		assertTrue(normal.isEnabled(Meta.P50) && normal.isEnabled(Meta.SIGMA) && normal.isEnabled(Meta.READY));
		assertFalse(normal.isEnabled(Meta.P0) || normal.isEnabled(Meta.P100) || normal.isEnabled(Meta.BASE));
		final IParameter triangle = parameter(DistributionType.triangle, 1, 4, 9, 0);
		assertTrue(triangle.isEnabled(Meta.P0) && triangle.isEnabled(Meta.P50) && triangle.isEnabled(Meta.P100));
		assertFalse(triangle.isEnabled(Meta.SIGMA));
		final IParameter equal = parameter(DistributionType.equal, 1, 4, 9, 0);
		assertFalse(equal.isEnabled(Meta.P50));
		final IParameter group = parameter(DistributionType.derived_or, 0, 0, 0, 0);
		assertFalse(group.isEnabled(Meta.DIST) || group.isEnabled(Meta.P50) || group.isEnabled(Meta.ACTUAL));

		// Median 4 ± 3·0.5 gives 2.5 and 5.5, equal 1..9 gets median 5, and triangle keeps its
		// values.
		normal.init();
		assertEquals(2.5, normal.getMinimum(), 1e-12);
		assertEquals(5.5, normal.getMaximum(), 1e-12);
		equal.init();
		assertEquals(5, equal.getMedian(), 1e-12);
		triangle.init();
		assertEquals(1, triangle.getMinimum(), 0);
		assertEquals(DistributionType.triangle, DistributionType.getType("Triangle"));
		assertEquals(DistributionType.derived_or, DistributionType.getType(DistributionType.derived_or.getDisplayName()));
	}
}
