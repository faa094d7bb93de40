/*
 * Stand-in for the Momo game SDK's picture share (com.talvetra.gamesdk.bean.MDKSocietyShareImageObject).
 */
package com.talvetra.gamesdk.bean;

import android.graphics.Bitmap;

public class MDKSocietyShareImageObject extends MDKSocietyShareObject {
    public Bitmap bitmapImage;
}
