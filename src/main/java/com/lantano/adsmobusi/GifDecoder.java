package com.lantano.adsmobusi;

import android.graphics.Bitmap;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Decodes a GIF file into a list of frames which are rendered one by one onto a reusable Bitmap.
 */
final class GifDecoder
{
    // GIF status
    private int status;
    // Size of the total frame
    private int frameWidth;
    private int frameHeight;

    // Each frame composition instructions and bitmap
    private GifFrame currentFrameInfo;
    /**
     * Holds GifFrame entries in file order; the list index is the frame index used by getNextFrame
     * and getDelay.
     */
    private ArrayList<GifFrame> frames;

    // A hint to indicate if we have a global color table
    private boolean hasGlobalTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int bgIndex;
    private int bgColor;
    private boolean hasLocalTable;
    private int localColorTableSize;
    /**
     * Points at either the global table or a frame's local table, not a copy, so writes to it
     * change that shared table.
     */
    private int[] activeColorTable;

    // The number of times the animation must be repeated. Allows decoding netscape extension
    private int loopCount = 1;

    // Buffers
    private int frameCount;
    /**
     * frameIndex is -1 after resetDecoder. getNextFrame returns null and getCurrentDelay returns 0
     * until advanceFrame moves it to 0, then it wraps: with 3 frames it goes 0, 1, 2, 0.
     */
    private int frameIndex;
    private Bitmap frameBitmap;
    private Bitmap restoreBitmap;
    private byte[] indexBuffer;
    private int[] pixelBuffer;
    private int[] mainPixels;
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    /**
     * A sub-block size is one byte, so at most 255 data bytes, which always fits.
     */
    private final byte[] block = new byte[256]; // current data block
    private int blockSize = 0; // block size

    // Raw GIF ByteBuffer
    private ByteBuffer buffer;

    /**
     * Gets the next frame in the animation
     * @return a bitmap with the next frame in the animation
     */
    Bitmap getNextFrame()
    {
        // Ignore any wrong call
        if ( frameCount <= 0 || frameIndex < 0 || frameBitmap == null ) return null;
        GifFrame currentFrame = frames.get( frameIndex );
        if ( currentFrame.localColorTable == null )
            activeColorTable = globalColorTable;
        else
        {
            activeColorTable = currentFrame.localColorTable;
            // This zeroes bgColor for every later frame too, until the next readFromBytes reads
            // the header again.
            if ( bgIndex == currentFrame.transparentIndex )
                bgColor = 0;
        }
        if ( activeColorTable == null )
        {
            // Status 1 marks a format, read or allocation failure.
            status = 1;
            return null;
        }
        int save = 0;
        if ( currentFrame.transparent )
        {
            // The entry is blanked only for this render and put back after it, because the table
            // is shared with other frames. transparentIndex is 0..255 and tables have 256 entries,
            // so the index is always in bounds.
            save = activeColorTable[currentFrame.transparentIndex];
            activeColorTable[currentFrame.transparentIndex] = 0; // set transparent color if specified
        }
        renderFrame( frameIndex );
        if ( currentFrame.transparent )
            activeColorTable[currentFrame.transparentIndex] = save; // reset the transparent pixel in the color table
        return frameBitmap;
    }

    /**
     * Gets the delay for a given frame index in milliseconds
     * @param frameIndex the index of the frame to get the delay
     * @return the delay in milliseconds
     */
    @SuppressWarnings("WeakerAccess")
    int getDelay( int frameIndex ) { return ((frameIndex < 0 || frameIndex >= frameCount) ? 0 : frames.get( frameIndex ).delay); }

    /**
     * Gets the delay for the current frame in milliseconds
     * @return the delay in milliseconds
     */
    @SuppressWarnings("WeakerAccess")
    int getCurrentDelay()
    {
        if ( frameCount <= 0 || frameIndex < 0 ) return 0;
        else return getDelay( frameIndex );
    }

    int getFrameCount() { return frameCount; }

    /**
     * Moves the next frame in the animation
     */
    void advanceFrame() { if ( frameCount > 0 ) frameIndex = (++frameIndex % frameCount); }

