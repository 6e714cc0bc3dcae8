package gft.wap.chartlib;

public class VolumeRange extends ValueRange {
	public VolumeRange() {
	}
	
	@Override
	public void setRange(double min, double max) {
		// Stores the bounds unchanged, with span their difference: 2 and 10 give 8.
		span = max - min;
		minValue = min;
		maxValue = max;
	}
}
