/*
 * Jackson-mapped cut plane: a plain list of doubles, one entry of a comment's cutplanes array.
 */
package com.evrinex.sdk.model.entities.file_comments;

import java.io.Serializable;
import java.util.ArrayList;

public class CutPlane extends ArrayList<Double> implements Serializable {
	public static final long serialVersionUID = -8330158525342829165L;
}
