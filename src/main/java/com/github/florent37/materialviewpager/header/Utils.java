package com.github.florent37.materialviewpager.header;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies until read returns -1, in chunks of at most 2048 bytes; any exception ends the copy
     * silently and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=2048;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
}
