/*
 * Replaces ContentResolver's static loadThumbnail for every resolver: it opens the media file
 * through the provider, decodes it whole, and scales it by one factor so the aspect ratio is kept.
 */
package fsf.cuh.app.example;

import android.content.ContentInterface;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;

/**
 * The phone's thumbnail maker for the example and the tests. Under Robolectric's default graphics
 * mode, ImageDecoder can't read a file descriptor, so ContentResolver.loadThumbnail decodes the
 * media store's file with BitmapFactory and shrinks it to fit the size asked for.
 */
@Implements(ContentResolver.class)
public class PhoneThumbnails extends ShadowContentResolver {

    @Implementation
    protected static Bitmap loadThumbnail(ContentInterface content, Uri uri, Size size, CancellationSignal signal, int allocator) throws IOException, RemoteException {
        // The try closes the descriptor once the bitmap is decoded; the cancellation signal is
        // only passed on to the open.
        try (AssetFileDescriptor file = content.openTypedAssetFile(uri, "image/*", null, signal)) {
            Bitmap full = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
            // The factor is capped at 1, so small images are never enlarged; for example, a 64x32
            // image asked for at 16x16 gives min(1, min(0.25, 0.5)) = 0.25.
            float scale = Math.min(1f, Math.min((float) size.getWidth() / full.getWidth(), (float) size.getHeight() / full.getHeight()));
            // With the factor 0.25 the 64x32 image becomes 16x8, each side rounded to the nearest
            // pixel.
            return Bitmap.createScaledBitmap(full, Math.round(full.getWidth() * scale), Math.round(full.getHeight() * scale), true);
        }
    }
}
