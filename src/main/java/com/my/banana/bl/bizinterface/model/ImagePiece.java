/*
 * Pairs a Bitmap with an int index; they start as null and 0.
 */
package com.my.banana.bl.bizinterface.model;

import android.graphics.Bitmap;

public class ImagePiece {
	public int index = 0;
	public Bitmap bitmap = null;
}
