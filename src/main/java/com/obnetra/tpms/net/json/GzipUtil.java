/*
 * Gzip-compresses a string's bytes into a byte array.
 */
package com.obnetra.tpms.net.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * 使用gzip进行压缩
     */
    public static byte[] compress(String str){
        // Null and empty input both give a zero-length array, not a gzip stream with an empty
        // body.
        if(null == str){
            return new ByteArrayOutputStream().toByteArray();
        }
        if(str.length() == 0){
            return new ByteArrayOutputStream().toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            // getBytes uses the platform default charset.
            gzip.write(str.getBytes());
            // close writes the gzip trailer. On IOException, whatever bytes were written so far
            // are still returned.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

}
