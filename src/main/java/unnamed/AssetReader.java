/*
 * Loads one named file from the app's assets fully into memory; the constructor fixes context and
 * file name, and readAsset copies the stream into a byte array.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件描述：读取assets文件的工具类
 */

public class AssetReader {
    private Context context;
    private String fileName;

    public AssetReader(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so assets of any length fit; an IOException
     * from open or read propagates to the caller.
     */
    public byte[] readAsset() throws IOException {
        InputStream is = context.getAssets().open(fileName);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        is.close();
        return outStream.toByteArray();
    }
}
