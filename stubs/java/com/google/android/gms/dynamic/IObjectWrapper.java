// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package com.google.android.gms.dynamic;

/**
 * Empty here, unlike play services, where this is a binder interface extending IInterface.
 */
public interface IObjectWrapper {
}
