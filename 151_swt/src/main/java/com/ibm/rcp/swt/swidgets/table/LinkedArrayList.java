package com.ibm.rcp.swt.swidgets.table;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 *
 * The LinkedArrayList class is used to store STableItems internally for the
 * static SWidgets Table and TableTree. The class implements sequential Lists (LinkedLists) of ArrayLists to
 * allow contiguous storage of STableItems yet provide removal/addition
 * without element shifting. The maxArraySize size used to avoid too many elements being put in any one
 * array.
 *
 *
 */

class LinkedArrayList extends AbstractSequentialList {
    /**
     * Each element is an ArrayList chunk of items. Chunks emptied through the iterator's remove()
     * are dropped from this list, and get(size - 1) and get(0) below rely on every chunk being
     * non-empty.
     */
    private LinkedList _list = new LinkedList();

    /**
     * Limit checked only when a new element lands at a chunk boundary. Inserting in the middle of
     * a chunk never splits it, so a chunk can grow past this size.
     */
    private int _maxArraySize;

    /**
     * Pairs an element with its flat index across all chunks.
     */
    public static class ObjectPosition {
        private Object _item = null;
        private int _index = 0;

        ObjectPosition(Object item, int index) {
            _item = item;
            _index = index;
        }

        public Object getObject() {
            return _item;
        }

        public int getIndex() {
            return _index;
        }
    }

    /**
     * Constructs an empty list. Equivalent to LinkedArrayList(50);
     */
    public LinkedArrayList() {
        this(50);
    }

    /**
     * Constructs an empty list with specific maxArraySize elements.
     * @param maxArraySize
     */
    public LinkedArrayList(int maxArraySize) {
        _maxArraySize = maxArraySize;
    }

    /**
     * Returns the backing list itself, so changes made through it change this list.
     */
    public LinkedList getLinkedList() {
        return _list;
    }

    public ListIterator linkedListIterator(int index) {
        return _list.listIterator(index);
    }

    public ListIterator listIterator(int index) {
        return listIterator(index,null);
    }

    public ListIterator listIterator(int index, Comparator comparator) {
        return new LinkedArrayListIterator(index,comparator);
    }

    public ListIterator listIterator(Object stableItem, Comparator comparator) {
        if (stableItem==null || ((STableItem)stableItem).isDisposed()) {
            return null;
        } else {
            return new LinkedArrayListIterator(stableItem,comparator);
        }
    }

    public ListIterator listIterator(Object item){
        return listIterator(0,null);
    }

    /**
     * Cost grows with the number of chunks, not with the number of elements.
     */
    public int size() {
        int size = 0;
        ArrayList currentArray = null;
        ListIterator listIterator = _list.listIterator(0);
        while (listIterator.hasNext()) {
            currentArray = (ArrayList)listIterator.next();
            size += currentArray.size();
        }
        return size;
    }

    /**
     * Helper method, MUST be called with the appropriate comparator.
     * Needed only for ease of use.
     *
     *
     *
     * @param totalIndex
     * @param item
     */
    public void add(int totalIndex, Object item, CPComparator comparator) {
        // The iterator starts at totalIndex, so the item is inserted before whatever element held
        // that flat index.
        ListIterator iterator = new LinkedArrayListIterator(totalIndex,comparator);
        iterator.add(item);
    }

    /**
     * Assumes the chunks are sorted by the comparator from first to last. The first chunk whose
     * last element is at or beyond currentPosition is the only one that can hold it.
     */
    public ObjectPosition get(CollectionPosition currentPosition, CPComparator comparator) {
        if(currentPosition == null || comparator == null) {
            return null;
        }
        ListIterator listIt = linkedListIterator(0);
        ArrayList array = null;
        int i;
        int currentIndex = 0;
        int size;
        while(listIt.hasNext()) {
            array = (ArrayList) listIt.next();
            size = array.size();
            // The chunk's maximum is at or past the target, so the target is here or nowhere.
            if(comparator.compare(array.get(size - 1), currentPosition) >= 0) {
                for(i = 0; i < array.size(); i++) {
                    Object tempItem = array.get(i);
                    if(comparator.compare(tempItem, currentPosition) == 0) {
                        return new ObjectPosition(tempItem, currentIndex);
                    }
                    else {
                        currentIndex++;
                    }
                }
                //break because theres no way the next elements will be contained
                //within this position
                break;
            }
            // The whole chunk lies before the target, so skip it by its size.
            currentIndex += size;
        }
        //if we pass the entire iteration we return the total size
        //because it is safe to insert objects here as we know the
        //currentPosition is the last index
        return new ObjectPosition(null, currentIndex);
    }

