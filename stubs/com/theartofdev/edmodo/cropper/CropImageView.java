/*
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImageView),
 * which no package registry serves here. Only the option values the app passes to
 * CropImage.activity(...): the guides and the shape of the crop frame.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        OVAL
    }

    private CropImageView() {
    }
}
