/*
 * Supplies the parts for a tab id and accepts new parts.
 */
package app.viewer;

import com.evrinex.lmv.model.LmvPartEntity;

import java.util.ArrayList;

public interface PartsProvider {
    ArrayList<LmvPartEntity> getParts(String tabId);
    void addPart(LmvPartEntity part);
}
