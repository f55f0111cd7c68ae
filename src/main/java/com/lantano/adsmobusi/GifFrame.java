package com.lantano.adsmobusi;

/**
 * Composition instructions of one GIF frame, filled in by GifDecoder
 */
class GifFrame
{
    // Position and size of the image inside the logical screen
    int x, y, width, height;
    boolean interlaced;
    boolean transparent;
    int transparentIndex;
    // Disposal method of the graphics control extension
    int disposal;
    // Delay before the next frame, in milliseconds
    int delay;
    // Position of the LZW data in the GIF buffer
    int dataPosition;
    // The frame's own color table, or null to use the global one
    int[] localColorTable;
}
