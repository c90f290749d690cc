package com.ibm.rcp.swt.swidgets.table;

/**
 * <p>
 * Represent the position of an element in a collection.
 * In a table, the collection is the table items, the level
 * is the group level.
 * Equals and Comparable are implemented on the offset.
 * </p>
 *
 */
public class CollectionPosition implements Comparable {
	private int _level;
	private int _offset;

	
	
	/**
     * Based on the offset, consistent with equals.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only the offset, so positions that are equal under equals, whatever their level,
        // hash alike.
        return getOffset();
    }

    /**
	 * Offset is built with level = 0.
	 * 
	 * @param offset
	 */
	public CollectionPosition(int offset) {
		_level = 0;
		_offset = offset;
	}

	public CollectionPosition() {
		this(0, 0);
	}

	public CollectionPosition(int level, int offset) {
		_level = level;
		_offset = offset;
	}

	/**
	 * @return Returns the offset.
	 */
	public int getOffset() {
		return _offset;
	}

	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return _level;
	}

	/**
	 * @param offset
	 *            The offset to set.
	 */
	public void setOffset(int offset) {
		this._offset = offset;
	}

	/**
	 * @param level
	 *            The level to set.
	 */
	public void setLevel(int level) {
		this._level = level;
	}

	/**
	 * Override equals as we compare the offset.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The level is ignored, so (1,5) equals (0,5). Exact class match is required, so a
		// subclass instance never equals a CollectionPosition.
		if (obj instanceof CollectionPosition)
			if (this == obj)
				return true;

		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		CollectionPosition o = (CollectionPosition) obj;

		if (getOffset() != o.getOffset())
			return false;

		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Produces for example "...CollectionPosition[level=1:5]", with the level before the colon
		// and the offset after.
		StringBuffer sb = new StringBuffer("");
		sb.append(getClass().getName());
		sb.append("[level=");
		sb.append(getLevel());
		sb.append(":");
		sb.append(getOffset());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Use offset.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders by offset only, and the sign of the difference gives the order: 7 against 3 gives
		// 4. A non-CollectionPosition argument throws ClassCastException.
		if (this == o) {
			return 0;
		}

		if (o == null) {
			return getOffset();
		}

		CollectionPosition img = (CollectionPosition) o;
		return getOffset() - img.getOffset();
	}
}
