/*
 * Holds one item of the calculation tree: its id and parent id, the distribution type with P0,
 * P50, P100, sigma and xi, an actual value, and the ready and active flags. The list constructor
 * and values/toString are a pair for the clipboard. toString writes the 13 parameter fields, each
 * followed by a tab, and the constructor reads them back after the 7 distribution fields that open
 * a row. init derives the bound or median that a type does not let the user enter, isValid checks
 * the entered ones, and isEnabled tells which fields apply to the type.
 */
package pcalc.core.persistence.domain;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IParameter;
import pcalc.core.common.Meta;

public class ParameterImpl implements IParameter {

	/** P0 und P100 von normal und logistic liegen so viele Sigma von P50 */
	private static final double SIGMA_RANGE = 3;

	/** die ersten Felder einer Zeile der Zwischenablage sind die der Verteilung: P0, P5, P50, P95, P100, Sigma, Skew */
	private static final int DISTRIBUTION_FIELDS = 7;

	/**
	 * Types that describe a distribution directly; the derived types used for groups fall outside
	 * it, so isEnabled turns off ACTUAL, READY and DIST for them.
	 */
	private static final Set<DistributionType> LEAVES = EnumSet.of(DistributionType.normal, DistributionType.logistic,
			DistributionType.triangle, DistributionType.equal);

	/**
	 * Stays 0 until the id is set or read from a row.
	 */
	private Integer id = 0;

	private Integer idParent = 0;

	private double minimum;

	private double median;

	private double maximum;

	private double sigma;

	private double xi;

	private double actual;

	private boolean ready = false;

	private boolean active = true;

	private DistributionType type;

	private String name;

	/**
	 * Defaults to the empty string, so a new parameter writes an empty last field rather than the
	 * text "null" that String.join would produce.
	 */
	private String description = "";

	public ParameterImpl(final String name, final DistributionType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * @param tokens
	 *            eine Zeile der Zwischenablage: P0 … Skew, ID, ID_P, Minimum, Median, Maximum, Sigma, Xi, Actual, Ready,
	 *            Active, Type, Name, Description
	 */
	public ParameterImpl(final List<String> tokens) {
		// Starts at index 7 to skip P0 … Skew. A row needs at least 20 tokens, or a next() call
		// below fails; the test row has exactly 20, the last being an empty description.
		final Iterator<String> t = tokens.listIterator(DISTRIBUTION_FIELDS);
		id = Integer.valueOf(t.next());
		idParent = Integer.valueOf(t.next());
		minimum = Double.parseDouble(t.next());
		median = Double.parseDouble(t.next());
		maximum = Double.parseDouble(t.next());
		sigma = Double.parseDouble(t.next());
		xi = Double.parseDouble(t.next());
		actual = Double.parseDouble(t.next());
		// parseBoolean gives false for any text but "true" in any case, so a damaged flag reads as
		// false instead of failing.
		ready = Boolean.parseBoolean(t.next());
		active = Boolean.parseBoolean(t.next());
		// Needs the constant name as written by name() in values, not a display name, or valueOf
		// throws.
		type = DistributionType.valueOf(t.next());
		name = t.next();
		description = t.next();
	}

	/**
	 * @return ID, ID_P, Minimum, Median, Maximum, Sigma, Xi, Actual, Ready, Active, Type, Name, Description
	 */
	public static List<String> values(final IParameter p) {
		// The order here must match the reading order of the list constructor. String.valueOf of a
		// double keeps enough digits to parse back to the same value, so a row round-trips
		// exactly.
		return Arrays.asList(String.valueOf(p.getId()), String.valueOf(p.getidParent()),
				String.valueOf(p.getMinimum()), String.valueOf(p.getMedian()), String.valueOf(p.getMaximum()),
				String.valueOf(p.getSigma()), String.valueOf(p.getXi()), String.valueOf(p.getActual()),
				String.valueOf(p.isReady()), String.valueOf(p.isActive()), p.getType().name(), p.getName(),
				p.getDescription());
	}

	/**
	 * @return der Parameter-Teil einer Zeile der Zwischenablage, jedes Feld mit folgendem Tabulator
	 */
	@Override
	public String toString() {
		// The trailing tab lets this text follow the distribution part directly, which also ends
		// in a tab, to make one clipboard row.
		return String.join("\t", values(this)) + "\t";
	}

	/**
	 * P0 und P100 von normal und logistic liegen 3 Sigma von P50, P50 von equal in der Mitte von P0 und P100.
	 */
	@Override
	public void init() {
		// The bounds of normal and logistic are overwritten, and for equal only the median is;
		// triangle and the derived types keep every value. For example median 4 and sigma 0.5 give
		// 2.5 and 5.5, and equal from 1 to 9 gives median 5.
		if (DistributionType.normal.equals(type) || DistributionType.logistic.equals(type)) {
			minimum = median - SIGMA_RANGE * sigma;
			maximum = median + SIGMA_RANGE * sigma;
		} else if (DistributionType.equal.equals(type)) {
			median = (minimum + maximum) / 2;
		}
	}

	@Override
	public boolean isValid() {
		// A null type makes the switch throw a NullPointerException. A triangle may put its median
		// on a bound (1, 1, 9 is valid) but needs a nonzero width, and the derived types reach
		// default and always pass.
		switch (type) {
		case normal:
		case logistic:
			return sigma > 0;
		case triangle:
			return minimum <= median && median <= maximum && minimum < maximum;
		case equal:
			return minimum < maximum;
		default:
			return true;
		}
	}

	@Override
	public boolean isEnabled(final Meta meta) {
		// P50 is off for equal because init computes it there; any Meta not listed here, such as
		// BASE, is never enabled.
		switch (meta) {
		case P0:
		case P100:
			return DistributionType.triangle.equals(type) || DistributionType.equal.equals(type);
		case P50:
			return LEAVES.contains(type) && !DistributionType.equal.equals(type);
		case SIGMA:
			return DistributionType.normal.equals(type) || DistributionType.logistic.equals(type);
		case ACTUAL:
		case READY:
		case DIST:
			return LEAVES.contains(type);
		default:
			return false;
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(final int id) {
		this.id = id;
	}

	@Override
	public Integer getidParent() {
		return idParent;
	}

	@Override
	public void setidParent(final int idParent) {
		this.idParent = idParent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public DistributionType getType() {
		return type;
	}

	@Override
	public void setType(final DistributionType type) {
		this.type = type;
	}

	@Override
	public double getMinimum() {
		return minimum;
	}

	@Override
	public void setMinimum(final double minimum) {
		this.minimum = minimum;
	}

	@Override
	public double getMedian() {
		return median;
	}

	@Override
	public void setMedian(final double median) {
		this.median = median;
	}

	@Override
	public double getMaximum() {
		return maximum;
	}

	@Override
	public void setMaximum(final double maximum) {
		this.maximum = maximum;
	}

	@Override
	public double getSigma() {
		return sigma;
	}

	@Override
	public void setSigma(final double sigma) {
		this.sigma = sigma;
	}

	@Override
	public double getXi() {
		return xi;
	}

	@Override
	public void setXi(final double xi) {
		this.xi = xi;
	}

	@Override
	public double getActual() {
		return actual;
	}

	@Override
	public void setActual(final double actual) {
		this.actual = actual;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void setReady(final boolean ready) {
		this.ready = ready;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(final boolean active) {
		this.active = active;
	}
}
