/*
 * Builds a copy of another data source padded at the front with empty bars, so it holds at least
 * the requested number of points. Each padding bar sits one interval before the next, using a
 * month step for the monthly interval; its prices stay zero and it has no corrected time. Example:
 * a target of 50 with 30 source points adds 20 padding bars ahead of them.
 */
package com.evveto.forextrader.charts.data;

import java.util.ArrayList;

public class DummyPointsDatasource extends DatasourceAbstract {
	
	
	public DummyPointsDatasource(Datasource srcDatasource, int shouldHavePointsCount) {
		super();
		
		containedPointsKind = srcDatasource.getContainedPointsKind();
		TimeInterval timeInterval = containedPointsKind.timeInterval;
		
		int lackCount = shouldHavePointsCount - srcDatasource.pointsCount();
		points = new ArrayList<Point>();
		
		Point lastPoint = srcDatasource.pointAtIndex(0);
		while (lackCount > 0) {
			--lackCount;
			Point pointLackInterval = new Point();
			if (timeInterval.equals(TimeInterval.MONTHLY)) {
				pointLackInterval.dateTime = lastPoint.dateTime.subMonth();
			} else {
				TimeSerializable shiftedTime = lastPoint.dateTime.subTimeInterval(timeInterval);
				pointLackInterval.dateTime = shiftedTime;
			}
			points.add(0, pointLackInterval);
			lastPoint = pointLackInterval;
		}

		// The source's point objects are shared, not copied.
		if (srcDatasource instanceof DatasourceAbstract) {
			for (Point point : ((DatasourceAbstract) srcDatasource).points) {
				points.add(point);
			}
		} else {
			int count = srcDatasource.pointsCount();
			for (int i = 0; i < count; ++i) {
				Point point = srcDatasource.pointAtIndex(i);
				points.add(point);
			}
		}
	}

	@Override
	public void update() {
	}
	
}
