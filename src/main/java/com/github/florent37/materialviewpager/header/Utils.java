package com.github.florent37.materialviewpager.header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies until read returns -1, in chunks of at most 2048 bytes; a failed read or write is
     * thrown to the caller, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=2048;
        byte[] bytes=new byte[buffer_size];
        for(;;)
        {
            int count=is.read(bytes, 0, buffer_size);
            if(count==-1)
                break;
            os.write(bytes, 0, count);
        }
    }
}
