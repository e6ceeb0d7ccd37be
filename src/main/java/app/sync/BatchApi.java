package app.sync;

import f.f.d.g_2;

import m.t.i_2;
import m.t.l_2;

/**
 * Posts one JSON batch to the batch path. The response body is typed Void.
 */
public interface BatchApi {
    @i_2({
            "Content-Type: application/json; charset=UTF-8",
            "Origin: null"
    })
    @l_2("/adp/v1/analytics/batch")
    m.b<Void> uploadBatch(@m.t.a g_2 batchBody);
}
