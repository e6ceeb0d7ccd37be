/*
 * Lets a response expose its paginated form; PaginatedResponse returns itself.
 */
package app.service.response.pagination;

public interface PaginationAware {
    public PaginatedResponse getPaginationResponse();
}
