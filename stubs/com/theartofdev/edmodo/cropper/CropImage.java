/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImage),
 * which no package registry serves here. Picks an image (an ACTION_GET_CONTENT image/* chooser),
 * starts CropImageActivity on it with the options of an ActivityBuilder, reads its result
 * (ActivityResult, carried as intent extras) and cuts a bitmap to an oval.
 */
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    // Extras échangés avec CropImageActivity
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";
    // Clés des options
    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_CROP_SHAPE = "cropShape";
    static final String OPTION_ALLOW_FLIPPING = "allowFlipping";
    static final String OPTION_BORDER_LINE_COLOR = "borderLineColor";
    static final String OPTION_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String OPTION_COMPRESS_FORMAT = "outputCompressFormat";
    static final String OPTION_COMPRESS_QUALITY = "outputCompressQuality";
    static final String OPTION_REQUESTED_WIDTH = "requestedWidth";
    static final String OPTION_REQUESTED_HEIGHT = "requestedHeight";

    private CropImage() {
    }

    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only document and gallery pickers are offered here, while the library's own chooser also
        // lists camera apps.
        activity.startActivityForResult(Intent.createChooser(intent, "Choisir une image"),
                PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Returns the Uri as given and throws on null data, unlike the library, which falls back
        // to its camera capture Uri.
        return data.getData();
    }

    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        // Any content Uri without the permission counts as needing it, whereas the library asks
        // for it only when opening the Uri fails.
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Résultat de CropImageActivity, ou null si elle n'a rien renvoyé (annulation). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // Only the Uri and the error are carried, while the library's result also gives the
        // original Uri, crop rectangle and rotation.
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    /** Nouvelle image de même taille où seul l'ovale inscrit est gardé ; les coins sont transparents. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input bitmap is left usable here, whereas the library recycles it.
        return output;
    }

    /** Options du recadrage, passées à CropImageActivity dans son intent. */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putString(OPTION_CROP_SHAPE, cropShape.name());
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            options.putBoolean(OPTION_ALLOW_FLIPPING, allowFlipping);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            options.putInt(OPTION_BORDER_LINE_COLOR, color);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putString(OPTION_COMPRESS_FORMAT, format.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putInt(OPTION_COMPRESS_QUALITY, quality);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putInt(OPTION_REQUESTED_WIDTH, width);
            options.putInt(OPTION_REQUESTED_HEIGHT, height);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** Image recadrée (son Uri) ou erreur du recadrage. */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
