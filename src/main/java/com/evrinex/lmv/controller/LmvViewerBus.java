package com.evrinex.lmv.controller;

import android.support.v4.util.Pair;

import com.evrinex.lmv.model.Events.EventOrigin;

import com.squareup.otto.Bus;

import java.io.Serializable;

/**
 * The Class LmvViewerBus.
 */
public class LmvViewerBus extends Bus
{
	public static final String TAG = "LmvViewerBus";
	/**
	 * This is the single shared instance. Every static post helper below posts through this field,
	 * so reassigning it redirects all of them.
	 */
	public static LmvViewerBus bus = new LmvViewerBus();

	/**
	 * Instantiates a new lmv viewer bus.
	 */
	public LmvViewerBus()
	{
		// TAG is handed to the superclass constructor.
		super(TAG);
	}

	/**
	 * Gets the lMV viewer bus.
	 * 
	 * @return the lMV viewer bus
	 */
	public static LmvViewerBus getInstance()
	{
		return bus;
	}

	/**
	 * The Class MeasureEvent.
	 */
	public static class MeasureEvent implements Serializable
	{

		/** The Constant serialVersionUID. */
		public static final long serialVersionUID = 3582813511443414399L;

		/**
		 * The Enum ACTION.
		 */
		public static enum ACTION
		{

			/** The select measure tool. */
			SelectMeasureTool,
			/** The clear measurement. */
			ClearMeasurement,
			/** The clear measurement and reactivate tool. */
			ClearMeasurementAndReactivateTool,
			/** The deselect measure tool. */
			DeselectMeasureTool,
			/** The measurement anchor added. */
			MeasurementAnchorAdded,
			/** The measurement result changed. */
			MeasurementResultChanged,
			/** The request snapshot. */
			RequestSnapshot,
			/** The snapshot taken. */
			SnapshotTaken,
			/** The set units. */
			SetUnits,
			/** The set angle. */
			SetAngle,
			/** The set precision. */
			SetPrecision,
			/** The has topology. */
			HasTopology;
		}

		/**
		 * The Enum MeasureTool.
		 */
		public static enum MeasureTool
		{

			/** The measure tool distance. */
			MeasureToolDistance,
			/** The measure tool angle. */
			MeasureToolAngle,
			/** The measure tool area. */
			MeasureToolArea;
		}

		/** The action. */
		public final ACTION action;
		/** The measure tool. */
		public MeasureTool measureTool;
		/** The angle. */
		public String angle;
		/** The units. */
		public String units;
		/** The precision. */
		public int precision;
		/** The has topology. */
		public boolean hasTopology;
		/** The snapshot path. */
		public String snapshotPath;

		/**
		 * Instantiates a new measure event.
		 * 
		 * @param action
		 *            the action
		 */
		public MeasureEvent(ACTION action)
		{
			// Only action is final. The other payload fields keep their defaults (null, 0, false)
			// unless the post helper for that action sets them, so handlers should read only the
			// field their action fills.
			this.action = action;
		}

		/**
		 * Post deselect measure tool.
		 */
		public static void postDeselectMeasureTool()
		{
			MeasureEvent event = new MeasureEvent(ACTION.DeselectMeasureTool);
			bus.post(event);
		}

		/**
		 * Post select measure tool.
		 * 
		 * @param measureTool
		 *            the measure tool
		 */
		public static void postSelectMeasureTool(MeasureTool measureTool)
		{
			MeasureEvent event = new MeasureEvent(ACTION.SelectMeasureTool);
			event.measureTool = measureTool;
			bus.post(event);
		}

		/**
		 * Post clear measurement and reactivate tool.
		 * 
		 * @param measureTool
		 *            the measure tool
		 */
		public static void postClearMeasurementAndReactivateTool(MeasureTool measureTool)
		{
			MeasureEvent event = new MeasureEvent(ACTION.ClearMeasurementAndReactivateTool);
			event.measureTool = measureTool;
			bus.post(event);
		}

		/**
		 * Post clear measurement.
		 */
		public static void postClearMeasurement()
		{
			MeasureEvent event = new MeasureEvent(ACTION.ClearMeasurement);
			bus.post(event);
		}

