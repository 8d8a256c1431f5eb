/*
 * Stand-in for the Android Image Cropper library
 * (com.theartofdev.edmodo.cropper.CropImageActivity), which no package registry serves here. No
 * crop frame is shown: the activity decodes the source image, keeps its centred square (the whole
 * image when the aspect ratio is not fixed), scales it to the requested size if one was given,
 * writes it in the cache folder and finishes with RESULT_OK and the file's Uri, or with
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception. The display options (guides, shape and
 * colour of the frame, flipping) concern the frame and stay unused in the intent.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bundle options = getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS);
        Intent data = new Intent();
        try {
            data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(recadrer(source, options)));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private File recadrer(Uri source, Bundle options) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Image illisible : " + source);
        }

        int largeur = image.getWidth();
        int hauteur = image.getHeight();
        if (options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO)) {
            int cote = Math.min(largeur, hauteur);
            image = Bitmap.createBitmap(image, (largeur - cote) / 2, (hauteur - cote) / 2, cote, cote);
        }

        int largeurDemandee = options.getInt(CropImage.OPTION_REQUESTED_WIDTH);
        int hauteurDemandee = options.getInt(CropImage.OPTION_REQUESTED_HEIGHT);
        if (largeurDemandee > 0 && hauteurDemandee > 0) {
            image = Bitmap.createScaledBitmap(image, largeurDemandee, hauteurDemandee, true);
        }

        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                options.getString(CropImage.OPTION_COMPRESS_FORMAT, Bitmap.CompressFormat.JPEG.name()));
        File sortie = File.createTempFile("cropped", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(sortie)) {
            image.compress(format, options.getInt(CropImage.OPTION_COMPRESS_QUALITY, 90), out);
        }
        return sortie;
    }
}
