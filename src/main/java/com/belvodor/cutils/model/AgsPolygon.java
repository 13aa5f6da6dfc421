/*
 * Holds a polygon as a list of rings, each a list of coordinate arrays, plus a spatial reference
 * map, with value-based equals, hashCode and toString.
 */
package com.belvodor.cutils.model;

import java.util.HashMap;
import java.util.List;

public class AgsPolygon {

    private List<List<Double[]>> rings;

    private HashMap<String, Integer> spatialReference;

    public List<List<Double[]>> getRings() {
        return rings;
    }

    public HashMap<String, Integer> getSpatialReference() {
        return spatialReference;
    }

    public void setRings(List<List<Double[]>> rings) {
        this.rings = rings;
    }

    public void setSpatialReference(HashMap<String, Integer> spatialReference) {
        this.spatialReference = spatialReference;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AgsPolygon)) return false;
        AgsPolygon other = (AgsPolygon) o;
        // Checking other.canEqual(this) keeps equals symmetric when a subclass overrides canEqual.
        if (!other.canEqual(this)) return false;
        Object thisRings = this.getRings(), otherRings = other.getRings();
        // Rings compare element by element, but the innermost Double[] compare by identity, so
        // rings built from separate arrays with the same values differ.
        if (thisRings == null ? otherRings != null : !thisRings.equals(otherRings)) return false;
        Object thisSpatialReference = this.getSpatialReference(), otherSpatialReference = other.getSpatialReference();
        if (thisSpatialReference == null ? otherSpatialReference != null : !thisSpatialReference.equals(otherSpatialReference))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AgsPolygon;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object rings = this.getRings();
        // A null field contributes 43, so a polygon with both fields null hashes to
        // (1*59+43)*59+43 = 6061.
        result = result * PRIME + (rings == null ? 43 : rings.hashCode());
        Object spatialReference = this.getSpatialReference();
        result = result * PRIME + (spatialReference == null ? 43 : spatialReference.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Coordinate arrays print as type and hash, not values, since Double[] inherits
        // Object.toString.
        return "AgsPolygon(rings=" + this.getRings() + ", spatialReference=" + this.getSpatialReference() + ")";
    }
}