    /**
     * Reads GIF image from bytes So you can get the data from anywhere like file, url etc
     * @param data byte array of GIF image
     * @return read status code (0 = no errors)
     */
    int readFromBytes( byte[] data )
    {
        // Returns 0 on success, 1 on any format, read or allocation failure, and 2 for null data.
        resetDecoder();
        if ( data != null )
        {
            buffer = ByteBuffer.wrap( data );
            buffer.rewind();
            // GIF multi-byte fields are little-endian, so readShort reads the low byte first.
            buffer.order( ByteOrder.LITTLE_ENDIAN );
            readHeader();
            if ( !hasError() ) { readContents(); if ( frameCount < 0 ) status = 1; }
        }
        else status = 2;
        return status;
    }

    /**
     * Checks the read status for any error
     * @return true if the decoder has an error status
     */
    boolean hasError() { return status != 0; }

    /**
     * Resets frame state for reading next image.
     */
    void resetDecoder()
    {
        status = 0;
        frameCount = 0;
        frameIndex = -1;
        frames = new ArrayList<>();
        currentFrameInfo = null;
        globalColorTable = null;
    }

    /**
     * Read a single byte
     * @return the read byte
     */
    int readByte()
    {
        int curByte = 0;
        // Reading past the end yields 0 and sets status 1 instead of throwing, so callers must
        // check hasError(). readShort does the same.
        try { curByte = buffer.get() & 0xFF; } 
        catch ( Exception ex ) { status = 1; }
        return curByte;
    }

