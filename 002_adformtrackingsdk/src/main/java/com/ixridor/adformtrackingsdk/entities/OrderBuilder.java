/*
 * A fluent builder that collects order fields and copies them all into a fresh Order when build is
 * called.
 */
package com.ixridor.adformtrackingsdk.entities;

public final class OrderBuilder {
    private String orderId;
    /**
     * Sale and basket size are boxed so that an unset value stays null instead of becoming zero.
     */
    private Double sale;
    private String email;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String phone;
    private String zip;
    private String country;
    private String ageGroup;
    private String gender;
    private String currency;
    private String orderStatus;
    private Integer basketSize;

    private OrderBuilder() {
    }

    /**
     * The private constructor makes this factory the only way to get a builder.
     */
    public static OrderBuilder anOrder() {
        return new OrderBuilder();
    }

    /**
     * Each with-method stores its value and returns the same builder, so calls can be chained in
     * any order; a later call for the same field replaces the earlier value.
     */
    public OrderBuilder withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public OrderBuilder withSale(Double sale) {
        this.sale = sale;
        return this;
    }

    public OrderBuilder withEmail(String email) {
        this.email = email;
        return this;
    }

    public OrderBuilder withFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public OrderBuilder withLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public OrderBuilder withAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public OrderBuilder withAddress2(String address2) {
        this.address2 = address2;
        return this;
    }

    public OrderBuilder withPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public OrderBuilder withZip(String zip) {
        this.zip = zip;
        return this;
    }

    public OrderBuilder withCountry(String country) {
        this.country = country;
        return this;
    }

    public OrderBuilder withAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
        return this;
    }

    public OrderBuilder withGender(String gender) {
        this.gender = gender;
        return this;
    }

    public OrderBuilder withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public OrderBuilder withOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }

    public OrderBuilder withBasketSize(Integer basketSize) {
        this.basketSize = basketSize;
        return this;
    }

    /**
     * Every field is passed to its setter, including fields never set, which are passed as null.
     * Each call creates a new Order, so one builder can produce several orders, and later
     * with-calls do not change orders already built.
     */
    public Order build() {
        Order order = new Order();
        order.setOrderId(orderId);
        order.setSale(sale);
        order.setEmail(email);
        order.setFirstName(firstName);
        order.setLastName(lastName);
        order.setAddress1(address1);
        order.setAddress2(address2);
        order.setPhone(phone);
        order.setZip(zip);
        order.setCountry(country);
        order.setAgeGroup(ageGroup);
        order.setGender(gender);
        order.setCurrency(currency);
        order.setOrderStatus(orderStatus);
        order.setBasketSize(basketSize);
        return order;
    }
}
