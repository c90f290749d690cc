package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The surface a video stream is drawn on. It paints black where no picture is. The video engine
 * keeps drawing into it while the call view moves it between parents, so a plain dispose() only
 * hides it while its control shows video; forceDispose() releases it for good.
 */
public class CallParticipantVideoCanvas extends Canvas
{
	private ICallActionControl _control;

	public CallParticipantVideoCanvas(Composite parent, int style, ICallActionControl control) {
		super(parent, style | SWT.NO_BACKGROUND);
		_control = control;
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				e.gc.fillRectangle(getClientArea());
			}
		});
	}

	public ICallActionControl getControl() {
		return _control;
	}

	public void dispose() {
		if (_control != null && !isDisposed()) {
			setVisible(false);
			return;
		}
		super.dispose();
	}

	public void forceDispose() {
		_control = null;
		super.dispose();
	}
}
