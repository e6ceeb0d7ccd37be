/*
 * Paint subclass with its own Java serialization: writeObject writes seven values in a fixed
 * order, and readObject reads them back in that same order into a Paint made by the no-argument
 * constructor. Enum settings travel as their ordinals.
 */
package app.mobile.client.ui.widgets.drawing;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Paint that markup shapes can keep in their saved state: the settings the drawing tools use
 * (colour, stroke, style, text size) are written out and restored.
 */
public class DrawPaint extends Paint implements Serializable {

    private static final long serialVersionUID = 1L;

    public DrawPaint() {
        super();
    }

    public DrawPaint(Paint paint) {
        super(paint);
    }

    /**
     * defaultWriteObject is not needed because the class declares no instance fields, and Paint
     * itself is not Serializable, so these seven values are the only state saved.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getFlags());
        out.writeInt(getColor());
        out.writeFloat(getStrokeWidth());
        out.writeFloat(getTextSize());
        out.writeInt(getStyle().ordinal());
        out.writeInt(getStrokeJoin().ordinal());
        out.writeInt(getStrokeCap().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads must match writeObject exactly in order and type; adding a setting means changing
        // both methods, or data already written is misread.
        setFlags(in.readInt());
        setColor(in.readInt());
        setStrokeWidth(in.readFloat());
        setTextSize(in.readFloat());
        setStyle(Style.values()[in.readInt()]);
        setStrokeJoin(Join.values()[in.readInt()]);
        setStrokeCap(Cap.values()[in.readInt()]);
    }
}
