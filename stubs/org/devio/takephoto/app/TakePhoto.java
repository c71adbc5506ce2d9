// Stand-in for the TakePhoto library, which no registry serves: only what the app calls.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Picks an image from the gallery, crops it to the asked aspect and writes it as a JPEG within the compress size. */
public class TakePhoto {
    /** Differs from the request codes of the app's own file chooser. */
    public static final int PICK_REQUEST_CODE = 1003;
    private final TakePhotoActivity activity;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outPutUri;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_REQUEST_CODE);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        TResult result = new TResult(new TImage(outPutUri.getPath()));
        try {
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            Bitmap image = BitmapFactory.decodeStream(in);
            in.close();
            if (image == null) {
                throw new IOException("not an image: " + data.getData());
            }
            // Centred crop to the aspect of the crop options
            int width = Math.min(image.getWidth(), image.getHeight() * cropOptions.getAspectX() / cropOptions.getAspectY());
            int height = width * cropOptions.getAspectY() / cropOptions.getAspectX();
            image = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            // Lower the quality, then the size, until the JPEG fits
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int quality = 90; ; quality -= 10) {
                if (quality < 10) {
                    quality = 90;
                    image = Bitmap.createScaledBitmap(image, image.getWidth() / 2, image.getHeight() / 2, true);
                }
                out.reset();
                image.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= compressConfig.getMaxSize()) {
                    break;
                }
            }
            FileOutputStream file = new FileOutputStream(outPutUri.getPath());
            out.writeTo(file);
            file.close();
            activity.takeSuccess(result);
        } catch (Exception e) {
            activity.takeFail(result, e.toString());
        }
    }
}