    /**
     * Returns the first element that compares at or after item, with its flat index. If there is
     * none, returns a null object with the count of elements scanned.
     */
    public ObjectPosition getFirstObjAfter(Object item, CPComparator comparator) {
        if(item == null || ((STableItem) item).isDisposed() || comparator == null) {
            return null;
        }
        ListIterator listIt = linkedListIterator(0);
        ArrayList array = null;
        int i;
        int currentIndex = 0;
        int size;
        while(listIt.hasNext()) {
            array = (ArrayList) listIt.next();
            size = array.size();
            // Stops at an empty chunk instead of calling get(-1).
            if(size <= 0) { //handle empty arrays here
                break;
            }
            if(comparator.compare(array.get(size - 1), item) >= 0) {
                for(i = 0; i < array.size(); i++) {
                    Object tempItem = array.get(i);
                    if(comparator.compare(tempItem, item) >= 0) {
                        return new ObjectPosition(tempItem, currentIndex);
                    }
                    else {
                        currentIndex++;
                    }
                }
                //break because theres no way the next elements will be contained
                //within this position
                break;
            }
            currentIndex += size;
        }
        //if we pass the entire iteration we return the total size
        //because it is safe to insert objects here as we know the
        //currentPosition is the last index
        return new ObjectPosition(null, currentIndex);
    }

    /**
     * Relies on compare() returning the signed distance in positions between two elements of one
     * chunk. The result is computed from that distance, not found by a search, so the element at
     * that index is not checked to be stableItem.
     */
    public int quickIndexOf(Object stableItem, CPComparator comparator) {
        if(stableItem == null || ((STableItem)stableItem).isDisposed() || comparator == null) {
            return -1;
        }

        ListIterator iterator = linkedListIterator(0);
        int currentIndex = 0;

        while(iterator.hasNext()) {
            ArrayList currentArray = (ArrayList)iterator.next();
            int size = currentArray.size();

            int maxValue = comparator.compare(currentArray.get(size - 1), stableItem);
            int minValue = comparator.compare(currentArray.get(0),        stableItem);

            //test whether the item may be in this array
            if(minValue <= 0 && maxValue >= 0) {
                // minValue is zero or negative here. For example, a chunk starting at flat index
                // 100 with compare(first, item) == -3 gives 103.
                return currentIndex - minValue;
            }

            //increment our global counter
            currentIndex += size;
        }
        return -1;
    }

    // Helper class
    private class LinkedArrayListIterator implements ListIterator {
        private ListIterator _listIterator;
        private ArrayList _currentArray;
        /**
         * Cursor within _currentArray, as the index of the element next() would return.
         */
        private int _arrayIndex;
        /**
         * Flat index of the first element of _currentArray.
         */
        private int _totalIndex;
        //for optimiztion purposes
        private int _lastIndex;
        /**
         * Position of _currentArray within _list. It tells whether _listIterator's cursor sits
         * just before or just after that chunk.
         */
        private int _currentLinkIndex;
        private Comparator _comparator;

        LinkedArrayListIterator() {
            this(0,null);
        }