		/**
		 * Post measurement anchor added.
		 */
		public static void postMeasurementAnchorAdded()
		{
			MeasureEvent event = new MeasureEvent(ACTION.MeasurementAnchorAdded);
			bus.post(event);
		}

		/**
		 * Post measurement result changed.
		 */
		public static void postMeasurementResultChanged()
		{
			MeasureEvent event = new MeasureEvent(ACTION.MeasurementResultChanged);
			bus.post(event);
		}

		/**
		 * Post request snapshot.
		 */
		public static void postRequestSnapshot()
		{
			MeasureEvent event = new MeasureEvent(ACTION.RequestSnapshot);
			bus.post(event);
		}

		/**
		 * Post snapshot taken.
		 * 
		 * @param path
		 *            the path
		 */
		public static void postSnapshotTaken(String path)
		{
			MeasureEvent event = new MeasureEvent(ACTION.SnapshotTaken);
			event.snapshotPath = path;
			bus.post(event);
		}

		/**
		 * Post set units.
		 * 
		 * @param units
		 *            the units
		 */
		public static void postSetUnits(String units)
		{
			MeasureEvent event = new MeasureEvent(ACTION.SetUnits);
			event.units = units;
			bus.post(event);
		}

		/**
		 * Post set angle.
		 * 
		 * @param angleType
		 *            the angle type
		 */
		public static void postSetAngle(String angleType)
		{
			MeasureEvent event = new MeasureEvent(ACTION.SetAngle);
			event.angle = angleType;
			bus.post(event);
		}

		/**
		 * Post set precision.
		 * 
		 * @param precision
		 *            the precision
		 */
		public static void postSetPrecision(int precision)
		{
			MeasureEvent event = new MeasureEvent(ACTION.SetPrecision);
			// The precision is passed through unchecked. No range is enforced here.
			event.precision = precision;
			bus.post(event);
		}

		/**
		 * Post has topology.
		 * 
		 * @param hasTopology
		 *            the has topology
		 */
		public static void postHasTopology(boolean hasTopology)
		{
			MeasureEvent event = new MeasureEvent(ACTION.HasTopology);
			event.hasTopology = hasTopology;
			bus.post(event);
		}
	}

	/**
	 * The Class TextMarkupEvent.
	 */
	public static class TextMarkupEvent implements Serializable
	{

		/** The Constant serialVersionUID. */
		public static final long serialVersionUID = 8829392066696208605L;

		/**
		 * The Enum ACTION.
		 */
		public static enum ACTION
		{

			/** The prompt text markup. */
			PromptTextMarkup,
			/** The add text markup. */
			AddTextMarkup;
		}

		/** The action. */
		public final ACTION action;

		/** The color. */
		public int color;

		/** The size. */
		public int size;

		/** The text. */
		public String text;

		/** The coordinates. */
		public Pair<Double, Double> coordinates;

		/**
		 * Instantiates a new text markup event.
		 * 
		 * @param action
		 *            the action
		 */
		public TextMarkupEvent(ACTION action)
		{
			this.action = action;
		}

		/**
		 * Post add text markup.
		 * 
		 * @param textMarkupEvent
		 *            the text markup event
		 * @param finalInputText
		 *            the final input text
		 */
		public static void postAddTextMarkup(TextMarkupEvent textMarkupEvent, String finalInputText)
		{
			TextMarkupEvent event = new TextMarkupEvent(ACTION.AddTextMarkup);
			// Only the coordinates are carried over from the prompt event, so color and size stay
			// 0 on the new event. The prompt event must not be null, because it is dereferenced
			// here.
			event.coordinates = textMarkupEvent.coordinates;
			event.text = finalInputText;
			bus.post(event);
		}

		/**
		 * Post prompt text markup.
		 * 
		 * @param viewX
		 *            the view x
		 * @param viewY
		 *            the view y
		 */
		public static void postPromptTextMarkup(double viewX, double viewY)
		{
			TextMarkupEvent event = new TextMarkupEvent(ACTION.PromptTextMarkup);
			// The pair is ordered (x, y), boxed to Double.
			event.coordinates = new Pair<Double, Double>(viewX, viewY);
			bus.post(event);
		}
	}

