package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;

import java.util.Collection;
import java.util.Vector;

/**
 * Override of Vector to make it read only.
 * 
 * The list is read only, with the exception of internal use in the following
 * methods:
 * 
 * addInternal and removeInternal.
 * 
 */
public class ReadonlyList<E> extends Vector<E> {

	/**
	 * Pins the serialized form. The _allowOperation flag is serialized with the elements.
	 */
	private final static long serialVersionUID = 1L;
	
	/**
	 * Only true during removeInternal, and it is what lets remove(int) through.
	 */
	private boolean _allowOperation = false;

	/**
	 * Creates an empty readonly list.
	 */
	public ReadonlyList() {
	}

	/**
	 * Creates a readonly list containing elements from given collection.
	 * 
	 * @param collection
	 *            - to create a readonly list from.
	 */
	public ReadonlyList(Collection<? extends E> collection) {
		super(collection);
	}

	/**
	 * Creates a readonly list with given initial capacity.
	 * 
	 * @param initialCapacity
	 *            - initial capacity of the list.
	 */
	public ReadonlyList(int initialCapacity) {
		super(initialCapacity);
	}

	/*
	 * This method can only be called internally.
	 * 
	 * @see java.util.Vector#add(java.lang.Object)
	 */
	public boolean addInternal(E obj) {
		// Goes straight to Vector's add, bypassing the overridden add below that would fail.
		return super.add(obj);
	}

	/*
	 * This method can only be called internally.
	 * 
	 * @see java.util.Vector#remove(java.lang.Object)
	 */
	public boolean removeInternal(Object obj) {
		// Opens the window in which remove(int) is permitted for the duration of the superclass
		// removal.
		_allowOperation = true;
		boolean res = false;
		try {
			res = super.remove(obj);
			// The flag is cleared on both the normal and the exceptional path, so later direct
			// calls to remove(int) fail again.
			_allowOperation = false;
		} catch (RuntimeException ex) {
			_allowOperation = false;
			throw ex;
		}
		return res;
	}

	// Following methods of List are overridden and throw exception :-

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, E element) {
		fail();
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(E o) {
		// The return is never reached when fail() throws. It only satisfies the method signature.
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection<? extends E> c) {
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection<? extends E> c) {
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		fail();
	}

	/**
	 * Throws exception unless called during removeInternal.
	 * 
	 * @see java.util.List#remove(int)
	 */
	public E remove(int index) {
		// Permitted only while removeInternal has the flag set. Otherwise this fails like the
		// other mutators.
		if (_allowOperation) {
			return super.remove(index);
		} else {
			fail();
			return null;
		}
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection<?> c) {
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Vector#removeRange(int, int)
	 */
	protected void removeRange(int fromIndex, int toIndex) {
		fail();
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> c) {
		fail();
		return false;
	}

	/**
	 * Throws exception. This method unsupported on ReadonlyList.
	 * 
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public E set(int index, E element) {
		fail();
		return null;
	}

	/**
	 * All blocked mutators report the same readonly_list error through ExceptionThrower.
	 */
	private void fail() {
		ExceptionThrower
				.throwRuntimeException(new UnsupportedOperationException(
						Errors.readonly_list));
	}
}
