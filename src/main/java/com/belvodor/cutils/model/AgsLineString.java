/*
 * Holds a line geometry as a list of paths, each a list of coordinate arrays, plus a spatial
 * reference map, with value-based equals, hashCode and toString.
 */
package com.belvodor.cutils.model;

import java.util.HashMap;
import java.util.List;

public class AgsLineString {

    private List<List<Double[]>> paths;

    private HashMap<String, Integer> spatialReference;

    public List<List<Double[]>> getPaths() {
        return paths;
    }

    public HashMap<String, Integer> getSpatialReference() {
        return spatialReference;
    }

    public void setPaths(List<List<Double[]>> paths) {
        this.paths = paths;
    }

    public void setSpatialReference(HashMap<String, Integer> spatialReference) {
        this.spatialReference = spatialReference;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AgsLineString)) return false;
        AgsLineString other = (AgsLineString) o;
        // canEqual lets a subclass refuse to equal a plain AgsLineString, keeping equals symmetric
        // when a subclass overrides it.
        if (!other.canEqual(this)) return false;
        Object thisPaths = this.getPaths(), otherPaths = other.getPaths();
        // List equality compares elements with equals, and Double[] uses identity, so two paths
        // with equal coordinates in separate array objects are not equal.
        if (thisPaths == null ? otherPaths != null : !thisPaths.equals(otherPaths)) return false;
        Object thisSpatialReference = this.getSpatialReference(), otherSpatialReference = other.getSpatialReference();
        if (thisSpatialReference == null ? otherSpatialReference != null : !thisSpatialReference.equals(otherSpatialReference))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AgsLineString;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object paths = this.getPaths();
        // A null field contributes 43; with both fields null the result is (1*59+43)*59+43 = 6061.
        result = result * PRIME + (paths == null ? 43 : paths.hashCode());
        Object spatialReference = this.getSpatialReference();
        result = result * PRIME + (spatialReference == null ? 43 : spatialReference.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Arrays print as type and hash, not coordinates, since the list's toString calls each
        // Double[]'s toString.
        return "AgsLineString(paths=" + this.getPaths() + ", spatialReference=" + this.getSpatialReference() + ")";
    }
}
