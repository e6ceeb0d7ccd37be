/*
 * List of part properties; LmvPartEntity serializes it to JSON for its properties column.
 */
package com.evrinex.lmv.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PartPropertiesData extends ArrayList<PartPropertyData> implements Serializable {
}
