package com.welletro.app;

/**
 * One report, as reportWelleTro sends it and getWelleTro answers it.
 */
public class WelleTro {
    double geo_lat;
    double geo_lon;
    int type;
    String desc;
}
