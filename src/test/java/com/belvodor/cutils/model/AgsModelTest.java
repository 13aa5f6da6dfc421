/*
 * Checks that AgsLineString, AgsMultiPoint and AgsPolygon read ArcGIS-style JSON through
 * CommonUtil's Jackson mapper and write it back as the identical text. Property names, their order
 * and the number format must therefore all match. The spatial reference is read as a map, so wkid
 * comes back as the integer 4326.
 */
package com.belvodor.cutils.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvodor.cutils.CommonUtil;

import org.junit.jupiter.api.Test;

class AgsModelTest {

    private static final String SPATIAL_REFERENCE = "\"spatialReference\":{\"wkid\":4326}";

    @Test
    void geometriesAreReadFromArcGisJsonAndWrittenBack() {
        String line = "{\"paths\":[[[1.0,2.0],[3.5,4.0]],[[5.0,6.0]]]," + SPATIAL_REFERENCE + "}";
        AgsLineString lineString = CommonUtil.parseObject(line, AgsLineString.class);
        // paths[0][1] is the point [3.5, 4.0], and element 0 of it is x.
        assertEquals(3.5, lineString.getPaths().get(0).get(1)[0]);
        assertEquals(4326, lineString.getSpatialReference().get("wkid"));
        assertEquals(line, CommonUtil.toJSONString(lineString));

        String points = "{\"points\":[[1.0,2.0],[3.0,4.0]]," + SPATIAL_REFERENCE + "}";
        AgsMultiPoint multiPoint = CommonUtil.parseObject(points, AgsMultiPoint.class);
        assertEquals(2, multiPoint.getPoints().size());
        assertEquals(points, CommonUtil.toJSONString(multiPoint));

        String polygon = "{\"rings\":[[[0.0,0.0],[0.0,1.0],[1.0,1.0],[0.0,0.0]]]," + SPATIAL_REFERENCE + "}";
        AgsPolygon agsPolygon = CommonUtil.parseObject(polygon, AgsPolygon.class);
        assertEquals(4, agsPolygon.getRings().get(0).size());
        assertEquals(polygon, CommonUtil.toJSONString(agsPolygon));
    }
}
