/*
 * Three product-line constants; trackSearch compares the Fusion constant's name.
 */
package app.analytics;

public enum ProductLine {
    A360, Fusion, BIM360
}
