/*
 * Turns 8-bit grayscale frame buffers into ARGB bitmaps, and writes frames as raw bytes, PNG or
 * JPEG files under the external storage root, or crops them to a JPEG byte array. The
 * bitmap-building methods all convert pixels through extractPixels, which reads a rectangle row by
 * row from a buffer whose row stride is the full frame width. Errors are logged and come back as
 * null or false instead of being thrown.
 */
package com.honeywell.barcode;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.os.Environment;

import com.honeywell.misc.HSMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

final class BarcodeImages {

	public static Bitmap toBitmap(byte[] grayscale, int width, int height) {
		try 
		{
			// The region starts at 0,0 and spans the whole frame, so the crop width equals the
			// stride.
			int[] colors = extractPixels(grayscale, width, 0, 0, width, height);
			Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			bmp.setPixels(colors, 0, width, 0, 0, width, height);
			return bmp;
		}
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
		return null;
	}
	
	public static Boolean saveRawImage(String filePath, byte[] values) 
	{
		try 
		{
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			// An existing file is deleted and recreated before anything is written.
			if (file.exists())
				file.delete();
			file.createNewFile();
			try (OutputStream stream = new FileOutputStream(file))
			{
				stream.write(values);
				stream.flush();
			}
			return true;
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
		return false;
	}
	
	public static Boolean savePngImage(String filePath, byte[] grayscale,int width, int height) {
		try 
		{
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			// If toBitmap returns null, compress throws, and the catch below turns that into
			// false.
			Bitmap bmp = toBitmap(grayscale, width, height);
			try (OutputStream stream = new FileOutputStream(file))
			{
				bmp.compress(CompressFormat.PNG, 100, stream);
				stream.flush();
			}
			return true;
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
		return false;
	}
	
	public static Boolean saveJpegImage(String filePath, byte[] grayscale,int width, int height, int quality) {
		try 
		{
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			if (file.exists())
				file.delete();
			file.createNewFile();
			Bitmap bmp = toBitmap(grayscale, width, height);
			try (OutputStream stream = new FileOutputStream(file))
			{
				bmp.compress(CompressFormat.JPEG, quality, stream);
				stream.flush();
			}
			return true;
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
		return false;
	}
	
	public static byte[] cropToJpeg(byte[] grayscale,int width, int height, BarcodeBounds bounds) {
		try 
		{
			// Finds the axis-aligned box around the four corners, which need not form an upright
			// rectangle.
			int minX = bounds.getTopLeft().x;
			minX = Math.min(minX, bounds.getTopRight().x);
			minX = Math.min(minX, bounds.getBottomRight().x);
			minX = Math.min(minX, bounds.getBottomLeft().x);
			int maxX = bounds.getTopLeft().x;
			maxX = Math.max(maxX, bounds.getTopRight().x);
			maxX = Math.max(maxX, bounds.getBottomRight().x);
			maxX = Math.max(maxX, bounds.getBottomLeft().x);
			int minY = bounds.getTopLeft().y;
			minY = Math.min(minY, bounds.getTopRight().y);
			minY = Math.min(minY, bounds.getBottomRight().y);
			minY = Math.min(minY, bounds.getBottomLeft().y);
			int maxY = bounds.getTopLeft().y;
			maxY = Math.max(maxY, bounds.getTopRight().y);
			maxY = Math.max(maxY, bounds.getBottomRight().y);
			maxY = Math.max(maxY, bounds.getBottomLeft().y);
			// Clamps the box to the frame, e.g. corner x values -5, 40, 60 and 10 with width 50
			// give minX 0 and maxX 50, so cropWidth is 50.
			minX = Math.max(minX, 0);
			maxX = Math.min(maxX, width);
			minY = Math.max(minY, 0);
			maxY = Math.min(maxY, height);
			int cropWidth = maxX - minX;
			int cropHeight = maxY - minY;
			// extractPixels takes the Y offset before the X offset.
			int[] colors = extractPixels(grayscale, width, minY, minX, cropWidth, cropHeight);
			Bitmap bmp = Bitmap.createBitmap(cropWidth, cropHeight, Config.ARGB_8888);
			bmp.setPixels(colors, 0, cropWidth, 0, 0, cropWidth, cropHeight);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
			byte[] buffer = stream.toByteArray();
			// The JPEG bytes are already copied out, so the bitmap can be freed here.
			bmp.recycle();
			return buffer;
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}
		return null;
	}
	
	// Converts a region of 8-bit grayscale data into opaque ARGB pixels
	private static int[] extractPixels(byte[] grayscale, int originalWidth, int offsetY, int offsetX, int width, int height) {
		int[] colors = new int[width * height];
		// k is the buffer index of the region's top-left pixel, e.g. offsetY 2, offsetX 3 and
		// originalWidth 10 give 23.
		int k = offsetY * originalWidth + offsetX;
		for (int i = 0; i < height; i++)
		{
			int index = i * width;
			for (int j = 0; j < width; j++)
			{
				// Masking turns the signed byte into a gray level from 0 to 255.
				int grCh = grayscale[(k + j)] & 0xFF;
				// Multiplying by 0x010101 copies the gray level into red, green and blue, so 0x80
				// becomes 0x808080 and, with full alpha, 0xFF808080.
				colors[(index + j)] = (0xFF000000 | grCh * 65793);
			}
			// Steps a full source row, not the region width, to reach the next row.
			k += originalWidth;
		}
		return colors;
	}
}