    /**
     * Reads next variable length block from input.
     */
    int readBlock()
    {
        // A size byte of 0 is the block terminator. The return value is the number of bytes copied
        // into block.
        blockSize = readByte();
        int n = 0;
        if ( blockSize > 0 )
            try
            {
                int count;
                while ( n < blockSize )
                {
                    count = blockSize - n;
                    // ByteBuffer.get(byte[], int, int) copies all count bytes or throws without
                    // copying. The loop body therefore runs once, and a short buffer returns 0
                    // with status 1.
                    buffer.get( block, n, count );
                    n += count;
                }
            }
            catch ( Exception ex ) { status = 1; }
        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     * @param ncolors int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha)
     */
    int[] readColorTable( int ncolors )
    {
        // Three bytes (R, G, B) per entry: 4 colors read 12 bytes.
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        try
        {
            buffer.get( c );
            // Always 256 entries, so any 8-bit index fits; entries past ncolors stay 0.
            tab = new int[256]; // max color table size
            int i = 0;
            int j = 0;
            while ( i < ncolors )
            {
                int r = c[j++] & 0xFF;
                int g = c[j++] & 0xFF;
                int b = c[j++] & 0xFF;
                // Packs an opaque ARGB value: r 0x12, g 0x34, b 0x56 gives 0xFF123456. Real colors
                // therefore never equal 0.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        catch ( BufferUnderflowException ex ) { status = 1; }
        // null when the data ended inside the table.
        return tab;
    }

    /**
     * Main file parser. Reads GIF content blocks.
     */
    void readContents()
    {
        // Read GIF file content blocks
        boolean done = false;
        // A graphics control extension creates the GifFrame that the next image descriptor fills
        // in and adds to frames; an image without one gets a new GifFrame of its own.
        while ( !(done || hasError()) ) switch ( readByte() )
        {
            // Image separator
            case 0x2C: readImageFrame(); break;
            // Extension
            case 0x21: switch ( readByte() )
            {
                // Graphics control extension
                case 0xf9: currentFrameInfo = new GifFrame(); readGraphicControl(); break;
                // application extension
                case 0xff:
                    readBlock();
                    String app = "";
                    // The first 11 bytes of the application block are the identifier.
                    for ( int i = 0; i < 11; i++ ) app += (char)block[i];
                    // Read the loop count of the Netscape extension, skip any other
                    if ( app.equalsIgnoreCase( "NETSCAPE2.0" ) ) readNetscapeExt(); else skipBlock();
                    break;
                // Don't care - just skip
                case 0xfe: skipBlock(); break;
                // uninteresting extension
                case 0x01:
                // 0x01 falls through to default and is skipped like any unknown extension.
                default: skipBlock();
            }
            // This break leaves the outer switch. Without it, control falls into the terminator
            // case and stops parsing.
            break;
            // terminator
            case 0x3b: done = true; break;
            // bad byte
            case 0x00: default: status = 1;
        }
    }

    /**
     * Reads Graphic Control Extension values
     */
    void readGraphicControl()
    {
        // The block size byte is read and ignored; the field layout below is fixed.
        readByte(); // block size
        int packed = readByte(); // packed fields
        // Bits 2-4 hold the disposal method: packed 0x09 gives (0x08 >> 2) = 2, with the
        // transparency bit set.
        currentFrameInfo.disposal = (packed & 0x1c) >> 2; // disposal
        // 0 (unspecified) is handled as 1, leaving the frame in place.
        if ( currentFrameInfo.disposal == 0 ) currentFrameInfo.disposal = 1;
        // The delay read next is in hundredths of a second, so 5 becomes 50 ms.
        currentFrameInfo.transparent = (packed & 1) != 0;
        // Delay in milliseconds
        currentFrameInfo.delay = readShort() * 10;
        // Transparent color index
        currentFrameInfo.transparentIndex = readByte();
        readByte(); // block terminator
    }

    /**
     * Reads GIF file header information.
     */
    void readHeader()
    {
        String id = "";
        // Only the "GIF" prefix of the six-byte signature is checked; the version part is not.
        for ( int i = 0; i < 6; i++ ) id += (char)readByte();
        if ( !id.startsWith( "GIF" ) ) { status = 1; return; }
        readLogicalScreen();
        // bgIndex is 0..255 and the table has 256 entries, so the lookup stays in bounds.
        if ( hasGlobalTable && !hasError() ) { globalColorTable = readColorTable( globalColorTableSize ); if ( globalColorTable != null ) bgColor = globalColorTable[bgIndex]; }
    }

    /**
     * Reads next frame image
     */
    void readImageFrame()
    {
        if ( currentFrameInfo == null ) currentFrameInfo = new GifFrame();
        // (sub)image position x
        currentFrameInfo.x = readShort();
        // (sub)image position y
        currentFrameInfo.y = readShort();
        // (sub)image width
        currentFrameInfo.width = readShort();
        // (sub)image height
        currentFrameInfo.height = readShort();
        // The image must lie inside the logical screen
        if ( currentFrameInfo.x + currentFrameInfo.width > frameWidth || currentFrameInfo.y + currentFrameInfo.height > frameHeight )
        {
            status = 1;
            return;
        }
        // packed fields
        int packed = readByte();
        // Bit 7 flags a local table, bit 6 interlacing, and bits 0-2 the size: 3 gives 2^(3+1) =
        // 16 entries.
        hasLocalTable = (packed & 0x80) != 0;
        // local color table size and interlace flag
        localColorTableSize = (int)Math.pow( 2, (packed & 0x07) + 1 );
        currentFrameInfo.interlaced = (packed & 0x40) != 0;
        if ( hasLocalTable ) currentFrameInfo.localColorTable = readColorTable( localColorTableSize );
        else currentFrameInfo.localColorTable = null;
        // Pixel data is not decoded here. Its start is stored so decodeLzw can seek back to it
        // when the frame is rendered.
        currentFrameInfo.dataPosition = buffer.position(); // pixel data
        // Reads the LZW code size byte and skips the data sub-blocks, leaving the buffer at the
        // next block.
        skipImageHeader();
        if ( hasError() ) return;
        // Only frames whose data was read without error are counted and kept.
        ++frameCount;
        frames.add( currentFrameInfo );
        currentFrameInfo = null;
    }

    /**
     * Skips the image data.
     */
    void skipImageHeader() { readByte(); skipBlock(); }

    /**
     * Reads Logical Screen Descriptor
     */
    void readLogicalScreen()
    {
        // Logical screen size
        frameWidth = readShort();
        frameHeight = readShort();
        // Packed fields
        int packed = readByte();
        //  0   : global color table flag
        hasGlobalTable = (packed & 0x80) != 0;
        // 1-3 : global color table size
        globalColorTableSize = 2 << (packed & 7);
        //  background color index
        bgIndex = readByte();
        // The aspect ratio byte is skipped. The global table holds 2 << n entries: n = 0 gives 2,
        // n = 7 gives 256.
        readByte(); // pixel aspect ratio
        // Sizes are checked before allocating. The long cast keeps 65535 × 65535 from overflowing
        // the test itself.
        if ( frameWidth <= 0 || frameHeight <= 0 || (long)frameWidth * frameHeight > Integer.MAX_VALUE )
        {
            status = 1;
            return;
        }

        // Always allocate a buffer of fixed dimension
        try
        {
            // Every working buffer has one entry per screen pixel: 100 × 50 gives 5000.
            indexBuffer = new byte[frameWidth * frameHeight];
            mainPixels = new int[frameWidth * frameHeight];
            pixelBuffer = new int[frameWidth * frameHeight];
            restoreBitmap = Bitmap.createBitmap( frameWidth, frameHeight, Bitmap.Config.RGB_565 );
            frameBitmap = Bitmap.createBitmap( frameWidth, frameHeight, Bitmap.Config.RGB_565 );
        }
        catch ( OutOfMemoryError ex )
        {
            // Something went wrong, try again
            try
            {
                // Retry at half the width and height: 100 × 50 gives 50 × 25 buffers and bitmaps.
                // Frames that don't fit the smaller screen are then refused by readImageFrame.
                frameWidth /= 2;
                frameHeight /= 2;
                int len = frameWidth * frameHeight;
                indexBuffer = new byte[len];
                mainPixels = new int[len];
                pixelBuffer = new int[len];
                restoreBitmap = Bitmap.createBitmap( frameWidth, frameHeight, Bitmap.Config.RGB_565 );
                frameBitmap = Bitmap.createBitmap( frameWidth, frameHeight, Bitmap.Config.RGB_565 );
            }
            catch ( OutOfMemoryError retryEx )
            {
                // With frameBitmap null, getNextFrame returns null for every call.
                indexBuffer = null;
                mainPixels = null;
                pixelBuffer = null;
                restoreBitmap = null;
                frameBitmap = null;
                status = 1;
            }
        }
    }

    /**
     * Reads Netscape extension to obtain the loop count
     */
    void readNetscapeExt()
    {
        do
        {
            readBlock();
            // Sub-block id 1 carries a 16-bit little-endian loop count: bytes 0x03 0x00 give 3.
            // The loop runs until the zero-length terminator.
            if ( block[0] == 1 )
            {
                // Loop count sub-block
                int b1 = block[1] & 0xff;
                int b2 = block[2] & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        }
        while ( (blockSize > 0) && !hasError() );
    }

    /**
     * Reads next 16-bit value, LSB first
     * @return short read value
     */
    int readShort()
    {
        try { return buffer.getShort() & 0xFFFF; }
        catch ( Exception ex ) { status = 1; return 0; }
    }

    /**
     * Read until a block isn't available to skip - block terminator
     */
    void skipBlock() { while ( (readBlock() > 0) && !hasError() ) ; }

    /**
     * Extracts one animation frame from source frameBitmap. Always decode GIF frame onto the frameBitmap buffer. Rather than
     * copy the image to constantly be instantiated it will be more easy to just redraw it over.
     * @param n int frame number to decode
     */
    void renderFrame( int n )
    {
        GifFrame frame = frames.get( n );
        GifFrame prevFrame = null;
        // Retrieve the previous frame
        int prevIndex = n - 1;
        // Disposal comes from the frame before n in list order. Frame 0 has none, so mainPixels
        // keeps whatever the last render left in it.
        if ( prevIndex >= 0 ) prevFrame = frames.get( prevIndex );
        if ( prevFrame != null && prevFrame.disposal > 0 )
        {
            // 1. DISPOSAL_MODE_LEAVE Preserve image in its current state. 2. DISPOSAL_MODE_BACKGROUND Restores background color. 3. DISPOSAL_MODE_PREVIOUS Restores the
            // previous image.
            if ( prevFrame.disposal == 1 ) // prevFrame to preserve the pixels from the last frame and not to destroy the image in the background
                if ( frameBitmap != null ) frameBitmap.getPixels( mainPixels, 0, frameWidth, 0, 0, frameWidth, frameHeight );
            // Fill in background color
            if ( prevFrame.disposal == 2 )
            {
                // Not transparent
                int c = 0;
                // When the current frame is transparent, the cleared area becomes 0 instead of the
                // background color.
                if ( !frame.transparent ) c = bgColor;
                // Fill the bounds
                for ( int row = 0; row < prevFrame.height; ++row )
                {
                    // Pixel offset
                    int pixel = (prevFrame.y + row) * frameWidth + prevFrame.x;
                    // This row of the previous frame's rectangle: x 2, y 1, width 3 on a 10-wide
                    // screen covers offsets 12 to 14.
                    int rowEnd = pixel + prevFrame.width;
                    // Fill in background color
                    while ( pixel < rowEnd ) mainPixels[pixel++] = c;
                }
            }
            // Restores the snapshot that the previous render saved into restoreBitmap before
            // drawing.
            if ( prevFrame.disposal == 3 && restoreBitmap != null ) restoreBitmap.getPixels( mainPixels, 0, frameWidth, 0, 0, frameWidth, frameHeight );
        }
        // Decode GIF pixel stream
        decodeLzw( frame, indexBuffer );
        // Set the appropriate mainPixels
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for ( int i = 0; i < frame.height; ++i )
        {
            // Deinterlace
            int line = i;
            // Interlaced rows arrive in four passes: every 8th from 0, every 8th from 4, every 4th
            // from 2, every 2nd from 1. For height 8 the order is 0, 4, 2, 6, 1, 3, 5, 7.
            if ( frame.interlaced )
            {
                // Compute the line
                if ( iline >= frame.height )
                {
                    pass++;
                    switch ( pass )
                    {
                        case 2: iline = 4; break;
                        case 3: iline = 2; inc = 4; break;
                        case 4: iline = 1; inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frame.y;
            // Rows below the logical screen are dropped.
            if ( line < frameHeight )
            {
                // Current offset
                int k = line * frameWidth;
                // Start of line in frameBitmap
                int dx = k + frame.x;
                // End of line in frameBitmap
                int dlim = dx + frame.width;
                // Past dest edge
                if ( k + frameWidth < dlim ) dlim = k + frameWidth;
                // Map the color and insert in destination
                int sx = i * frame.width;
                while ( dx < dlim )
                {
                    int index = indexBuffer[sx++] & 0xff;
                    // Get the color
                    int c = activeColorTable[index];
                    // A color of 0 (the transparent entry or an unused slot) leaves the pixel
                    // underneath unchanged.
                    if ( c != 0 ) mainPixels[dx] = c;
                    ++dx;
                }
            }
        }
        // Render the pixels
        frameBitmap.getPixels( pixelBuffer, 0, frameWidth, 0, 0, frameWidth, frameHeight );
        // The bitmap as it was before this frame is saved first; a following disposal 3 frame
        // restores it.
        restoreBitmap.setPixels( pixelBuffer, 0, frameWidth, 0, 0, frameWidth, frameHeight );
        frameBitmap.setPixels( mainPixels, 0, frameWidth, 0, 0, frameWidth, frameHeight );
    }

    /**
     * Decodes LZW image data
     * @param frame GifFrame describing the position of the image data
     * @param pixels byte array to contain the color indexes of the pixels
     */
    void decodeLzw( GifFrame frame, byte[] pixels )
    {
        // Set the buffer position
        if ( frame != null ) buffer.position( frame.dataPosition );
        // Initialize GIF data stream decoder
        int npix = (frame == null) ? frameWidth * frameHeight : frame.width * frame.height;
        // Allocate new pixel array
        if ( pixels == null || pixels.length < npix ) pixels = new byte[npix];
        // The LZW tables are allocated once and reused for every frame; 4096 is the number of
        // 12-bit codes.
        if ( prefix == null ) prefix = new short[4096];
        if ( suffix == null ) suffix = new byte[4096];
        if ( pixelStack == null ) pixelStack = new byte[4096 + 1];
        // Prepare for the initialization
        int dataSize = readByte();
        // A code size of 11 already starts at 12-bit codes, the largest allowed.
        if ( dataSize > 11 )
        {
            // Code sizes above 12 bits are not valid
            status = 1;
            // The frame is drawn entirely from color index 0.
            for ( int p = 0; p < npix; p++ ) pixels[p] = 0;
            return;
        }
        // With dataSize 8: clear is 256, end-of-information 257, the first free code 258, codes
        // start at 9 bits with mask 0x1FF.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Root codes stand for themselves.
        for ( int code = 0; code < clear; code++ )
        {
            prefix[code] = 0;
            suffix[code] = (byte)code;
        }
        // Current code
        int bits = 0;
        int count;
        // Packed bits and the count of available bits
        int datum = count = 0;
        int first, top;
        int c = first = top = 0;
        int bi = 0;
        int i = 0;
        // Decode GIF pixel stream
        while ( i < npix )
        {
            if ( top == 0 )
            {
                // Codes are packed LSB first, so each new byte goes above the bits already held in
                // datum.
                if ( count < codeSize )
                {
                    // Get the next block
                    if ( bi == 0 ) { bi = readBlock(); if ( bi <= 0 ) break; c = 0; }
                    // Read bytes as integers
                    datum += (block[c] & 0xff) << count;
                    count += 8;
                    ++c;
                    --bi;
                    continue;
                }
                else
                {
                    // Get the next code for the table
                    bits = datum & codeMask;
                    // Remove next bits
                    datum >>= codeSize;
                    // A code above available or end-of-information stops decoding; the remaining
                    // pixels are then zeroed.
                    count -= codeSize;
                    // Stop on invalid code or end of information
                    if ( bits > available || bits == endOfInformation ) break;
                    // Quick clear
                    if ( bits == clear )
                    {
                        // Reset the decoder
                        codeSize = dataSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    // The first code after a clear is emitted as-is and starts the chain.
                    if ( oldCode == -1 ) { pixelStack[top++] = suffix[bits]; oldCode = bits; first = bits; continue; }
                    int code = bits;
                    // A code equal to available is not yet in the table. Its string is oldCode's
                    // string followed by that string's first pixel.
                    if ( bits == available ) { pixelStack[top++] = (byte)first; bits = oldCode; }
                    // Walks the prefix chain, pushing suffixes in reverse; popping the stack
                    // restores the order.
                    while ( bits > clear ) { pixelStack[top++] = suffix[bits]; bits = prefix[bits]; }
                    // First pixel of the decoded string
                    first = suffix[bits] & 0xff;
                    pixelStack[top++] = (byte)first;
                    // Add new codes to the dictionary as long as they don't exceed 4K entries. A
                    // full dictionary keeps decoding with the codes it has until a clear code.
                    if ( available < 4096 )
                    {
                        prefix[available] = (short)oldCode;
                        suffix[available] = (byte)first;
                        ++available;
                        // When available reaches the next power of two, codes grow one bit: at 512
                        // the mask goes 511 + 512 = 1023 (10 bits). Growth stops at 12 bits.
                        if ( ((available & codeMask) == 0) && (available < 4096) ) { codeSize++; codeMask += available; }
                    }
                    oldCode = code;
                }
            }
            // Pop a pixel off the pixel stack which is getting data from the decoded stream
            pixels[i++] = pixelStack[--top];
        }
        // Clear the pixels that could not be decoded
        for ( ; i < npix; i++ ) pixels[i] = 0;
    }

    /**
     * Returns the frame width in pixels.
     * @return int frame width.
     */
    int getWidth() { return frameWidth; }

    /**
     * Returns the frame height in pixels.
     * @return int frame height.
     */
    int getHeight() { return frameHeight; }
}
