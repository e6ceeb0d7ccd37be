/*
 * Fixes both part and layer ids to Long: a layer is valid only when positive, and a part array is
 * valid when it holds at least one value other than -1, so [-1, 7] passes and [-1] does not.
 */
package app.sheet.selection;

import java.io.Serializable;

public class LongSelection extends BaseSelection<Long, Long> implements Serializable {
    
    @Override
    public Long[] createPartArray(final int size) {
        return new Long[size];
    }
    
    @Override
    public boolean isValidLayer(final Long layer) {
        return null != layer && layer > 0;
    }
    
    @Override
    public boolean isValidParts(final Long[] parts) {
        boolean result = false;
        if (null != parts && parts.length != 0) {
            for (final Long part : parts) {
                if (part != -1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
