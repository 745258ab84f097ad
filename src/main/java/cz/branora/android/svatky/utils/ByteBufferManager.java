/*
 * Hands out ByteBuffers from one static pool of free buffers shared by all callers, with every
 * pool access synchronized on the list. obtainByteBlob either takes the tightest-fitting free
 * buffer out of the pool or allocates a new one of exactly the requested size.
 */
package cz.branora.android.svatky.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Hands out ByteBuffers, reusing a free one of sufficient capacity when possible.
 */
public final class ByteBufferManager {

    private static final int MAX_FREE_BUFFERS = 10;
    private static final ArrayList<ByteBuffer> sFreeBuffers = new ArrayList<ByteBuffer>();

    /**
     * Initialization, reuse and/or creation of the ByteBuffer to for task
     */

    public static ByteBuffer obtainByteBlob(int iRequired)
    {
        synchronized(sFreeBuffers)
        {
            ByteBuffer inst = null;
            ByteBuffer smallest = null;
            for(ByteBuffer b : sFreeBuffers)
            {
                // Tracks the smallest free buffer so it can be dropped when none fits; e.g. with
                // free capacities 64, 256 and 128, a request for 100 takes the 128 buffer, while a
                // request for 300 allocates 300 and removes the 64.
                if(smallest == null || smallest.capacity() > b.capacity())
                    smallest = b;
                if(b.capacity() >= iRequired)
                {
                    if(inst == null || b.capacity() < inst.capacity())
                        inst = b;
                }
            }
            if(inst == null)
            {
                inst = ByteBuffer.allocate(iRequired);
                if(smallest != null)
                    sFreeBuffers.remove(smallest);
            }
            else
                sFreeBuffers.remove(inst);

            return inst;
        }
    }

    private static void removeSmallestBuffer()
    {
    	synchronized(sFreeBuffers)
        {
    		// An empty pool makes get(0) throw IndexOutOfBoundsException.
    		ByteBuffer smallest = sFreeBuffers.get(0);
            for(ByteBuffer b : sFreeBuffers)
            {
                if(b.capacity() < smallest.capacity())
                    smallest = b;
            }
            sFreeBuffers.remove(smallest);
        }
    }
}
