package app.network.file;

import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;

/**
 * One request that writes an entity of type T from a response of type T1: the caller runs onStart,
 * sends the request, hands the response to onResponse, and on success to save and onSaved. The
 * stored row is found through getLocation and getEntityId.
 */
public abstract class EntityRequest<T extends BaseEntity, T1 extends BaseResponse> {

    /**
     * Id of the stored row this request replaces, or empty when there is none.
     */
    public abstract String getEntityId();

    public abstract void onStart();

    public abstract FileLocation getLocation();

    public abstract void onResponse(T1 response);

    /**
     * Stores the entity from a successful response; false when there was nothing to store.
     */
    public abstract boolean save(T1 response);

    public abstract void onSaved(T1 response);
}
