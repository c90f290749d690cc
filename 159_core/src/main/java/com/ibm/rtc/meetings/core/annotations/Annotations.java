/*
 * Contract for creating annotation canvases by id and size. It also sets the image manager and
 * annotation factory that AnnotationsManager passes to each new canvas's controller.
 */
package com.ibm.rtc.meetings.core.annotations;

import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationFactory;
import com.ibm.rtc.meetings.core.annotations.appkit.ImageManager;

public interface Annotations {

	public AnnotationCanvas createAnnotationCanvas(String id, int width,
			int height);

	public void setImageManager(ImageManager imageManager);

	public AnnotationFactory getAnnotationFactory();

	public void setAnnotationFactory(AnnotationFactory factory);

}
