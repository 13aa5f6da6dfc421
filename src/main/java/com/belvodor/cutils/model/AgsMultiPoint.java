/*
 * Holds a set of points as a list of coordinate arrays plus a spatial reference map, with
 * value-based equals, hashCode and toString.
 */
package com.belvodor.cutils.model;

import java.util.HashMap;
import java.util.List;

public class AgsMultiPoint {

    private List<Double[]> points;

    private HashMap<String, Integer> spatialReference;

    public List<Double[]> getPoints() {
        return points;
    }

    public HashMap<String, Integer> getSpatialReference() {
        return spatialReference;
    }

    public void setPoints(List<Double[]> points) {
        this.points = points;
    }

    public void setSpatialReference(HashMap<String, Integer> spatialReference) {
        this.spatialReference = spatialReference;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AgsMultiPoint)) return false;
        AgsMultiPoint other = (AgsMultiPoint) o;
        // Asking the other object's canEqual keeps equals symmetric if a subclass narrows which
        // types it accepts.
        if (!other.canEqual(this)) return false;
        Object thisPoints = this.getPoints(), otherPoints = other.getPoints();
        // Each point is a Double[], which List.equals compares by identity, so equal coordinates
        // in different arrays make the lists unequal.
        if (thisPoints == null ? otherPoints != null : !thisPoints.equals(otherPoints)) return false;
        Object thisSpatialReference = this.getSpatialReference(), otherSpatialReference = other.getSpatialReference();
        if (thisSpatialReference == null ? otherSpatialReference != null : !thisSpatialReference.equals(otherSpatialReference))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AgsMultiPoint;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object points = this.getPoints();
        // Null fields add 43; with points null and spatialReference null the hash is
        // (1*59+43)*59+43 = 6061.
        result = result * PRIME + (points == null ? 43 : points.hashCode());
        Object spatialReference = this.getSpatialReference();
        result = result * PRIME + (spatialReference == null ? 43 : spatialReference.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Points appear as array type and hash rather than coordinate values, because Double[] has
        // no content-based toString.
        return "AgsMultiPoint(points=" + this.getPoints() + ", spatialReference=" + this.getSpatialReference() + ")";
    }
}
