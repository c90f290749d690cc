package com.ibm.rtc.meetings.core.annotations;

import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationFactory;
import com.ibm.rtc.meetings.core.annotations.appkit.ImageManager;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.UpdateAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps one AnnotationController per canvas id and routes shared-space updates to it by container
 * name.
 */
public class AnnotationsManager implements Annotations {

	public static final int DEFAULT_CANVAS_WIDTH = 1280;

	public static final int DEFAULT_CANVAS_HEIGHT = 1024;

	private RtcController rtcController = null;

	private Map annotationControllersById = new HashMap();

	private AnnotationFactory annotationFactory = null;

	private ImageManager imageManager = null;

	private String spaceName = null;

	/**
	 * No update handler is created here, so remote updates are never processed.
	 */
	public AnnotationsManager() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param spaceName
	 *            The name of the space.
	 * @param controller
	 *            The RtcController object.
	 */
	public AnnotationsManager(String spaceName, RtcController controller) {
		super();
		this.spaceName = spaceName;
		this.rtcController = controller;
		
		// The handler is not stored; its constructor calls refresh on the space.
		new UpdateHandler(spaceName, controller);
	}

	public void setImageManager(ImageManager imageManager) {
		this.imageManager = imageManager;
	}

	public AnnotationFactory getAnnotationFactory() {
		return this.annotationFactory;
	}

	public void setAnnotationFactory(AnnotationFactory factory) {
		annotationFactory = factory;
	}

	/**
	 * Create an annotation canvas object of the specified dimensions, and
	 * associate it with a specific id.
	 * 
	 * @param id
	 *            A String Id
	 * @param width
	 *            An int width
	 * @param height
	 *            An int height
	 * @return An AnnotationCanvas object
	 */
	public AnnotationCanvas createAnnotationCanvas(String id, int width,
			int height) {
		// An existing canvas for the id is returned unchanged and width and height are ignored.
		// The factory and image manager are captured at creation, so set them before the first
		// canvas is made.
		AnnotationController annotationController = getControllerForCanvasId(id);

		if (annotationController == null) {
			AnnotationCanvas canvas = new AnnotationCanvas(width, height);
			annotationController = new AnnotationController(spaceName, id,
					canvas, rtcController, this.annotationFactory,
					this.imageManager);

			annotationControllersById.put(id, annotationController);
		}

		return annotationController.getCanvas();
	}

	/**
	 * Creates an annotation canvas using the default dimensions
	 * (DEFAULT_CANVAS_WIDTH x DEFAULT_CANVAS_HEIGHT), and associate it with a
	 * specific id.
	 * 
	 * @param id
	 *            A String Id
	 * @return An AnnotationCanvas object
	 */
	public AnnotationCanvas createAnnotationCanvas(String id) {
		return createAnnotationCanvas(id, DEFAULT_CANVAS_WIDTH,
				DEFAULT_CANVAS_HEIGHT);
	}

	/**
	 * Get the annotation controller for a specific canvas id.
	 * 
	 * @param id
	 *            The canvas id
	 * @return AnnotationController object
	 */
	protected AnnotationController getControllerForCanvasId(String id) {
		return (AnnotationController) annotationControllersById.get(id);
	}

	/**
	 * Process the Update object.
	 * 
	 * @param update
	 *            The Update object.
	 */
	protected void processUpdate(Update update) {

		Iterator it = update.getContainerNameList().iterator();

		while (it.hasNext()) {
			String containerName = (String) it.next();

			if (containerName
					.startsWith(AnnotationController.ANNOTATION_CONTAINER_PREFIX)) {
				// Example: "com.ibm.rtc.annotations.page1" yields canvas id "page1".
				String canvasId = containerName
						.substring(AnnotationController.ANNOTATION_CONTAINER_PREFIX
								.length());

				// Ensures a canvas exists at the default size, so updates for canvases not yet
				// opened locally are still kept.
				createAnnotationCanvas(canvasId);
				AnnotationController annotationController = getControllerForCanvasId(canvasId);

				List mementoList = update
						.getOperationsForContainer(containerName);
				Iterator iterator = mementoList.iterator();

				while (iterator.hasNext()) {
					OperationMemento memento = (OperationMemento) iterator
							.next();

					// A change creates or updates an annotation and a remove deletes it. Any other
					// operation kind is skipped.
					if (memento.isChange()) {
						annotationController.updateAnnotation(memento
								.getValueAsJson(), memento.getKey());
					} else if (memento.isRemove()) {
						annotationController.deleteAnnotation(memento.getKey());
					}
				}

				// Redraws once per container, after all of its operations are applied.
				annotationController.updateCanvas();
			}
		}
	}

	/**
	 * A inner class that extended from UpdateAdapter to handle Update events.
	 */
	class UpdateHandler extends UpdateAdapter {

		public UpdateHandler(String groupName, RtcController controller) {
			super(groupName, controller);
			controller.refresh(groupName);
		}

		/**
		 * Overridden method to processUpdate event when receiving Update.
		 * 
		 * @param update
		 *            The Update object
		 */
		public void update(Update update) {
			processUpdate(update);
		}

	}

}
