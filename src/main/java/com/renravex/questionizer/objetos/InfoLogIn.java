package com.renravex.questionizer.objetos;

import android.graphics.Bitmap;

/**
 * One page of the login and help carousel: a picture and its caption.
 */
public class InfoLogIn {
    private Bitmap bitmap;
    private String description;

    public InfoLogIn(Bitmap bitmap, String description) {
        this.bitmap = bitmap;
        this.description = description;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getDescription() {
        return description;
    }
}