        LinkedArrayListIterator(int index) {
            this(index,null);
        }
        //for add
        LinkedArrayListIterator(int index, Comparator comparator) {

            _comparator = comparator;
            _listIterator = _list.listIterator();
            _currentArray = null;
            _totalIndex = 0;
            _lastIndex = -1;

            // On an empty list, _currentArray stays null and add() creates the first chunk.
            while (_listIterator.hasNext()) {
                _currentArray = (ArrayList)_listIterator.next();
                if (index < _totalIndex + _currentArray.size()) {
                    // index falls within the current ArrayList
                    _arrayIndex =  index - _totalIndex;
                    // next() has just returned this chunk, so it sits at nextIndex()-1. Math.max
                    // keeps the value at 0 when the list is empty.
                    _currentLinkIndex = Math.max(0,_listIterator.nextIndex()-1);
                    return;
                }
                _totalIndex += _currentArray.size();
            }

            // index is greater than _totalIndex so set to end of
            // current ArrayList.
            int curSize = 0;
            if (_currentArray != null) {
                curSize = _currentArray.size();
            }
            // For an index past the end, this places the cursor relative to the start of the last
            // chunk. For example, chunk sizes 3 and 2 with index 5 give _arrayIndex 2, the end of
            // the last chunk.
            _totalIndex -= curSize;
            _arrayIndex = index - _totalIndex;
            _currentLinkIndex = Math.max(0,_listIterator.nextIndex()-1);

        }

        LinkedArrayListIterator(Object item, Comparator comparator) {

            // The comparator must be a CPComparator or this cast fails.
            CPComparator cpComparator = (CPComparator)comparator;
            _comparator = comparator;
            _listIterator = _list.listIterator();
            _currentArray = null;
            _totalIndex = 0;
            _lastIndex = -1;

            boolean containsItem = false;
            while (_listIterator.hasNext() && !containsItem) {
                _currentArray = (ArrayList)_listIterator.next();
                // contains() matches by equals() and scans each chunk linearly.
                containsItem = _currentArray.contains(item);
                if (!containsItem) {
                    _totalIndex += _currentArray.size();
                }
            }

            if (containsItem) {
                _arrayIndex =  _currentArray.indexOf(item);
                _currentLinkIndex = Math.max(0,_listIterator.nextIndex()-1);
                return;
            }

            /* A conclusive search could not be completed so attemp to find
             * if item falls in the range of any one of the contained ArrayLists.
             * Otherwise start searching from begininning
             * which on inserting will reset pointers properly from the begininning.
             */
            _listIterator = _list.listIterator();
            _currentArray = null;
            _totalIndex = 0;
            _lastIndex = -1;
            while (_listIterator.hasNext()) {
                _currentArray = (ArrayList)_listIterator.next();

                int maxIndex    = cpComparator.compare(_currentArray.get(_currentArray.size()-1),item);
                int minIndex    = cpComparator.compare(_currentArray.get(0),item);

                if (minIndex <= 0 && maxIndex >= 0) {
                    // minIndex is zero or negative, so its negation is the offset inside the
                    // chunk. This uses the same distance rule as quickIndexOf.
                    _arrayIndex = -minIndex;
                    _currentLinkIndex = Math.max(0,_listIterator.nextIndex()-1);
                    return;

                }
                _totalIndex += _currentArray.size();
            }
            // Neither search placed the cursor, so fall back to the start of the first chunk.
            _listIterator = _list.listIterator(); //reset
            if(_listIterator.hasNext()) {
                _currentArray = (ArrayList) _listIterator.next();
                _arrayIndex = 0;
                _currentLinkIndex = Math.max(0,_listIterator.nextIndex()-1);
            }
            return;
        }

