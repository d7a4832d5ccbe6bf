package pcalc.ui;

import java.awt.Color;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.ui.HorizontalAlignment;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.IDistribution;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;

/**
 * This Class creates XY areachart object Extends ChartComposite.
 * 
 */
public class PEditorPartGraphik extends ChartComposite {

	/**
	 * The sampling step is one tenth of the distribution's own delta, so each delta-wide cell gets
	 * about ten points.
	 */
	private static final double DELTA_FACTOR = 0.1;
	private static final double VALUE_0_5 = 0.5;
	/**
	 * One dataset lives for the whole lifetime of this composite. updateViewGraph empties and
	 * refills it, then builds a new chart around it.
	 */
	private final DefaultTableXYDataset dataset = new DefaultTableXYDataset();

	/**
	 * @param comp
	 *            Composite Object.
	 * @param style
	 *            int Object.
	 */
	public PEditorPartGraphik(final Composite comp, final int style) {
		super(comp, style);
	}

	/**
	 * @return JFreeChart
	 */
	public JFreeChart createChartDistribution() {

		// standard areachart
		JFreeChart chart = ChartFactory.createXYAreaChart("", "", "", dataset,
				PlotOrientation.VERTICAL, true, true, false);
		chart.setAntiAlias(true);

		// rechten Bereich fuer Legende nutzen
		chart.getLegend().setHorizontalAlignment(HorizontalAlignment.RIGHT);
		chart.getLegend().setBorder(0.0, 0.0, 0.0, 0.0);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setRangeGridlinesVisible(true);
		plot.setBackgroundPaint(Color.WHITE);

		// X-Achsen
		NumberAxis domainAxis = new NumberAxis("Units");
		domainAxis.setAutoRange(true);
		domainAxis.setAutoRangeIncludesZero(true);
		plot.setDomainAxis(domainAxis);

		// The axis label is read from the persisted setting only when the chart is built. A later
		// change to the setting shows up only after the chart is rebuilt.
		final String text = (isShowProbability()) ? "Probability" : "Probability Density";
		// y-Achsen
		NumberAxis rangeAxis = new NumberAxis(text);
		rangeAxis.setAutoRange(true);
		rangeAxis.setAutoRangeIncludesZero(true);
		plot.setRangeAxis(rangeAxis);

		return chart;
	}

	/**
	 * Liefert eine Datenserie fuer die zu werte fuer einen Graphen
	 * 
	 * @param dist
	 *            Verteilung deren Werte in einen Graphen uebertragen werden
	 *            sollen
	 * @param lowerPercentil
	 *            Untere Grenze des Percentil [0..100].
	 * @param upperPercentil
	 *            Obere Grenze des Percentil [0..100].
	 * @return XYSeries
	 */
	private XYSeries createDataSeries(final IDistribution dist, final double lowerPercentil,
			final double upperPercentil) {
		// XYSeries Objekt erzeugen, sortiert, und keine doppelten X-Werte
		XYSeries series = new XYSeries(String.format("Percentil [%.0f, %.0f] ", lowerPercentil,
				upperPercentil), true, false);

		// A null distribution still returns an empty, named series, so all four bands keep their
		// legend entries.
		if (dist != null) {
			// schrittweite der x-Grösse
			final double delta = DELTA_FACTOR * dist.delta();

			// untere und obere X-grenze für gegebenem Percentil
			final double xMin = dist.xPercentil(lowerPercentil) - VALUE_0_5 * dist.delta();
			// Both bounds are shifted down by half a delta, and each point is added at x plus half
			// a delta. For example, with delta 2 and percentiles 10 and 20, the loop runs from 9
			// to 19 in steps of 0.2, and points are plotted from 10 to about 20.
			final double xMax = dist.xPercentil(upperPercentil) - VALUE_0_5 * dist.delta();

			// Create integrierte Verteilung
			final IDistribution distNew = AbstractCalculator.evaluateIntegral(dist);

			// dist.delta() must be positive, otherwise x never grows and the loop does not end.
			// Floating-point accumulation can stop the loop one step before xMax.
			for (double x = xMin; x <= xMax; x = x + delta) {
				// Basierend auf 'xMin' und 'xMax', wird jeder Zeitpunkt 'x'
				// bestimmt.
				double xValue = x;
				// Only the value used for evaluation is clamped to [xMin, xMax]. The plotted
				// position uses the unclamped x.
				xValue = xValue < xMin ? xMin : xValue;
				xValue = xValue > xMax ? xMax : xValue;

				// Bestimmen der y-Grösse (Density oder Probability)
				final double y;
				// The setting is read again for every point. Probability comes from the integrated
				// distribution, and density from the original one.
				if (isShowProbability()) {
					y = distNew.y(xValue); // Probability
				} else {
					y = dist.y(xValue); // Density
				}

				// bestimmen der Position des Graph-Punktes
				series.add(x + VALUE_0_5 * dist.delta(), y);
			}

			return series;
		}

		return series;
	}

	/**
	 * @return boolean
	 */
	public boolean isShowProbability() {
		// The value is not cached. Every call reads the persisted setting.
		return PEditorPartMementoUtility.readSettings();
	}

	/**
	 * @param isShowProbability
	 *            Boolean.
	 */
	public void setShowProbability(final boolean isShowProbability) {
		PEditorPartMementoUtility.writeSettings(isShowProbability);
	}

	/**
	 * Daten für View(Grafik ) Aktualisieren.
	 * 
	 * @param mc
	 *            IModelComponent Object.
	 */
	public void updateViewGraph(final IModelComponent mc) {
		// Daten muss nur geändert werden, falls Parameter
		// nicht zum Null
		// zeigen
		if (mc != null) {
			// Old series must be removed first, otherwise each update would stack four more bands
			// on the chart.
			dataset.removeAllSeries();
			// Verteilung bestimmen
			final IDistribution dist;
			// Composite items get their distribution from compute(). Leaf items build it from
			// their own parameters.
			if (mc instanceof ModelControllerImpl.CompositeImpl) {

				// Zusammengesetze Verteilung
				dist = mc.compute();
			} else {
				// Verteilung wird nur basierend auf der Parameter-Daten
				// erstellt.

				if (mc.isReady()) {
					// Ergebnisswerte dürfen auf keinen Fall verändern
					// werden.ausgzichnete verteilung stets -> xMin, xMax
					final double minimum = mc.getPara().getActual() * 0.997 - 0.003;
					// A ready leaf is drawn as a narrow rectangle around its actual value. For
					// example, actual 10 gives 9.967 to 10.033, and actual 0 still gives a width
					// of -0.003 to 0.003. For negative values the minimum comes out larger, hence
					// min/max when the rectangle is built.
					final double maximum = mc.getPara().getActual() * 1.003 + 0.003;
					dist = AbstractDistributionFactory.createRechteckVerteilung(Math.min(minimum,
							maximum), Math.max(minimum, maximum));
				} else {
					dist = AbstractDistributionFactory.createDistribution(mc.getPara());
				}
			}

			// dataset hinzufügen
			dataset.addSeries(createDataSeries(dist, 0.0, 5.00));
			// The four bands split the range at the 5th, 50th and 95th percentiles. Their labels
			// differ, so each becomes its own series key and legend entry.
			dataset.addSeries(createDataSeries(dist, 5.0, 50.00));
			dataset.addSeries(createDataSeries(dist, 50.0, 95.00));
			dataset.addSeries(createDataSeries(dist, 95.0, 100.00));

			// Chart aktualisieren
			setChart(createChartDistribution());
		}
	}

}
