/*
 * An ImageView that draws user markup (freehand strokes, text, arrows, labelled segments and
 * rectangles) over its image. A touch-down builds a new shape in `shape` and, for every tool
 * except Text, appends it to `shapes` at once; later touch events update that shape, and draw
 * paints the image and then each shape. Text and segment labels are typed into EditText views
 * added to the RelativeLayout given by setLayout, which must be set before those tools are used,
 * and commitText or commitLabel closes them. Undo and redo move shapes between `shapes` and
 * `redoStack`, and both lists survive instance-state saves. exportToFile renders everything into
 * the bitmap that onSizeChanged sizes.
 */
package com.evrinex.a360.ui.activities.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.account.AppHelper;
import app.markup.shapes.ArrowShape;
import app.markup.shapes.EditorDoneListener;
import app.markup.shapes.FreehandShape;
import app.markup.shapes.MarkupShape;
import app.markup.shapes.RectangleShape;
import app.markup.shapes.SegmentShape;
import app.markup.shapes.TextChangeWatcher;
import app.markup.shapes.TextShape;
import app.mobile.client.ui.widgets.drawing.DrawPaint;
import app.mobile.client.ui.widgets.drawing.DrawPath;

import java.io.File;
import java.util.ArrayList;

public class DrawableImageView extends ImageView {
	public enum DrawTool {
		Freehand,
		Text,
		Arrow,
		Segment,
		Rectangle
	}

	public RelativeLayout layout;

	public Bitmap bitmap;
	public Canvas canvas;
	public DrawPaint paint;
	public DrawPaint colorPaint;
	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * this value is ready when the constructors call initPaint.
	 */
	public final float scaledDensity = this.getContext().getResources().getDisplayMetrics().scaledDensity;

	public float lastX;
	public float lastY;
	/**
	 * True when this gesture's ACTION_DOWN only closed an open editor; MOVE and UP then skip
	 * drawing, so that tap does not also start a shape.
	 */
	public boolean handledByEdit = false;

	public DrawPath path;
	public MarkupShape shape;
	/**
	 * Shapes removed by undo; the last element is the most recent undo and comes back first.
	 */
	public ArrayList<MarkupShape> redoStack = new ArrayList<MarkupShape>();
	public ArrayList<MarkupShape> shapes = new ArrayList<MarkupShape>();

	public int brushColor = 0xffff0000;
	public int brushSize = 15;
	public DrawTool tool = DrawTool.Freehand;

	public EditText textEditor;
	public EditText labelEditor;

	/**
	 * Rough pixel gap between an EditText's edge and its text; at scaledDensity 2 it is 20 px.
	 */
	private float getEstimatedXShift() {
		return 10 * scaledDensity;
	}

	/**
	 * Each setter commits an open editor first, so pending text keeps the paint it was started
	 * with before the paint is rebuilt.
	 */
	public void setBrushSize(int value) {
		commitText();
		brushSize = value;
		initPaint();
	}

	public void setDrawTool(DrawTool value) {
		commitText();
		tool = value;
		initPaint();
	}

	public void setBrushColor(int value) {
		commitText();
		brushColor = value;
		initPaint();
	}

	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public DrawableImageView(Context context) {
		super(context);
		initPaint();
		this.setAdjustViewBounds(true);
	}

