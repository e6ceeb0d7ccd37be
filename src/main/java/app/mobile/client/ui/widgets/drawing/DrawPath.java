/*
 * Path subclass that records each move, line, quadratic curve, close and fill-type call as a float
 * array whose first element is an operation code, then applies the call to the real path. Only the
 * actions list is serialized, and reading replays it so the rebuilt Path has the same geometry.
 */
package app.mobile.client.ui.widgets.drawing;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that markup shapes can keep in their saved state: the drawing calls are recorded and
 * replayed when the path is read back.
 */
public class DrawPath extends Path implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int MOVE = 0;
    private static final int LINE = 1;
    private static final int QUAD = 2;
    private static final int CLOSE = 3;
    private static final int FILL = 4;

    /**
     * Each entry is the code followed by its arguments: lineTo(10, 20) stores {1, 10, 20}, and
     * setFillType stores the enum ordinal as a float.
     */
    private final ArrayList<float[]> actions = new ArrayList<float[]>();

    public DrawPath() {
        super();
    }

    @Override
    public void moveTo(float x, float y) {
        actions.add(new float[]{MOVE, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        actions.add(new float[]{LINE, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        actions.add(new float[]{QUAD, x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void close() {
        actions.add(new float[]{CLOSE});
        super.close();
    }

    @Override
    public void setFillType(FillType ft) {
        actions.add(new float[]{FILL, ft.ordinal()});
        super.setFillType(ft);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Path is not Serializable, so deserialization first builds an empty Path with its
        // no-argument constructor; defaultReadObject then restores actions before the replay loop
        // runs.
        in.defaultReadObject();
        for (float[] a : actions) {
            switch ((int) a[0]) {
                // Replay calls super directly, because the overridden methods would append every
                // action to the list a second time; an unknown code is skipped.
                case MOVE: super.moveTo(a[1], a[2]); break;
                case LINE: super.lineTo(a[1], a[2]); break;
                case QUAD: super.quadTo(a[1], a[2], a[3], a[4]); break;
                case CLOSE: super.close(); break;
                case FILL: super.setFillType(FillType.values()[(int) a[1]]); break;
            }
        }
    }
}