	/**
	 * The Class MarkupEvent.
	 */
	public static class MarkupEvent implements Serializable
	{

		/** The Constant serialVersionUID. */
		public static final long serialVersionUID = -7392008544585839432L;

		/**
		 * The Enum ACTION.
		 */
		public static enum ACTION
		{

			/** The start. */
			Start,
			/** The change size. */
			ChangeSize,
			/** The change color. */
			ChangeColor,
			/** The change tool. */
			ChangeTool,
			/** The undo. */
			Undo,
			/** The redo. */
			Redo,
			/** The markup changed. */
			MarkupChanged,
			/** The clear undo. */
			ClearUndo,
			/** The convert to svg. */
			ConvertToSvg,
			/** The converted to svg. */
			ConvertedToSvg,
			/** The set touch handling. */
			SetTouchHandling,
			/** The restore touch handling. */
			RestoreTouchHandling;
		}

		/** The action. */
		public final ACTION action;

		/** The brush sizes index. */
		public int brushSizesIndex;

		/** The size. */
		public int size;

		/** The color. */
		public int color;

		/** The web gl markup tool type. */
		public String webGLMarkupToolType;

		/** The has undo. */
		public boolean hasUndo;

		/** The has redo. */
		public boolean hasRedo;

		/** The markup svg path. */
		public String markupSvgPath;

		/** The camera json. */
		public String cameraJson;

		/** The screenshot path. */
		public String screenshotPath;

		/**
		 * Instantiates a new markup event.
		 * 
		 * @param action
		 *            the action
		 */
		public MarkupEvent(ACTION action)
		{
			this.action = action;
		}

		/**
		 * Post start.
		 */
		public static void postStart()
		{
			MarkupEvent event = new MarkupEvent(ACTION.Start);
			bus.post(event);
		}

		/**
		 * Post change size.
		 * 
		 * @param brushSizesIndex
		 *            the brush sizes index
		 * @param size
		 *            the size
		 */
		public static void postChangeSize(int brushSizesIndex, int size)
		{
			MarkupEvent event = new MarkupEvent(ACTION.ChangeSize);
			// Both the index and the size travel together. Handlers can read either one.
			event.size = size;
			event.brushSizesIndex = brushSizesIndex;
			bus.post(event);
		}

		/**
		 * Post change color.
		 * 
		 * @param colorHex
		 *            the color hex
		 */
		public static void postChangeColor(int colorHex)
		{
			MarkupEvent event = new MarkupEvent(ACTION.ChangeColor);
			event.color = colorHex;
			bus.post(event);
		}

		/**
		 * Post change tool.
		 * 
		 * @param webGLTextTool
		 *            the web gl text tool
		 */
		public static void postChangeTool(String webGLTextTool)
		{
			MarkupEvent event = new MarkupEvent(ACTION.ChangeTool);
			event.webGLMarkupToolType = webGLTextTool;
			bus.post(event);
		}

		/**
		 * Post undo.
		 */
		public static void postUndo()
		{
			MarkupEvent event = new MarkupEvent(ACTION.Undo);
			bus.post(event);
		}

		/**
		 * Post redo.
		 */
		public static void postRedo()
		{
			MarkupEvent event = new MarkupEvent(ACTION.Redo);
			bus.post(event);
		}

		/**
		 * Post markup changed.
		 * 
		 * @param hasUndo
		 *            the has undo
		 * @param hasRedo
		 *            the has redo
		 */
		public static void postMarkupChanged(boolean hasUndo, boolean hasRedo)
		{
			// Both flags are sent on every change, so a receiver can set undo and redo state from
			// one event.
			MarkupEvent event = new MarkupEvent(ACTION.MarkupChanged);
			event.hasUndo = hasUndo;
			event.hasRedo = hasRedo;
			bus.post(event);
		}

		/**
		 * Post clear undo.
		 */
		public static void postClearUndo()
		{
			MarkupEvent event = new MarkupEvent(ACTION.ClearUndo);
			bus.post(event);
		}

		/**
		 * Post convert to svg.
		 */
		public static void postConvertToSvg()
		{
			MarkupEvent event = new MarkupEvent(ACTION.ConvertToSvg);
			bus.post(event);
		}

