/*
 * Callback pair that reports either a query's result object or its failure.
 */
package com.evrinex.sdk.model.entities;

public interface  OnQueryComplete {
    void onQuerySuccess(Object response);
    void onQueryFailure();
}
