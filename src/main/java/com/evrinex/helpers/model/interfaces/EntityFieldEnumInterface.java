/*
 * Generic contract that maps a T value to an enum constant and reads a T back from a T1 mapping.
 */
package com.evrinex.helpers.model.interfaces;

public interface EntityFieldEnumInterface<T, T1>
{
    EntityFieldEnumInterface toEnum(T obj);


    T getValue(T1 mapping);
}
