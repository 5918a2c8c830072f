package edu.mit.ll.wfsri.common.featuretable;

/**
 * Configured defaults for the spatial index bounds of new feature tables, used when the SRS of a
 * table carries no indexes of its own. Each dimension gives the lower and upper bound of its
 * ordinates and their tolerance. The Z dimension is used only for 3D SRSs.
 */
public class DefaultSpatialIndexes {

	/**
	 * Bounds and tolerance of one dimension.
	 */
	public static class DSIndexType {

		private double min;

		private double max;

		private double tolerance;

		public double getMin() {

			return min;
		}

		public void setMin(double min) {

			this.min = min;
		}

		public double getMax() {

			return max;
		}

		public void setMax(double max) {

			this.max = max;
		}

		public double getTolerance() {

			return tolerance;
		}

		public void setTolerance(double tolerance) {

			this.tolerance = tolerance;
		}
	}

	private DSIndexType xDimension;

	private DSIndexType yDimension;

	private DSIndexType zDimension;

	public DSIndexType getXDimension() {

		return xDimension;
	}

	public void setXDimension(DSIndexType xDimension) {

		this.xDimension = xDimension;
	}

	public DSIndexType getYDimension() {

		return yDimension;
	}

	public void setYDimension(DSIndexType yDimension) {

		this.yDimension = yDimension;
	}

	public DSIndexType getZDimension() {

		return zDimension;
	}

	public void setZDimension(DSIndexType zDimension) {

		this.zDimension = zDimension;
	}
}