		/**
		 * Post converted to svg.
		 * 
		 * @param markupPath
		 *            the markup svg path
		 * @param cameraJSON
		 *            the camera json
		 * @param screenshotPath
		 *            the screenshot path
		 */
		public static void postConvertedToSvg(String markupPath, String cameraJSON, String screenshotPath)
		{
			// All three strings are stored as given. Any of them may be null.
			MarkupEvent event = new MarkupEvent(ACTION.ConvertedToSvg);
			event.markupSvgPath = markupPath;
			event.cameraJson = cameraJSON;
			event.screenshotPath = screenshotPath;
			bus.post(event);
		}

		/**
		 * Post touch handling.
		 */
		public static void postSetTouchHandling()
		{
			MarkupEvent event = new MarkupEvent(ACTION.SetTouchHandling);
			bus.post(event);
		}

		public static void postRestoreTouchHandling()
		{
			MarkupEvent event = new MarkupEvent(ACTION.RestoreTouchHandling);
			bus.post(event);
		}
	}

	/**
	 * Immutable event. touchLocation is set only for SelectViewOption and viewOption only for
	 * SetViewOption. Both are null for show and hide.
	 */
	public static class ViewCubeEvent implements Serializable
	{
		public static final long serialVersionUID = 319073220605813276L;

		public static enum ACTION
		{
			ShowViewCube,
			HideViewCube,
			SelectViewOption,
			SetViewOption;
		}

		public final ACTION action;
		public final Integer viewOption;
		public final Float[] touchLocation;

		public ViewCubeEvent(ACTION action)
		{
			this(action, null, null);
		}

		/**
		 * The parameter order is touchLocation then viewOption, the reverse of the field order.
		 * The array is stored by reference, not copied.
		 */
		public ViewCubeEvent(ACTION action, Float[] touchLocation, Integer viewOption)
		{
			this.action = action;
			this.touchLocation = touchLocation;
			this.viewOption = viewOption;
		}

		public static void postShowViewCube()
		{
			ViewCubeEvent event = new ViewCubeEvent(ACTION.ShowViewCube);
			bus.post(event);
		}

		public static void postHideViewCube()
		{
			ViewCubeEvent event = new ViewCubeEvent(ACTION.HideViewCube);
			bus.post(event);
		}

		public static void postSelectViewOption(float touchX, float touchY)
		{
			// The touch point is boxed into a two-element array, {x, y}.
			ViewCubeEvent event = new ViewCubeEvent(ACTION.SelectViewOption, new Float[] { touchX, touchY }, null);
			bus.post(event);
		}

		public static void postSetViewOption(Integer viewOption)
		{
			ViewCubeEvent event = new ViewCubeEvent(ACTION.SetViewOption, null, viewOption);
			bus.post(event);
		}
	}

	public static class PartInteractionEvent implements Serializable
	{
		public static enum ACTION
		{
			PartTapped;
		}

		public final ACTION action;
		public final EventOrigin origin;
		public final long partId;

		public PartInteractionEvent(ACTION action, EventOrigin origin, long partId)
		{
			this.action = action;
			this.origin = origin;
			this.partId = partId;
		}

		public static void postPartTapped(long partId)
		{
			// The origin is always ViewerCore through this helper. Any other origin needs the
			// constructor.
			PartInteractionEvent event = new PartInteractionEvent(ACTION.PartTapped, EventOrigin.ViewerCore, partId);
			bus.post(event);
		}
	}

	public static class LayerInteractionEvent implements Serializable
	{
		public static enum ACTION
		{
			LayerTapped;
		}

		public final ACTION action;
		public final long layerId;

		public LayerInteractionEvent(ACTION action, long layerId)
		{
			this.action = action;
			this.layerId = layerId;
		}

		public static void postLayerTapped(long layerId)
		{
			LayerInteractionEvent event = new LayerInteractionEvent(ACTION.LayerTapped, layerId);
			bus.post(event);
		}
	}

	public static class WalkthroughEvent implements Serializable
	{
		public static enum ACTION
		{
			DisableWalkthrough,
			WalkStatusChanged;
		}

		public final ACTION action;
		public boolean walking;
		public boolean isEmbedded;