	public DrawableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		this.setAdjustViewBounds(true);
	}

	public static boolean commitLabel(DrawableImageView view) {
		return view.commitLabel();
	}

	// Finishes the segment label editor, if one is open; returns whether it was open.
	public final boolean commitLabel() {
		// Activates the current shape, which ACTION_UP left as the SegmentShape this label belongs
		// to. The keyboard is hidden before the field is nulled because the editor's window token
		// is still needed.
		if (labelEditor != null) {
			shape.activate();
			layout.removeView(labelEditor);
			((InputMethodManager) this.getContext().getSystemService(this.getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(labelEditor.getWindowToken(), 0);
			labelEditor = null;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Closes the text editor and returns true if one was open. Otherwise it falls through to
	 * commitLabel, so one call closes whichever editor is open. Empty text drops the pending
	 * TextShape.
	 */
	public boolean commitText() {
		boolean committed = false;
		if (textEditor != null) {
			committed = true;

			if (false == textEditor.getText().toString().isEmpty()) {
				float x = textEditor.getLeft() + textEditor.getPaddingLeft();
				float y = textEditor.getTop() + textEditor.getPaddingTop();

				TextShape textShape = (TextShape) shape;
				// The shape is added first, and its lines are filled in afterwards on the same
				// object.
				textShape.lineHeight = textEditor.getLineHeight();
				shapes.add(textShape);

				// Lines come from the EditText's layout, so soft-wrapped text is stored as one
				// entry per displayed line.
				for (int i = 0; i < textEditor.getLineCount(); i++) {
					int lineStart = textEditor.getLayout().getLineStart(i);
					int lineEnd = textEditor.getLayout().getLineEnd(i);
					String text = textEditor.getText().subSequence(lineStart, lineEnd).toString();
					textShape.lines.add(text);
				}
			}

			layout.removeView(textEditor);
			((InputMethodManager) this.getContext().getSystemService(this.getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
			textEditor = null;
			invalidate();
		}
		return committed ? true : commitLabel();
	}

	public final void initPaint() {
		// A fresh DrawPaint on every call means shapes made earlier keep their own paint object
		// and are not restyled. Text size is scaledDensity × (brushSize + 4): brush 15 at density
		// 2 gives 38 px. Stroke width uses brushSize in raw pixels, unscaled.
		paint = new DrawPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(brushColor);
		paint.setTextSize(scaledDensity * (brushSize + 4));
		paint.setStyle(tool == DrawTool.Text ? Paint.Style.FILL : Paint.Style.STROKE);
		if (tool == DrawTool.Freehand || tool == DrawTool.Rectangle) {
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		paint.setStrokeWidth(brushSize);
		colorPaint = new DrawPaint();
		colorPaint.setColor(brushColor);
	}

	@Override
	public void draw(Canvas canvas) {
		// The image is drawn first and then the shapes in list order, so later shapes cover
		// earlier ones. exportToFile reuses this.
		super.draw(canvas);
		for (MarkupShape shape : shapes) {
			shape.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				// If an editor was open, this tap only commits it.
				handledByEdit = commitText();

				if (handledByEdit == false) {
					switch (tool) {
						case Freehand:
							path = new DrawPath();
							// Added immediately so the stroke shows while the path grows.
							shape = new FreehandShape(paint, path);
							shapes.add(shape);
							path.moveTo(x, y);
							break;
						case Text:
							DrawPaint textPaint = paint;
							// The shape is not added to `shapes` here; commitText adds it. Example
							// at density 2 with text size 38 and a touch at (100,200): the editor
							// sits at left 100, top 162, and the shape anchor is (120,219).
							float textX = lastX;
							float textY = lastY;

							textX += getEstimatedXShift();
							textY += paint.getTextSize() / 2;

							shape = new TextShape(textPaint, textX, textY);

							textEditor = new EditText(this.getContext());
							// setTextSize takes sp, so the pixel size is divided back: 38 / 2 = 19
							// sp.
							textEditor.setTextSize(paint.getTextSize() / scaledDensity);
							textEditor.setTextColor(paint.getColor());

							RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							textLayoutParams.topMargin = (int) (lastY - paint.getTextSize());
							textLayoutParams.leftMargin = (int) lastX;
							layout.addView(textEditor, textLayoutParams);

							textEditor.requestFocus();
							((InputMethodManager) this.getContext().getSystemService(this.getContext().INPUT_METHOD_SERVICE)).showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
							break;
						case Arrow:
							shape = new ArrowShape(paint, lastX, lastY);
							shapes.add(shape);
							break;
						case Segment:
							shape = new SegmentShape(paint, lastX, lastY);
							shapes.add(shape);
							break;
						case Rectangle:
							shape = new RectangleShape(paint, lastX, lastY);
							shapes.add(shape);
							break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (handledByEdit == false) {
					switch (tool) {
						case Freehand:
							float dx = Math.abs(x - lastX);
							float dy = Math.abs(y - lastY);
							// Moves under 4 px on both axes are ignored. quadTo uses the previous
							// point as the control point and the midpoint as the end point, which
							// smooths the stroke.
							if (dx >= 4 || dy >= 4) {
								path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
								lastX = x;
								lastY = y;
							}
							break;
						case Text:
							break;
						case Arrow:
							ArrowShape arrow = (ArrowShape) shape;
							// Endpoints follow the finger live, so the shape redraws as it is
							// dragged.
							arrow.endX = x;
							arrow.endY = y;
							break;
						case Segment:
							SegmentShape segment = (SegmentShape) shape;
							segment.endX = x;
							segment.endY = y;
							break;
						case Rectangle:
							RectangleShape rect = (RectangleShape) shape;
							rect.endX = x;
							rect.endY = y;
							break;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (handledByEdit == false) {
					switch (tool) {
						case Segment:
							SegmentShape segment = (SegmentShape) shape;
							// The label is placed near the segment midpoint: x is the midpoint
							// minus the shift, and y is the midpoint minus 1.5 text sizes. For
							// start (0,0), end (200,200), text 38 and density 2: labelX = 100 − 20
							// = 80, labelY = (200 − 38)/2 − 38 = 43.
							float labelX = (segment.startX + segment.endX) / 2 - getEstimatedXShift();
							float labelY = (segment.startY + segment.endY - paint.getTextSize()) / 2 - paint.getTextSize();

							labelEditor = new EditText(this.getContext());
							labelEditor.setGravity(Gravity.CENTER_HORIZONTAL);
							labelEditor.setTextSize(paint.getTextSize() / scaledDensity);
							labelEditor.setTextColor(paint.getColor());
							labelEditor.setSingleLine();

							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							layoutParams.topMargin = (int) labelY;
							layoutParams.leftMargin = (int) labelX;
							layout.addView(labelEditor, layoutParams);
							labelEditor.addTextChangedListener(new TextChangeWatcher(this, layoutParams, labelX));
							labelEditor.setOnEditorActionListener(new EditorDoneListener(this));

							labelEditor.requestFocus();
							((InputMethodManager) this.getContext().getSystemService(this.getContext().INPUT_METHOD_SERVICE)).showSoftInput(labelEditor, InputMethodManager.SHOW_IMPLICIT);
							break;
						// Freehand and Text need nothing on release. Segment is activated later in
						// commitLabel, and Arrow and Rectangle are activated here.
						case Freehand:
						case Text:
							break;
						case Arrow:
						case Rectangle:
							shape.activate();
					}
				}
				break;
		}
		// Every event is consumed and triggers a redraw.
		invalidate();
		return true;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("INSTANCE_STATE"));
			// The keys must match onSaveInstanceState, and the shapes must be Serializable for the
			// Bundle to hold them.
			shapes = (ArrayList<MarkupShape>) bundle.getSerializable("DRAWING_ACTIONS_LIST");
			redoStack = (ArrayList<MarkupShape>) bundle.getSerializable("STORED_DRAWING_ACTIONS_LIST");
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("INSTANCE_STATE", super.onSaveInstanceState());
		bundle.putSerializable("STORED_DRAWING_ACTIONS_LIST", this.redoStack);
		bundle.putSerializable("DRAWING_ACTIONS_LIST", this.shapes);
		return bundle;
	}

	public boolean canUndo() {
		return !shapes.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void undo() {
		// Pending text is committed first, so it becomes a shape that this same call can undo.
		commitText();
		if (shapes.size() > 0) {
			redoStack.add(shapes.remove(shapes.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		commitText();
		if (redoStack.size() > 0) {
			shapes.add(redoStack.remove(redoStack.size() - 1));
			invalidate();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recreated on every size change, so an export matches the current view size.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.save();

		// Keep the overlay layout for the text editors the same size as the image
		if (layout != null) {
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			layoutParams.height = h;
			layoutParams.width = w;
			layout.setLayoutParams(layoutParams);
		}
	}

	public String exportToFile() {
		// Needs onSizeChanged to have run, since canvas is null until then. Returns null when no
		// file comes back from the save.
		this.draw(canvas);
		File file = AppHelper.saveBitmapToFile(this.getContext(), bitmap);
		return file != null ? file.getPath() : null;
	}
}
