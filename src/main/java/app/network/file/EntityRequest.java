package app.network.file;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;

/**
 * Marker interface with no methods that ties an entity type to a response type.
 */
public interface EntityRequest<T extends BaseEntity, T1 extends BaseResponse> {
}