		public WalkthroughEvent(ACTION action)
		{
			this.action = action;
		}

		/**
		 * walking and isEmbedded stay false when the one-argument constructor is used.
		 */
		public WalkthroughEvent(ACTION action, boolean isWalking, boolean isEmbedded)
		{
			this(action);
			this.walking = isWalking;
			this.isEmbedded = isEmbedded;
		}

		public static void postDisableWalkthrough()
		{
			WalkthroughEvent event = new WalkthroughEvent(ACTION.DisableWalkthrough);
			bus.post(event);
		}

		public static void postWalkStatusChanged(boolean walking, boolean isEmbedded)
		{
			WalkthroughEvent event = new WalkthroughEvent(ACTION.WalkStatusChanged, walking, isEmbedded);
			bus.post(event);
		}
	}

	public static class FocalLengthEvent implements Serializable
	{
		public static enum ACTION
		{
			FocalLengthChanged,
			FocalLengthReset;
		}

		public final ACTION action;
		public double focalLength;

		/**
		 * For a reset, focalLength stays 0.0. It carries no value.
		 */
		public FocalLengthEvent(ACTION action)
		{
			this.action = action;
		}

		public FocalLengthEvent(ACTION action, double focalLength)
		{
			this.action = action;
			this.focalLength = focalLength;
		}

		public static void postFocalLengthChanged(double focalLength)
		{
			FocalLengthEvent event = new FocalLengthEvent(ACTION.FocalLengthChanged, focalLength);
			bus.post(event);
		}

		public static void postFocalLengthReset()
		{
			FocalLengthEvent event = new FocalLengthEvent(ACTION.FocalLengthReset);
			bus.post(event);
		}
	}

	public static class LoadCompleteEvent implements Serializable
	{
		public static enum ACTION
		{
			OnLmvLoadComplete;
		}

		public final ACTION action;
		public boolean isPaperSheet;

		public LoadCompleteEvent(ACTION action, boolean isPaper)
		{
			this.action = action;
			this.isPaperSheet = isPaper;
		}

		public static void postLoadComplete(boolean isPaperSheet)
		{
			LoadCompleteEvent event = new LoadCompleteEvent(ACTION.OnLmvLoadComplete, isPaperSheet);
			bus.post(event);
		}
	}

	/**
	 * PinEvent itself is not Serializable. FromViewer declares it, ToViewer does not.
	 */
	public static abstract class PinEvent<T>
	{
		// used for identifying that an event has not been assigned to a part.
		public static long NO_PART = -1;

		public T action;
		/**
		 * pinId is -1 unless given. The id arrays start empty rather than null, but the helpers
		 * below can overwrite them with null.
		 */
		public int pinId = -1;
		public long[] partIds = new long[0];
		public long[] hiddenPartsIds = new long[0];
		public long[] isolatePartsIds = new long[0];
		/**
		 * pointsArray starts null. Code that reads it checks for null and for length 0.
		 */
		public float[] pointsArray;

		public PinEvent(T action)
		{
			this.action = action;
		}

		public PinEvent(T action, int pinId)
		{
			this.action = action;
			this.pinId = pinId;
		}

		/**
		 * Returns the first part id, or NO_PART when partIds is null or empty. A stored first id
		 * of -1 looks the same as having no part.
		 */
		public long getPartId()
		{
			if (partIds != null && partIds.length > 0)
				return partIds[0];

			return NO_PART;
		}

		public static class ToViewer extends PinEvent<ToViewer.ACTION>
		{
			public static enum ACTION
			{
				AddMarkupPinAtSelection,
				SelectMarkupPinById,
				ClearMarkupPinSelection,
				ClearMarkupSvg,
				DeselectMarkupTool,
				RemoveMarkupPinById,
				RemoveAllPins,
				HidePin,
				ShowPin,
				HideAllPins,
				ShowAllPins,
				GetSelectedPin,
				AddMarkupPin;
			}

			// this needs to help differentiate the pin being posted to the viewer
			public static enum PIN_TYPE
			{
				PointOnly,
				PartOnly,
				PartWPoint,
				SVG,
			}

			public ToViewer(ACTION action)
			{
				super(action);
			}

