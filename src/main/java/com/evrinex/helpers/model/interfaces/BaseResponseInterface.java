/*
 * Contract for responses that report success, plus separate error texts for debugging and for
 * users.
 */
package com.evrinex.helpers.model.interfaces;

public interface BaseResponseInterface
{
    boolean isSuccess();


    String getErrorToDebug();


    String getErrorToUser();
}
