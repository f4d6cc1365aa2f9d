/*
 * A fluent builder that collects product item fields and copies them into a new ProductItem when
 * build is called.
 */
package com.ixridor.adformtrackingsdk.entities;

public final class ProductItemBuilder {
    private String categoryName;
    private String categoryId;
    private String productName;
    private String productId;
    /**
     * The numeric fields are boxed, so any field that is not set stays null and is passed to build
     * as null.
     */
    private Integer weight;
    private Byte step;
    private Double productSales;
    private Integer productCount;
    private String custom;

    private ProductItemBuilder() {
    }

    /**
     * The constructor is private, so builders are only obtained through this factory.
     */
    public static ProductItemBuilder aProductItem() {
        return new ProductItemBuilder();
    }

    /**
     * Each with-method replaces the stored value and returns this builder for chaining.
     */
    public ProductItemBuilder withCategoryName(String categoryName) {
        this.categoryName = categoryName;
        return this;
    }

    public ProductItemBuilder withCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public ProductItemBuilder withProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public ProductItemBuilder withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public ProductItemBuilder withWeight(Integer weight) {
        this.weight = weight;
        return this;
    }

    public ProductItemBuilder withStep(Byte step) {
        this.step = step;
        return this;
    }

    public ProductItemBuilder withProductSales(Double productSales) {
        this.productSales = productSales;
        return this;
    }

    public ProductItemBuilder withProductCount(Integer productCount) {
        this.productCount = productCount;
        return this;
    }

    public ProductItemBuilder withCustom(String custom) {
        this.custom = custom;
        return this;
    }

    /**
     * A new ProductItem is created on each call, and every stored field is passed to its setter
     * whether or not it was set.
     */
    public ProductItem build() {
        ProductItem productItem = new ProductItem();
        productItem.setCategoryName(categoryName);
        productItem.setCategoryId(categoryId);
        productItem.setProductName(productName);
        productItem.setProductId(productId);
        productItem.setWeight(weight);
        productItem.setStep(step);
        productItem.setProductSales(productSales);
        productItem.setProductCount(productCount);
        productItem.setCustom(custom);
        return productItem;
    }
}