			public ToViewer(ACTION action, int pinId)
			{
				super(action, pinId);
			}

			public static void postClearMarkupPinSelection()
			{
				ToViewer event = new ToViewer(ACTION.ClearMarkupPinSelection);
				bus.post(event);
			}

			public static void postClearMarkupSvg()
			{
				ToViewer event = new ToViewer(ACTION.ClearMarkupSvg);
				bus.post(event);
			}

			public static void postRemoveMarkupPinById(int pinId)
			{
				ToViewer event = new ToViewer(ACTION.RemoveMarkupPinById, pinId);
				bus.post(event);
			}

			public static void postHideAllPins()
			{
				ToViewer event = new ToViewer(ACTION.HideAllPins);
				bus.post(event);
			}

			public static void postShowAllPins()
			{
				ToViewer event = new ToViewer(ACTION.ShowAllPins);
				bus.post(event);
			}

			public static void postDeselectMarkupTool()
			{
				ToViewer event = new ToViewer(ACTION.DeselectMarkupTool);
				bus.post(event);
			}

			/**
			 * A pin counts as part based only when its first part id is not NO_PART. Points then
			 * decide between PartWPoint and PartOnly. With no usable part, points give PointOnly,
			 * and with neither the result is SVG. For example, partIds {-1} with points {1, 2, 3}
			 * gives PointOnly.
			 */
			public PIN_TYPE getPinType()
			{
				if (partIds != null && partIds.length > 0 && getPartId() != NO_PART)
				{
					if (pointsArray != null && pointsArray.length > 0)
						return PIN_TYPE.PartWPoint;
					return PIN_TYPE.PartOnly;
				}
				else if (pointsArray != null && pointsArray.length > 0)
				{
					return PIN_TYPE.PointOnly;
				}
				return PIN_TYPE.SVG;
			}
		}

		public static class FromViewer extends PinEvent<FromViewer.ACTION> implements Serializable
		{
			public static enum ACTION
			{
				PinOnPartSelected,
				GetSelectedPinResponse,
				PointSelected,
				ObjectSelected;
			}

			public String cameraJson;

			public FromViewer(ACTION action)
			{
				super(action);
			}

			public FromViewer(ACTION action, int pinId)
			{
				super(action, pinId);
			}

			/**
			 * Builds the event without posting it. The caller decides whether and when to post.
			 */
			public static FromViewer createObjectSelected(long partId)
			{
				FromViewer event = new FromViewer(ACTION.ObjectSelected);
				event.partIds = new long[] { partId };
				return event;
			}

			/**
			 * Pole points replace pointsArray only when both partIdsArray and polePointsArray are
			 * non-null and non-empty. Otherwise pointsArray is used as given, even if null.
			 */
			public static FromViewer createPointSelected(float[] pointsArray, String cameraJson, long[] partIdsArray,
					float[] polePointsArray)
			{
				FromViewer event = new FromViewer(ACTION.PointSelected);

				if (partIdsArray != null && partIdsArray.length > 0 && polePointsArray != null && polePointsArray.length > 0) {
					event.pointsArray = polePointsArray;
				}
				else {
					event.pointsArray = pointsArray;
				}
				event.cameraJson = cameraJson;
				// partIdsArray is stored as given, so a null here replaces the empty default.
				event.partIds = partIdsArray;

				return event;
			}

			/**
			 * The arrays are stored by reference. Null arguments replace the empty defaults, so
			 * getPartId and getPinType fall back to their no-part results.
			 */
			public static void postObjectSelected(long[] partIds, long[] hiddenParts, long[] isolateParts, String cameraJson)
			{
				FromViewer event = new FromViewer(ACTION.ObjectSelected);
				event.partIds = partIds;
				event.isolatePartsIds = isolateParts;
				event.hiddenPartsIds = hiddenParts;
				event.cameraJson = cameraJson;
				bus.post(event);
			}

			public static void postPinOnPartSelected(int pinId)
			{
				FromViewer event = new FromViewer(ACTION.PinOnPartSelected, pinId);
				bus.post(event);
			}

			public static void postGetSelectedPinResponse(int pinId)
			{
				FromViewer event = new FromViewer(ACTION.GetSelectedPinResponse, pinId);
				bus.post(event);
			}

		}
	}

