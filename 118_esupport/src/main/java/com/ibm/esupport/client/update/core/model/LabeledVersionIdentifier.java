/*
 * Extends a version identifier with a display label and an IStatus describing the outcome for that
 * version. It can be built from another identifier plus a label, or from a feature, whose name
 * becomes the label.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.model.InstallAbortedException;

/**
 * Version identifier with a label and a status.
 *
 */
public class LabeledVersionIdentifier extends UMVersionIdentifier {
	private String label;
	private IStatus status;

	public String getLabel() {
		return this.label;
	}

	/**
	 * Without a status argument, the status starts as Status.OK_STATUS.
	 */
	public LabeledVersionIdentifier(
			final UMVersionIdentifier iVersionIdentifier, final String label) {
		super(iVersionIdentifier.getId(),
				iVersionIdentifier.getPluginVersionIdentifier());
		this.status = Status.OK_STATUS;
		this.label = label;
	}

	/**
	 * A null status here makes toString and installAborted throw.
	 */
	public LabeledVersionIdentifier(
			final UMVersionIdentifier iVersionIdentifier, final String label,
			final IStatus status) {
		super(iVersionIdentifier.getId(),
				iVersionIdentifier.getPluginVersionIdentifier());
		this.label = label;
		this.status = status;
	}

	public LabeledVersionIdentifier(final IISAFeature feature) {
		super(feature.getId(), feature.getVersionedIdentifier()
				.getPluginVersionIdentifier());
		this.label = feature.getName();
		this.status = Status.OK_STATUS;
	}

	public LabeledVersionIdentifier(final IISAFeature feature, final IStatus status) {
		super(feature.getId(), feature.getVersionedIdentifier()
				.getPluginVersionIdentifier());
		this.label = feature.getName();
		this.status = status;
	}

	/**
	 * Appends the status text directly after the identifier text, with no separator.
	 */
	public String toString() {
		return String.valueOf(super.toString()) + this.status.toString();
	}

	public IStatus getStatus() {
		return this.status;
	}

	public void setStatus(final IStatus status) {
		this.status = status;
	}

	/**
	 * True only when the status carries an exception that is an InstallAbortedException; a status
	 * without an exception counts as not aborted.
	 */
	public boolean installAborted() {
		if (this.status.getException() == null) {
			return false;
		}
		return this.status.getException() instanceof InstallAbortedException;
	}
}