        public boolean hasNext() {
            if (_currentArray == null) {
                return false;
            }
            if (_arrayIndex >= 0 &&_arrayIndex < _currentArray.size()) {
                return true;
            } else if (_listIterator.hasNext()) {
                // If the cursor is still in front of the current chunk (after previous()), step
                // over it so the peek sees the following chunk.
                if (_listIterator.hasNext() && _listIterator.nextIndex() == getCurrentLinkIndex()) {
                    // essential so that _listIterator update if necessary (array removed)
                    _listIterator.next();
                }
                if (_listIterator.hasNext()) {
                    ArrayList nextArray = (ArrayList)_listIterator.next();
                    // Undo the peek so that next() finds _listIterator where it was.
                    _listIterator.previous();
                    // With a comparator, iteration ends at a gap between chunks. Neighbouring
                    // chunks continue the sequence only when they are consecutive.
                    if (_comparator != null && !isConsecutive(_currentArray.get(_currentArray.size()-1),nextArray.get(0))) {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // at the end of the last array in the linked list
                return false;
            }
        }

        public Object next() {
            if (_currentArray == null) {
                throw new NoSuchElementException();
            }
            if (_arrayIndex >= 0 && _arrayIndex < _currentArray.size()) {
                _lastIndex = _arrayIndex;
                return _currentArray.get(_arrayIndex++);
            }
            if (_listIterator.hasNext() && _listIterator.nextIndex() == getCurrentLinkIndex()) {
                // essential so that _listIterator update if necessary (array removed)
                _listIterator.next();
            }
            ArrayList previousArray = _currentArray;
            _totalIndex += _currentArray.size();
            _currentArray = (ArrayList)_listIterator.next();
            _arrayIndex = 0;
            _lastIndex = _arrayIndex;
            setCurrentLinkIndex(_listIterator.nextIndex()-1);
            // This check runs after the cursor has moved into the new chunk, so a throw leaves it
            // there.
            if (_comparator != null && !isConsecutive(previousArray.get(previousArray.size()-1),_currentArray.get(_arrayIndex))) {
                throw new NoSuchElementException();
            }
            return _currentArray.get(_arrayIndex++);
        }

        public boolean hasPrevious() {
            if (_currentArray == null) {
                return false;
            }
            if (_arrayIndex > 0) {
                return true;
            } else if (_listIterator.hasPrevious()) {
                if (_listIterator.hasPrevious() && _listIterator.previousIndex() == getCurrentLinkIndex()) {
                    // essential so that _listIterator update if necessary (array removed)
                    _listIterator.previous();
                }
                if(_listIterator.hasPrevious()) {
                    ArrayList previousArray = (ArrayList)_listIterator.previous();
                    _listIterator.next();
                    if (_comparator != null && !isConsecutive(previousArray.get(previousArray.size()-1),_currentArray.get(0))) {
                        return false;
                    }
                    return true;
                } else {
                    // at the beginning of the first array in the linked list
                    return false;
                }
            } else {
                // at the beginning of the first array in the linked list
                return false;
            }
        }

        private int getCurrentLinkIndex() {
            return _currentLinkIndex;
        }

        private void setCurrentLinkIndex(int index) {
            _currentLinkIndex = index;
        }

        public Object previous() {
            if (_currentArray == null) {
                throw new NoSuchElementException();
            }
            if (_arrayIndex > 0) {
                _lastIndex = --_arrayIndex;
                return _currentArray.get(_arrayIndex);
            }
            if(_listIterator.hasPrevious() && _listIterator.previousIndex() == getCurrentLinkIndex()) {
                // essential so that _listIterator update if necessary (array removed)
                _listIterator.previous();
            }
            ArrayList nextArray = _currentArray;
            _currentArray = (ArrayList)_listIterator.previous();
            _totalIndex -= _currentArray.size();
            _arrayIndex = _currentArray.size() - 1;
            _lastIndex = _arrayIndex;
            // previous() has just returned this chunk, so its index is previousIndex()+1.
            setCurrentLinkIndex(_listIterator.previousIndex()+1);
            if (_comparator != null && !isConsecutive(_currentArray.get(_arrayIndex),nextArray.get(0))) {
                throw new NoSuchElementException();
            }
            return _currentArray.get(_arrayIndex);
        }

        public int nextIndex() {
            return _totalIndex + _arrayIndex;
        }

        public int previousIndex() {
            return _totalIndex + _arrayIndex - 1;
        }

        public void remove() {
            if (_lastIndex == -1 || _currentArray == null) {
                throw new IllegalStateException();
            }
            _currentArray.remove(_lastIndex);
            if (_currentArray.isEmpty()){
                // Drops the emptied chunk. _totalIndex needs no change when moving to the
                // following chunk, because that chunk now starts at the same flat index.
                _listIterator.remove();
                if (_listIterator.hasNext()) {
                    _currentArray = (ArrayList)_listIterator.next();
                    _arrayIndex = 0;
                } else if (_listIterator.hasPrevious()) {
                    _currentArray = (ArrayList)_listIterator.previous();
                    _arrayIndex = _currentArray.size();
                    _totalIndex -= _currentArray.size();
                    setCurrentLinkIndex(_listIterator.previousIndex()+1);
                } else {
                    _currentArray = null;
                }
            } else if (_arrayIndex > _lastIndex) {
                // Matches a preceding next(), whose cursor sits one past _lastIndex.
                _arrayIndex--;
            }
            // remove() and set() need a new next() or previous() before they can be called again.
            _lastIndex = -1;
        }

        public void set(Object obj)  {
            if (_lastIndex == -1 || _currentArray == null) {
                throw new IllegalStateException();
            }
            _currentArray.set(_lastIndex,obj);
        }

        public  void add(Object obj)  {
            boolean addNewArrayBefore = false;
            boolean addedNewArrayBefore = false;
            // True when the cursor is at either edge of the current chunk, the only places where a
            // new chunk may be started.
            boolean atArrayEnd = (_arrayIndex == 0 || (_currentArray != null && _arrayIndex == _currentArray.size()));

            // Without a comparator, a new chunk is needed only when there is none yet or the
            // boundary chunk is full.
            if (_currentArray == null || (_comparator == null && atArrayEnd && _currentArray.size() >= _maxArraySize)) {
                addNewArrayBefore = true;
                if (_currentArray != null && _arrayIndex == 0) {
                    // need to add the new array before _currentArray
                    if (_listIterator.nextIndex() > getCurrentLinkIndex()) {
                        _listIterator.previous();
                    }
                    addedNewArrayBefore = true;
                }
            } else if (_comparator != null && _comparator != null && atArrayEnd && _currentArray.size() > 0) {
                 // Compare obj with its neighbour in the chunk: the first element when at the
                 // start, the last when at the end.
                 int arrayIndex = (_arrayIndex == 0) ? _arrayIndex : _arrayIndex-1;
                if(!isConsecutive(obj,_currentArray.get(arrayIndex))){

                    addNewArrayBefore = true;
                    if (arrayIndex == 0) {
                        /*
                         * If not consecutive try adding to the end of the previous
                         * array. If it is succesful set _currentArray,
                         * _arrayIndex appropriately and fall through, if not create a new array.
                         */
                        _listIterator.previous();
                        // Moving _listIterator back puts the new chunk before _currentArray.
                        addedNewArrayBefore = true;
                        if (_listIterator.hasPrevious()) {
                            ArrayList prevArray = (ArrayList)_listIterator.previous();
                            _listIterator.next();
                            // Reuse the previous chunk when it has room and obj directly follows
                            // its last element.
                            if (prevArray.size() < _maxArraySize &&
                                isConsecutive(obj,prevArray.get(prevArray.size()-1))){
                                //do not create a new array, update _currentArray,_arrayIndex instead
                                addNewArrayBefore = false;
                                _currentArray = prevArray;
                                _arrayIndex = prevArray.size();
                            }
                        }
                    }
                } else if (atArrayEnd && _currentArray.size() >= _maxArraySize) {
                    if (arrayIndex == 0) {
                        // need to add the new array before _currentArray
                        _listIterator.previous();
                        addedNewArrayBefore = true;
                    }
                    addNewArrayBefore = true;
                }
            }
            if (addNewArrayBefore) {
                if (!addedNewArrayBefore && _currentArray != null && _lastIndex < _listIterator.nextIndex()) {
                    // The new chunk goes after _currentArray, so its flat start moves past that
                    // chunk's elements.
                    _totalIndex += _currentArray.size();
                }
                _currentArray = new ArrayList();
                // Inserted at _listIterator's cursor. That position is after _currentArray unless
                // previous() was called above.
                _listIterator.add(_currentArray);
                _arrayIndex = 0;
            }
            // The cursor moves past the new element, so repeated add() calls keep their order.
            _currentArray.add(_arrayIndex++,obj);
            _lastIndex = -1;
        }

        // helper method
        private boolean isConsecutive(Object obj1, Object obj2){
            // A comparator result of magnitude 1 marks adjacent elements. Without a comparator
            // every pair counts as consecutive.
            if(_comparator != null && Math.abs(_comparator.compare(obj1,obj2)) != 1){
                return false;
            } else {
                return true;
            }
        }
    }
}
