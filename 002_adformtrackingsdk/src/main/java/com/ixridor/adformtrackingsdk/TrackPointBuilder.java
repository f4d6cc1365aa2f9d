/*
 * A fluent builder that collects track point fields and then copies them into a new TrackPoint
 * through its package-private setters.
 */
package com.ixridor.adformtrackingsdk;

import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.entities.Products;

public final class TrackPointBuilder {
    /**
     * The default is REGULAR, the same as TrackPoint's own default type.
     */
    private TrackPoint.TrackType type = TrackPoint.TrackType.REGULAR;
    private String trackPointId;
    private String appName;
    private String sectionName;
    private Order order;
    private String parametersName;
    private Products products;

    private TrackPointBuilder() {
    }

    public static TrackPointBuilder aTrackPoint() {
        return new TrackPointBuilder();
    }

    public TrackPointBuilder withType(TrackPoint.TrackType type) {
        this.type = type;
        return this;
    }

    public TrackPointBuilder withTrackPointId(String trackPointId) {
        this.trackPointId = trackPointId;
        return this;
    }

    public TrackPointBuilder withAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TrackPointBuilder withSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public TrackPointBuilder withOrder(Order order) {
        this.order = order;
        return this;
    }

    public TrackPointBuilder withParametersName(String parametersName) {
        this.parametersName = parametersName;
        return this;
    }

    public TrackPointBuilder withProducts(Products products) {
        this.products = products;
        return this;
    }

    public TrackPoint build() {
        // Values pass through TrackPoint's setters, so names are sanitized and empty names become
        // null; the id is stored as given.
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setType(type);
        trackPoint.setTrackPointId(trackPointId);
        trackPoint.setAppName(appName);
        trackPoint.setSectionName(sectionName);
        trackPoint.setOrder(order);
        trackPoint.setParametersName(parametersName);
        // An unset products field is null and replaces the empty Products the constructor created;
        // addProductItem recreates it later if needed.
        trackPoint.setProducts(products);
        return trackPoint;
    }
}
