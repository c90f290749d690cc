/*
 * Feeds a JFace TreeViewer with PersonModel nodes and keeps it current. When the input changes, it
 * stops listening to every node of the old tree and listens to every node of the new one, walking
 * getChildren recursively. Add and remove delta events both refresh the changed node's parent in
 * the viewer.
 */
package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

import java.util.Iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class PersonContentProvider implements ITreeContentProvider, IDeltaListener {
   private static Object[] EMPTY_ARRAY = new Object[0];
   protected TreeViewer viewer;

   public void dispose() {
   }

   public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      // The viewer is stored first because the delta handlers refresh through it. Both inputs must
      // be PersonModel or the casts throw.
      this.viewer = (TreeViewer)v;
      if (oldInput != null) {
         this.removeListenerFrom((PersonModel)oldInput);
      }

      if (newInput != null) {
         this.addListenerTo((PersonModel)newInput);
      }

   }

   protected void removeListenerFrom(PersonModel person) {
      person.removeListener(this);
      Iterator i = person.getChildren().iterator();

      while(i.hasNext()) {
         this.removeListenerFrom((PersonModel)i.next());
      }

   }

   protected void addListenerTo(PersonModel person) {
      person.addListener(this);
      Iterator i = person.getChildren().iterator();

      while(i.hasNext()) {
         this.addListenerTo((PersonModel)i.next());
      }

   }

   public Object[] getChildren(Object parentElement) {
      // Any element that is not a PersonModel gets the shared empty array, so it shows as a leaf.
      return parentElement instanceof PersonModel ? ((PersonModel)parentElement).getChildren().toArray() : EMPTY_ARRAY;
   }

   public Object getParent(Object element) {
      return element instanceof PersonModel ? ((PersonModel)element).getParent() : null;
   }

   public boolean hasChildren(Object element) {
      return this.getChildren(element).length > 0;
   }

   public Object[] getElements(Object inputElement) {
      return this.getChildren(inputElement);
   }

   public void add(DeltaEvent event) {
      // Refreshing the parent re-reads the receiver's sibling list, and false leaves existing item
      // labels unchanged.
      PersonModel parent = ((PersonModel)event.receiver()).getParent();
      this.viewer.refresh(parent, false);
   }

   public void remove(DeltaEvent event) {
      // Removal needs the same parent refresh as an addition, so it reuses add.
      this.add(event);
   }
}
