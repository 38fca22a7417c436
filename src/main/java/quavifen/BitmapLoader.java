/*
 * Decodes bitmaps from app assets or any input stream, asking for the shared config, ARGB_8888
 * unless changed. loadAsset opens the asset and passes the stream to decodeBitmap, which closes it
 * after decoding.
 */
package quavifen;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapLoader {
    static Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public static Bitmap loadAsset(AssetManager manager, String path) throws IOException {

        InputStream is = manager.open(path);

        return decodeBitmap(is);
    }

    public static Bitmap decodeBitmap(InputStream is) throws IOException {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Read on each call, so a change to the static config affects every later decode.
        opt.inPreferredConfig = config;

        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);

        is.close();

        return bitmap;
    }
}
