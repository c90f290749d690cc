/*
 * Builds a stacked business card inside a parent composite with the given style.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface BizCardLayoutInstantiator {
    public AbstractStackedBizcard create(Composite parent, int style);
}
