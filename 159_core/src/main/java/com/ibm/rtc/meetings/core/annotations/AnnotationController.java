/*
 * Keeps one annotation canvas in step with a shared map container in an RTC space. Local canvas
 * events reach processLocalAnnotation and processLocalAnnotationDeleted through the inner handler
 * registered in the constructor. They are encoded to JSON and written or removed under the
 * annotation's id, in the container named by the prefix plus the canvas id. Remote changes come
 * back through updateAnnotation and deleteAnnotation, which rebuild annotations from the same JSON
 * layout, followed by updateCanvas. encodeAnnotation and the protected updateAnnotation must agree
 * on keys and value types, and point lists travel as one comma-separated string.
 */
package com.ibm.rtc.meetings.core.annotations;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.annotations.appkit.Annotation;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationFactory;
import com.ibm.rtc.meetings.core.annotations.appkit.ImageManager;
import com.ibm.rtc.meetings.core.annotations.appkit.event.AnnotationCanvasAdapter;
import com.ibm.rtc.meetings.core.annotations.appkit.event.AnnotationCanvasEvent;
import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtccore.RtcController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AnnotationController {

	public static final String ANNOTATION_CONTAINER_PREFIX = "com.ibm.rtc.annotations.";

	public static final String ANNOTATION_SHARED_OBJECT_TYPE = "Sametime.Annotation";

	public static final String ANNOTATION_TYPE_PROPERTY = "Type";

	public static final String ANNOTATION_CANVAS_ID_PROPERTY = "CanvasId";

	public static final String ANNOTATION_CANVAS_LAYER_ID_PROPERTY = "LayerId";

	// The shared map's entries carry one colour key, so fill shares the stroke colour's key.
	public static final String ANNOTATION_FILL_COLOR_PROPERTY = "StrokeColor";

	public static final String ANNOTATION_STROKE_COLOR_PROPERTY = "StrokeColor";

	public static final String ANNOTATION_STROKE_WIDTH_PROPERTY = "StrokeWidth";

	public static final String ANNOTATION_HOOKX_PROPERTY = "HookX";

	public static final String ANNOTATION_HOOKY_PROPERTY = "HookY";

	public static final String ANNOTATION_ANCHORX_PROPERTY = "AnchorX";

	public static final String ANNOTATION_ANCHORY_PROPERTY = "AnchorY";

	public static final String ANNOTATION_TEXT_PROPERTY = "Text";

	public static final String ANNOTATION_FONT_INFO_PROPERTY = "FontInfo";

	public static final String ANNOTATION_IMAGE_ID_PROPERTY = "ImageId";

	public static final String ANNOTATION_POINT_LIST_PROPERTY = "PointList";

	private String spaceName = null;

	private String canvasId = null;

	private AnnotationCanvas canvas = null;

	private AnnotationFactory annotationFactory = null;

	private ImageManager imageManager = null;

	private RtcController controller = null;

	private long lastIdTime = 0;

	public AnnotationController(String spaceName, String canvasId,
			AnnotationCanvas canvas, RtcController controller,
			AnnotationFactory annotationFactory, ImageManager imageManager) {
		this.spaceName = spaceName;
		this.canvasId = canvasId;
		this.canvas = canvas;
		this.controller = controller;
		this.annotationFactory = annotationFactory;
		this.imageManager = imageManager;

		// Without this listener nothing drawn on this canvas would be written to the shared map.
		canvas.addCanvasListener(new AnnotationCanvasHandler());
	}

	public AnnotationCanvas getCanvas() {
		return this.canvas;
	}

	/**
	 * If the canvas has no annotation with this key, one is built from the entry's Type, given the
	 * key as its id and added before its properties are filled in. The first change seen for an id
	 * therefore creates the annotation.
	 */
	public void updateAnnotation(JSONObject annotationData, String id) {
		Annotation annotation = getCanvas().getAnnotation(id);

		if (annotation == null) {
			annotation = annotationFactory
					.createAnnotation((String) annotationData
							.get(ANNOTATION_TYPE_PROPERTY));
			annotation.setId(id);
			getCanvas().addAnnotation(annotation);
		}

		updateAnnotation(annotation, annotationData);
		getCanvas().updateAnnotation(annotation, true);
	}

	public void deleteAnnotation(String id) {
		getCanvas().deleteAnnotation(id, false);
	}

	public void updateCanvas() {
		getCanvas().update();
	}

	protected void processLocalAnnotation(Annotation annotation) {
		// Locally drawn annotations start without an id. It is assigned once here and kept, so
		// later edits rewrite the same map entry instead of adding another.
		if (annotation.getId() == null) {
			annotation.setId(createUniqueAnnotationId());
		}
		try {
			// Canvas "c1" gives container "com.ibm.rtc.annotations.c1", which
			// AnnotationsManager.processUpdate strips back to "c1". If serialize throws, the trace
			// is printed and no entry is written.
			controller.updateMapEntry(spaceName,
					ANNOTATION_CONTAINER_PREFIX + canvasId,
					annotation.getId(), encodeAnnotation(annotation).serialize(), null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void processLocalAnnotationDeleted(Annotation annotation) {
		controller.removeMapEntry(spaceName, ANNOTATION_CONTAINER_PREFIX
				+ canvasId, annotation.getId(), null);
	}

	/**
	 * The id is the current milliseconds (moved past the previous id's when needed), a colon, then
	 * this controller's hash code, e.g. 1000 and
	 * 42 give "1000:42".
	 */
	protected String createUniqueAnnotationId() {
		long time = System.currentTimeMillis();
		// Two calls in the same millisecond, both reading 1000, yield 1000 and then 1001. The lock
		// keeps concurrent callers from reading the same lastIdTime.
		synchronized (this) {
			if (time <= lastIdTime) {
				time = lastIdTime + 1;
			}
			lastIdTime = time;
		}
		StringBuilder builder = new StringBuilder(String.valueOf(time));
		builder.append(":");
		builder.append(hashCode());

		return builder.toString();
	}

	protected JSONObject encodeAnnotation(Annotation annotation) {
		JSONObject annotationData = new JSONObject();

		annotationData.put(ANNOTATION_TYPE_PROPERTY, annotation.getType());
		annotationData.put(ANNOTATION_FILL_COLOR_PROPERTY,
				new Long(annotation.getFillColor()));
		// This is written after the fill colour under the same key, so the stroke colour is the
		// value that stays.
		annotationData.put(ANNOTATION_STROKE_COLOR_PROPERTY, new Long(
				annotation.getStrokeColor()));
		annotationData.put(ANNOTATION_STROKE_WIDTH_PROPERTY, new Long(
				annotation.getStrokeWidth()));
		annotationData.put(ANNOTATION_HOOKX_PROPERTY, new Long(annotation
				.getHookPoint().getX()));
		annotationData.put(ANNOTATION_HOOKY_PROPERTY, new Long(annotation
				.getHookPoint().getY()));
		annotationData.put(ANNOTATION_ANCHORX_PROPERTY, new Long(annotation
				.getAnchorPoint().getX()));
		annotationData.put(ANNOTATION_ANCHORY_PROPERTY, new Long(annotation
				.getAnchorPoint().getY()));

		// When the text is null it is omitted, and updateAnnotation later reads it back as null.
		if (annotation.getText() != null)
			annotationData.put(ANNOTATION_TEXT_PROPERTY, annotation.getText());

		annotationData.put(ANNOTATION_FONT_INFO_PROPERTY, annotation
				.getFontInfo());
		annotationData.put(ANNOTATION_IMAGE_ID_PROPERTY, annotation
				.getImageId());
		annotationData.put(ANNOTATION_POINT_LIST_PROPERTY,
				createPointListString(annotation.getPointList()));

		return annotationData;
	}

	/**
	 * An entry without Type leaves the annotation untouched. Otherwise every numeric key is read
	 * as a Long and narrowed to int, matching encodeAnnotation, which widens int values to Long.
	 */
	protected void updateAnnotation(Annotation annotation,
			JSONObject annotationData) {
		String type = (String) annotationData.get(ANNOTATION_TYPE_PROPERTY);

		if (type == null)
			return;

		// Fill and stroke both read the one shared colour key, so after decoding they hold the
		// same value.
		annotation.setFillColor(((Long) annotationData
				.get(ANNOTATION_FILL_COLOR_PROPERTY)).intValue());
		annotation.setStrokeColor(((Long) annotationData
				.get(ANNOTATION_STROKE_COLOR_PROPERTY)).intValue());
		annotation.setStrokeWidth(((Long) annotationData
				.get(ANNOTATION_STROKE_WIDTH_PROPERTY)).intValue());

		Point hookPoint = new Point();
		hookPoint.setX(((Long) annotationData.get(ANNOTATION_HOOKX_PROPERTY))
				.intValue());
		hookPoint.setY(((Long) annotationData.get(ANNOTATION_HOOKY_PROPERTY))
				.intValue());
		annotation.setHookPoint(hookPoint);

		Point anchorPoint = new Point();
		anchorPoint.setX(((Long) annotationData.get(ANNOTATION_ANCHORX_PROPERTY))
				.intValue());
		anchorPoint.setY(((Long) annotationData.get(ANNOTATION_ANCHORY_PROPERTY))
				.intValue());
		annotation.setAnchorPoint(anchorPoint);

		annotation.setText((String) annotationData.get(ANNOTATION_TEXT_PROPERTY));
		annotation.setFontFromInfo((String) annotationData
				.get(ANNOTATION_FONT_INFO_PROPERTY));
		annotation.setImageId((String) annotationData
				.get(ANNOTATION_IMAGE_ID_PROPERTY));

		// Without an image manager, the image id is kept but no image is attached.
		if (imageManager != null) {
			annotation
					.setImage(imageManager.getImageForId(annotation.getImageId()));
		}

		annotation
				.setPointList(createPointList((String) annotationData
						.get(ANNOTATION_POINT_LIST_PROPERTY)));
	}

	/**
	 * Points (1,2) and (3,4) give "1,2,3,4", and an empty list gives an empty string.
	 */
	protected String createPointListString(List pointList) {
		StringBuffer buffer = new StringBuffer();

		Iterator it = pointList.iterator();

		while (it.hasNext()) {
			Point point = (Point) it.next();

			if (buffer.length() > 0) {
				buffer.append(",");
			}

			buffer.append(point.getX());
			buffer.append(",");
			buffer.append(point.getY());
		}

		return buffer.toString();
	}

	/**
	 * Tokens are read two at a time, so "1,2,3,4" gives (1,2) and (3,4), and an empty string gives
	 * an empty list. An odd token count makes the second nextToken throw NoSuchElementException,
	 * and a non-number makes parseInt throw NumberFormatException.
	 */
	protected List createPointList(String pointListString) {
		List pointList = new ArrayList();

		StringTokenizer tokenizer = new StringTokenizer(pointListString, ",");

		while (tokenizer.hasMoreTokens()) {
			int x = Integer.parseInt(tokenizer.nextToken());
			int y = Integer.parseInt(tokenizer.nextToken());
			pointList.add(new Point(x, y));
		}

		return pointList;
	}

	class AnnotationCanvasHandler extends AnnotationCanvasAdapter {

		public void annotationSynchronized(AnnotationCanvasEvent event) {
			processLocalAnnotation(event.getAnnotation());
		}

		public void annotationDeleted(AnnotationCanvasEvent event) {
			processLocalAnnotationDeleted(event.getAnnotation());
		}

	}

}
