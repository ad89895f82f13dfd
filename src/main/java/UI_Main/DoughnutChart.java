package UI_Main;

import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.chart.PieChart;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * A pie chart with a white hole in the centre, used for the pass / fail charts of test compare.
 */
public class DoughnutChart extends PieChart {

	private final Circle hole = new Circle();

	public DoughnutChart(ObservableList<PieChart.Data> pieData) {
		super(pieData);
		hole.setFill(Color.WHITE);
	}

	@Override
	protected void layoutChartChildren(double top, double left, double contentWidth, double contentHeight) {
		super.layoutChartChildren(top, left, contentWidth, contentHeight);

		if (!getChartChildren().contains(hole)) {
			getChartChildren().add(hole);
		}

		if (getData().isEmpty()) {
			return;
		}

		// The hole is centred on the slices' combined bounds, with half the pie's radius.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (PieChart.Data d : getData()) {
			Bounds b = d.getNode().getBoundsInParent();
			minX = Math.min(minX, b.getMinX());
			minY = Math.min(minY, b.getMinY());
			maxX = Math.max(maxX, b.getMaxX());
			maxY = Math.max(maxY, b.getMaxY());
		}
		hole.setCenterX((minX + maxX) / 2);
		hole.setCenterY((minY + maxY) / 2);
		hole.setRadius(Math.min(maxX - minX, maxY - minY) / 4);
	}

}
