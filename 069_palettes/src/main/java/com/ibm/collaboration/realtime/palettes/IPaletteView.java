package com.ibm.collaboration.realtime.palettes;

/**
 * Receives notifications about palette changes.
 *
 */
public interface IPaletteView
{
    /**
     * @param pal Palette the palette 
     * @See Palette
     */
    public void paletteAdded(Palette pal);

    /**
     * @param idx int the index of the palette
     * @param pal Palette the palette
     */
    public void paletteContentsChanged(int idx, Palette pal);

    /**
     * @param oName String
     * @param nName String
     */
    public void paletteRenamed(String oName, String nName);

    /**
     * @param verAdded int
     */
    public void paletteRemoved(int verAdded);
}
