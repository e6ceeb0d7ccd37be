/*
 * Marker interface with no methods, implemented by EventDao.
 */
package app.cache.model;

public interface EventSource {

}