	/**
	 * Unlike PinEvent, the id arrays here start null. doAnimation is true by default, and none of
	 * the helpers change it.
	 */
	public static abstract class CameraEvent<T>
	{
		public static enum Source
		{
			Object,
			Point;
		}

		public T action;
		public String cameraJson;
		public long[] hiddenPartsIds;
		public long[] isolatePartsIds;
		public long[] partIds;
		public Source source;
		public boolean doAnimation = true;

		public static class ToViewer extends CameraEvent<ToViewer.ACTION>
		{
			public static enum ACTION
			{
				RequestCurrentCamera,
				ChangeCurrentCamera;
			}

			public boolean isMarkupComment;
			public String markupIndex;
			public String markupSvgData;
			public String markupSvgFileUrl;

			public ToViewer(ACTION action)
			{
				this.action = action;
			}

			/**
			 * allParts is stored in partIds. The order of the last three arguments differs from
			 * the field order.
			 */
			public static void postRequestCurrentCamera(Source source, long[] allParts, long[] hiddenParts, long[] isolateParts)
			{
				ToViewer event = new ToViewer(ACTION.RequestCurrentCamera);
				event.source = source;
				event.hiddenPartsIds = hiddenParts;
				event.isolatePartsIds = isolateParts;
				event.partIds = allParts;
				bus.post(event);
			}

			/**
			 * used for setting the camera on the viewer if there is no markup svg data
			 * 
			 * @param cameraJson
			 * @param markupSvgFileUrl
			 */
			public static void postChangeCurrentCamera(String cameraJson, String markupSvgFileUrl)
			{
				// This overload leaves markupSvgData and markupIndex null and isMarkupComment
				// false.
				ToViewer event = new ToViewer(ACTION.ChangeCurrentCamera);
				event.cameraJson = cameraJson;
				event.markupSvgFileUrl = markupSvgFileUrl;
				bus.post(event);
			}

			/**
			 * used for setting the current camera and also the markup data in the viewer. This is mostly for a markup comment.
			 * 
			 * @param cameraJson
			 * @param svgData
			 * @param markupId
			 * @param isMarkupComment
			 */
			public static void postChangeCurrentCamera(String cameraJson, String svgData, String markupId, boolean isMarkupComment)
			{
				// This overload leaves markupSvgFileUrl null, so a handler can tell the two
				// overloads apart by which markup field is set.
				ToViewer event = new ToViewer(ACTION.ChangeCurrentCamera);
				event.cameraJson = cameraJson;
				event.markupSvgData = svgData;
				event.markupIndex = markupId;
				event.isMarkupComment = isMarkupComment;
				bus.post(event);
			}
		}

		public static class FromViewer extends CameraEvent<FromViewer.ACTION>
		{
			public static enum ACTION
			{
				SendCurrentCamera;
			}

			public FromViewer(ACTION action)
			{
				this.action = action;
			}

			public static void postSendCurrentCamera(String cameraJson, Source source)
			{
				// partIds, hiddenPartsIds and isolatePartsIds stay null with this helper. Use
				// postSendCurrentCameraObject to send them.
				FromViewer event = new FromViewer(ACTION.SendCurrentCamera);
				event.cameraJson = cameraJson;
				event.source = source;
				bus.post(event);
			}

			public static void postSendCurrentCameraObject(String cameraJson, CameraEvent.Source source, long[] partIds,
					long[] hiddenParts, long[] isolateParts)
			{
				FromViewer event = new FromViewer(ACTION.SendCurrentCamera);
				event.cameraJson = cameraJson;
				event.source = source;
				event.partIds = partIds;
				event.hiddenPartsIds = hiddenParts;
				event.isolatePartsIds = isolateParts;
				bus.post(event);
			}

			/**
			 * Reposts the camera event's selection as a PinEvent.FromViewer ObjectSelected. The
			 * source is dropped, and the event must not be null.
			 */
			public static void postObjectSelectedEvent(CameraEvent.FromViewer event) {
				PinEvent.FromViewer.postObjectSelected(event.partIds, event.hiddenPartsIds, event.isolatePartsIds, event.cameraJson);
			}
		}
	}
}
