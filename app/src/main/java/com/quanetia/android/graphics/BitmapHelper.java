package com.quanetia.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.BitsHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 对图片操作的集合类
 *
 */
public final class BitmapHelper {
	/**
	 * These are bit flags that callers OR together into transform's options argument.
	 */
	public static final int OPTIONS_RECYCLE_INPUT = 2;
    private static final int OPTIONS_SCALE_UP = 1;
    
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest sample size that keeps the decoded pixel count within
        // maxNumOfPixels, and -1 means no cap. Example: 4000x3000 with a cap of 1,000,000 gives
        // ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : 
	        (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        
        // upperBound is the largest sample size that keeps the shorter sampled side at least
        // minSideLength. When minSideLength is -1 the ceiling is 128.
        int upperBound = (minSideLength == -1) ? 128 : 
        	(int) Math.min( Math.floor(w / minSideLength), 
        					Math.floor(h / minSideLength));
        
        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound; 
        }
        
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
    
    /**
	 * 计算获取采样尺寸
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return int
	 */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8 the size rounds up to a power of two, and beyond that to a multiple of 8.
        // Examples: 5 gives 8, 13 gives 16, and 17 gives 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    
    /**
	 * 位图转换成字节数组
	 * @param bitmap
	 * @param imageQualityQuality
	 * @return byte[]
	 */
    public static byte[] bitmapToByteArray(Bitmap bitmap, int imageQualityQuality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bArray = null;
        // The result is null when JPEG encoding fails.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, imageQualityQuality, baos)) {
            bArray = baos.toByteArray();
        }
        return bArray;
    }
    
    /**
	 * 位图转换成字节数组
	 * @param bitmap
	 * @return byte[]
	 */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        return bitmapToByteArray(bitmap, 100);
    }
    
    /**
	 * 将字节数组转化为位图
	 * @param data
	 * @return Bitmap
	 */
    public static Bitmap asBitmap(byte[] data) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }
    
    /**
	 * 从源字节数组转换成位图，并将其裁剪得到目标位图
	 * @param data
	 * @param width 目标位图宽度
	 * @param height 目标位图高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmap(byte[] data, int width, int height) {
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight, without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcSampleSize(options, width, height);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			return null;
		}
	}
	
	/**
	 * 将字节数组转换为位图
	 * @param data
	 * @param w 宽度
	 * @param h 高度
	 * @param config 位图配置
	 * @return Bitmap
	 */
	public static Bitmap asBitmap(byte[] data, int w, int h, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// data must hold at least the bitmap's byte count in config's pixel layout, or
		// copyPixelsFromBuffer throws.
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		return bitmap;
	}
	
	/**
	 * 从源文件转换成位图，并将其裁剪得到宽高严格相等的目标位图
	 * <ul>
	 * 原理：
	 * 1、substeps 1<:br>
	 * 将源文件中的图像数据转换到位图中，得到sampleSize。
	 * </li>
	 * <li>
	 * substeps 2<:br>
	 * 使用MSB()得到sampled_bitmap与原图像的采样尺寸的2次幂比例 -- nPOT_scale。
	 * </li>
	 * <li>
	 * substeps 3<:br>
	 * 比较nPOT_scale与sampleSize，若不等就进行像素插值，得到sampled_bitmap，<br>
	 * 若相等就直接用采样产生的sampled_bitmap。
	 * </li>
	 * </ul>
	 * @param data
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmapStrictSize(byte[] data, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (data != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = calcSampleSize(options, targetWidth, targetHeight);
			// BitmapFactory rounds inSampleSize down to a power of two anyway. The shift keeps the
			// sample a power of two, and the rescale below then reaches the exact target size.
			int sampleSize2pot = 1 << BitsHelper.MSB(sampleSize);
			options.inSampleSize = sampleSize2pot;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// 非2次幂采样或没有达到目标尺寸, 再对该位图进行缩放
			if (bitmap != null && (sampleSize2pot != sampleSize 
					|| (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight))) {
				// The sampled bitmap is recycled only after scaleBitmap has produced the resized
				// copy that is returned.
				Bitmap bmpScale = bitmap;
				bitmap = scaleBitmap(bmpScale, targetWidth, targetHeight);
				bmpScale.recycle();
			}
		}
		return bitmap;
	}
	
	/**
	 * 从指定路径获取位图
	 * @param pathName
	 * @return Bitmap
	 */
	public static Bitmap asBitmap(String pathName) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pathName)) {
			try {
				// An out-of-memory decode yields null instead of propagating.
				bitmap = BitmapFactory.decodeFile(pathName);
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}
	
	/**
	 * 从路径名字文件获取位图并将其裁剪得到目标位图
	 * @param pathName
	 * @param width
	 * @param height
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmap(String pathName, int width, int height) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pathName)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcSampleSize(options, width, height);
			bitmap = BitmapFactory.decodeFile(pathName, options);
		}
		return bitmap;
	}
	
	/**
	 * 从源文件转换成位图，并将其裁剪得到宽高严格相等的目标位图
	 * <ul>
	 * 原理：
	 * 1、substeps 1<:br>
	 * 将源文件中的图像数据转换到位图中，得到sampleSize。
	 * </li>
	 * <li>
	 * substeps 2<:br>
	 * 使用MSB()得到sampled_bitmap与原图像的采样尺寸的2次幂比例 -- nPOT_scale。
	 * </li>
	 * <li>
	 * substeps 3<:br>
	 * 比较nPOT_scale与sampleSize，若不等就进行像素插值，得到sampled_bitmap，<br>
	 * 若相等就直接用采样产生的sampled_bitmap。
	 * </li>
	 * </ul>
	 * @param pathName
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmapStrictSize(String pathName, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(pathName)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			int sampleSize = calcSampleSize(options, targetWidth, targetHeight);
			int sampleSize2pot = 1 << BitsHelper.MSB(sampleSize);
			options.inSampleSize = sampleSize2pot;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, options);
			// 非2次幂采样或没有达到目标尺寸, 再对该位图进行缩放
			if (bitmap != null && (sampleSize2pot != sampleSize 
					|| (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight))) {
				Bitmap bmpScale = bitmap;
				bitmap = scaleBitmap(bmpScale, targetWidth, targetHeight);
				bmpScale.recycle();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 从文件描述符获取位图
	 * @param fd
	 * @return Bitmap
	 */
	public static Bitmap asBitmap(FileDescriptor fd) {
		return fd != null && fd.valid() ? BitmapFactory.decodeFileDescriptor(fd) : null;
	}
	
	/**
	 * 从文件描述符读取获取位图并将其裁剪得到目标尺寸的目标位图
	 * @param fd
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmap(FileDescriptor fd, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (fd != null && fd.valid()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcSampleSize(options, targetWidth, targetHeight);
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		}
		return bitmap;
	}
	
	/**
	 * 从文件描述符获取位图并将其裁剪得到宽高严格相等的目标位图
	 * <ul>
	 * 原理：
	 * 1、substeps 1<:br>
	 * 将源文件中的图像数据转换到位图中，得到sampleSize。
	 * </li>
	 * <li>
	 * substeps 2<:br>
	 * 使用MSB()得到sampled_bitmap与原图像的采样尺寸的2次幂比例 -- nPOT_scale。
	 * </li>
	 * <li>
	 * substeps 3<:br>
	 * 比较nPOT_scale与sampleSize，若不等就进行像素插值，得到sampled_bitmap，<br>
	 * 若相等就直接用采样产生的sampled_bitmap。
	 * </li>
	 * </ul>
	 * @param fd
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmapStrictSize(FileDescriptor fd, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (fd != null && fd.valid()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			int sampleSize = calcSampleSize(options, targetWidth, targetHeight);
			int sampleSize2pot = 1 << BitsHelper.MSB(sampleSize);
			options.inSampleSize = sampleSize2pot;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
			// 非2次幂采样或没有达到目标尺寸, 再对该位图进行缩放
			if (bitmap != null && (sampleSize2pot != sampleSize 
					|| (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight))) {
				Bitmap bmpScale = bitmap;
				bitmap = scaleBitmap(bmpScale, targetWidth, targetHeight);
				bmpScale.recycle();
			}
		}
		return bitmap;
	}
	
	/**
	 * 从输入流获取位图
	 * @param is
	 * @return Bitmap
	 */
	public static Bitmap asBitmap(InputStream is) {
		return is != null ? BitmapFactory.decodeStream(is) : null;
	}
	
	/**
	 * 读取输入流的全部字节
	 * @param is
	 * @return byte[]
	 */
	private static byte[] readStream(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	/**
	 * 从InputStream 读取图片并将其进行界限裁剪处理、
	 * @param is
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmap(InputStream is, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Rect outPadding= new Rect();
			byte[] data = readStream(is);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calcSampleSize(options, targetWidth, targetHeight);
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);
		}
		return bitmap;
	}
	
	/**
	 * 从InputStream 读取图片并将其进行像素插值裁剪处理成宽高严格相等的目标位图
	 * @param is
	 * @param targetWidth 指定图片宽度
	 * @param targetHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap asBitmapStrictSize(InputStream is, int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Rect outPadding= new Rect();
			byte[] data = readStream(is);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);
			int sampleSize = calcSampleSize(options, targetWidth, targetHeight);
			int sampleSize2pot = 1 << BitsHelper.MSB(sampleSize);
			options.inSampleSize = sampleSize2pot;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), outPadding, options);
			// 非2次幂采样或没有达到目标尺寸, 再对该位图进行缩放
			if (bitmap != null && (sampleSize2pot != sampleSize 
					|| (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight))) {
				Bitmap bmpScale = bitmap;
				bitmap = scaleBitmap(bmpScale, targetWidth, targetHeight);
				bmpScale.recycle();
			}
		}
		return bitmap;
	}
	
	/**
	 * 将位图进行像素插值裁剪处理，得到宽和高等于指定宽度和长度的位图
	 * @param bmp
	 * @param dstWidth 指定图片宽度
	 * @param dstHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int dstWidth, int dstHeight) {
		Bitmap bmpResult = null;
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = (float) dstWidth / width;
			float scaleHeight = (float) dstHeight / height;
			matrix.postScale(scaleWidth, scaleHeight);  
			bmpResult = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}
		return bmpResult;
	}
	
	/**
	 * 按等比例缩放位图，使其宽高均不小于指定尺寸
	 * @param bmp
	 * @param dstWidth 指定图片宽度
	 * @param dstHeight 指定图片高度
	 * @return Bitmap 目标位图
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int dstWidth, int dstHeight) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The larger factor is chosen so both sides reach at least the target, keeping the aspect
		// ratio. Example: 400x300 to 200x200 gives 0.667, so the output is 267x200. bmp must not
		// be null.
		float scale = Math.max((float) dstWidth / width, (float) dstHeight / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * 将位图从其X轴、Y轴进行翻转
	 * @param bmp
	 * @param sx
	 * @param sy
	 * @return Bitmap
	 */
	public static Bitmap flipBitmap(Bitmap bmp, int sx, int sy) {
		Bitmap bmpResult = null;
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			// A value of -1 mirrors along that axis and 1 leaves it. createBitmap shifts the
			// mirrored result back to the origin.
			matrix.postScale(sx, sy);
			bmpResult = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}
		return bmpResult;
	}
	
	/**
	 * 将位图旋转指定角度
	 * @param bmp
	 * @param d 旋转度数
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int d) {
		Bitmap bmpResult = null;
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			// Angles that are not multiples of 90 give a larger bitmap sized to the rotated
			// bounding box.
			matrix.postRotate(d);
			bmpResult = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}
		return bmpResult;
	}
	
	/**
	 * 对位图进行指定宽高进行像素插值的缩放、并旋转指定角度
	 * @param bmp
	 * @param dstWidth 目标宽度
	 * @param dstHeight 目标高度
	 * @param d 旋转角度
	 * @return Bitmap
	 */
	public static Bitmap scaleRotateBitmap(Bitmap bmp, int dstWidth, int dstHeight, int d) {
		Bitmap bmpResult = null;
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = (float) dstWidth / width;
			float scaleHeight = (float) dstHeight / height;
			matrix.postScale(scaleWidth, scaleHeight);  
			// Scaling is applied before rotation, so dstWidth and dstHeight refer to the unrotated
			// axes. A 90 degree turn yields a dstHeight x dstWidth bitmap.
			matrix.postRotate(d);
			bmpResult = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		}
		return bmpResult;
	}
	
	/**
	 * 从原始位图进行提取数据得到目标位图
	 * @param src 源位图
	 * @param width 目标位图宽度
	 * @param height 目标位图高度
	 * @return Bitmap 目标位图（抽数结果结果）
	 */
	public static Bitmap extractBitmap(Bitmap src, int width, int height) {
		if (src != null) {
			float scale;
			if (src.getWidth() < src.getHeight()) {
				// The scale fits the shorter source side to the matching target side.
				scale = (float) width / src.getWidth();
			} else {
				scale = (float) height / src.getHeight();
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			return transform(matrix, src, width, height, OPTIONS_RECYCLE_INPUT
					| OPTIONS_SCALE_UP);
		} else {
			return null;
		}
	}
	
	/**
	 * 位图裁剪函数
	 * <p>
	 * 可以根据所提供的裁剪区域和缩放区域对位图进行裁剪处理
	 * 
	 * @param matrix
	 * @param source
	 * @param dstW
	 * @param dstH
	 * @param options
	 * @return Bitmap
	 */
	private static Bitmap transform(Matrix matrix, Bitmap source, int dstW, int dstH, int options) {
		boolean recycleInput = (options & OPTIONS_RECYCLE_INPUT) != 0;
		boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
		
		int dx = source.getWidth() - dstW;
		int dy = source.getHeight() - dstH;
		// Without scale-up, a source smaller than the target on either side is not enlarged. It is
		// centred unscaled on a new dstW x dstH ARGB_8888 bitmap, which starts transparent.
		if (!scaleUp && (dx < 0 || dy < 0)) {
			Bitmap result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(result);
			
			int left = Math.max(0, dx / 2);
			int top = Math.max(0, dy / 2);
			int right = left + Math.min(dstW, source.getWidth());
			int bottom = top + Math.min(dstH, source.getHeight());
			
			Rect from = new Rect(left, top, right, bottom);
			
			// Example: source 100x80 with target 200x200 gives from = (0,0,100,80) and to =
			// (50,60,150,140).
			left = (dstW - from.width()) / 2;
			top = (dstH - from.height()) / 2;
			right = dstW - left;
			bottom = dstH - top;
			Rect to = new Rect(left, top, right, bottom);
			
			canvas.drawBitmap(source, from, to, null);
			
			if (recycleInput) {
				source.recycle();
			}
			
			// release bitmap memory as soon as possible
			canvas.setBitmap(null);
			return result;
		} else {
			float inAspect = (float) source.getWidth() / source.getHeight();
			float outAspect = (float) dstW / dstH;
			float scale = inAspect > outAspect ? (float) dstH / source.getHeight()
					: (float) dstW / source.getWidth();
			// Scales from 0.9 to 1 are skipped. A scale of at most 1 means the source already
			// covers the target on the fitting side, so the crop below still has enough pixels.
			// Example: 210x210 to 200x200 gives scale 0.95, so there is no resample and the crop
			// starts 5 px in.
			boolean isSameSize = scale >= 0.9f && scale <= 1;
			if (isSameSize) {
				// scaling bitmap causes some loss in quality, so we should
				// avoid this when it isn't necessary
				matrix = null;
			} else {
				// setScale replaces whatever the incoming matrix held, so the scale extractBitmap
				// computed is discarded here. Example: 400x300 into 200x200 has inAspect 1.33 > 1,
				// so scale = 200/300 and the result is 267x200.
				matrix.setScale(scale, scale);
			}
			Bitmap result = source;
			if (null != matrix) {
				result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), matrix, true);
			}
			if (recycleInput) {
				// The source is recycled only when a separate scaled copy exists. In the unscaled
				// case result is the source, which the crop step handles.
				if (!isSameSize && result != source) {
					source.recycle();
				}
			}
			
			dx = Math.max(0, result.getWidth() - dstW);
			dy = Math.max(0, result.getHeight() - dstH);
			
			// Halving the overflow centres the crop. Example: a 267x200 result cropped to 200x200
			// starts at x = 33.
			Bitmap cropped = Bitmap.createBitmap(result, dx / 2, dy / 2, dstW, dstH);
			if (cropped != result) {
				// The pre-crop bitmap is freed when it is a scaled intermediate, or when it is the
				// source and recycling was requested.
				if (recycleInput || result != source) {
					result.recycle();
				}
			}
			
			return cropped;
		}
	}
	
	/**
	 * 计算获取采样尺寸
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return int
	 */
	public static int calcSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int sampleSize = 1;
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		
		// The parameters are used as target width (minSideLength) and target height
		// (maxNumOfPixels), which is how every caller passes them. Example: 4000x3000 with target
		// 800x600 takes the wide branch, giving floor(3000/600) = 5.
		if (imageHeight > maxNumOfPixels || imageWidth > minSideLength) {
			if (imageWidth > imageHeight) {
				sampleSize = (int) Math.floor((float) imageHeight / maxNumOfPixels);
			} else {
				// This can yield 0. For example, 500x3000 with target 800x600 gives
				// floor(500/800). BitmapFactory treats any inSampleSize below 1 as 1.
				sampleSize = (int) Math.floor((float) imageWidth / minSideLength);
			}
		}
		return sampleSize;
	}
	
	/**
	 * 
	 * <p>
	 * 拷贝一张位图
	 * 
	 * @param src
	 * @param dst
	 * @return Bitmap
	 */
	public static Bitmap copyBitmap(Bitmap src, Bitmap dst) {
		if (null == src) {
			// A null src is rejected up front. A null dst gets a new bitmap created from src.
			throw new NullPointerException("src bitmap should not be null.");
		}
		
		if (dst == null) {
			dst = Bitmap.createBitmap(src);
		} else {
			if (!src.equals(dst)) {
				Canvas cv = new Canvas(dst);
				cv.drawBitmap(src, 0, 0, null);
			}
		}
		
		return dst;
	}
	
	/**
	 * 
	 * <p>
	 * 保存位图到指定文件
	 * @param fileName
	 * @param bitmap
	 * @param format
	 * @param quality
	 * @return boolean
	 */
	public static boolean saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		BufferedOutputStream bos = null;
		boolean success = true;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			// success turns false only when an exception is thrown. The stream is closed in
			// finally on every path.
			bitmap.compress(format, quality, bos);
			bos.flush();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}
	
	/**
	 * 
	 * <p>
	 * 保存位图到指定文件
	 * @param fileName
	 * @param format 文件格式
	 * @param data 位图字节数据
	 * @return boolean
	 */
	public static boolean saveBitmap(String fileName, Bitmap.CompressFormat format, byte [] data) {
		Bitmap bmResult = asBitmap(data);
		if (bmResult == null) {
			return false;
		} else {
			BufferedOutputStream bos = null;
			boolean success = true;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(fileName));
				bmResult.compress(format, 100, bos);
				bos.flush();
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The decoded copy is recycled whether or not writing succeeded.
				bmResult.recycle();
			}
			return success;
		}
	}
	
	/**
	 * 
	 * <p>
	 * 保存为Jpeg位图格式
	 * @param fileName
	 * @param bitmap
	 * @param quality
	 * @return boolean
	 */
	public static boolean saveBitmapAsJpeg(String fileName, Bitmap bitmap, int quality) {
		return saveBitmap(fileName, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}
	
	/**
	 * 
	 * <p>
	 * 保存为Png位图格式
	 * @param fileName
	 * @param bitmap
	 * @param quality
	 * @return boolean
	 */
	public static boolean saveBitmapAsPng(String fileName, Bitmap bitmap, int quality) {
		return saveBitmap(fileName, bitmap, Bitmap.CompressFormat.PNG, quality);
	}
	
	/**
	 * 
	 * <p>
	 * 转换BGR图像数据为Bitmap.
	 * @param colors
	 * @param width
	 * @param height
	 * @return Bitmap
	 */
	public static Bitmap createBitmapForBGR(byte[] colors, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Bytes beyond the last full triple are ignored. setPixels needs at least width*height
		// entries and throws otherwise.
		int size = colors.length / 3;
		int[] pixels = new int[size];
		
		for (int i = 0; i < size; i++) {
			// Each triple is read in stored order as red, green, blue, so the first byte lands in
			// the red channel. Color.rgb always sets alpha to 0xff.
			pixels[i] = (Color.rgb(
					colors[i * 3] & 0xff, 
					colors[i * 3 + 1] & 0xff, 
					colors[i * 3 + 2] & 0xff
					));
		}
		
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		
		return bitmap;
	}
	
	/**
	 * 
	 * <p>
	 * 转换反向BGR图像数据为Bitmap.
	 * @param colors
	 * @param width
	 * @param height
	 * @return Bitmap
	 */
	public static Bitmap createBitmapForBGRInverse(byte[] colors, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The array is read from its last byte backwards. Pixels fill the top row from right to
		// left, then move down a row.
		int i = width - 1, j = 0;
		for (int count = colors.length - 1; count >= 2; count -= 3) {
			// The byte at count becomes the low (blue) byte and count-2 the high (red) byte. The
			// alpha byte is set to 0xff, so every pixel is opaque.
			int data = 0xff000000 | ((colors[count] & 0xff) + ((colors[count - 1] << 8) & 0xff00) + ((colors[count - 2] << 16) & 0xff0000));
			bitmap.setPixel(i--, j, data);
			if (i < 0) {
				j++;
				i = width - 1;
			}
		}
		return bitmap;
	}
	
	/**
	 * 从指定路径读取创建Bitmap对象
	 * <p>
	 * 
	 * @param filePath
	 * @param options
	 * @return Bitmap
	 */
	private static Bitmap createBitmapFromFile(String filePath,  BitmapFactory.Options options) {
		if (!TextUtils.isEmpty(filePath)) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filePath);
				// An IOException or OutOfMemoryError yields null, and the stream is closed on
				// every path.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				if (null != bitmap) {
					return bitmap;
				}
				
			} catch (IOException e) {
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			} finally {
				if(null != inputStream) {
					try { 
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * <p>
	 * 从指定路径读取创建Bitmap对象
	 * @param filePath
	 * @return Bitmap
	 */
	private static Bitmap createBitmapFromFile(String filePath) {
		return createBitmapFromFile(filePath, null);
	}
	
	/**
	 * bitmap转byte[]
	 *
	 * @param bitmap
	 * @param format
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, 100, baos);
		try {
			baos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 压缩位图为指定长度的字节数组
	 * @param bitmap
	 * @param sizeLimit size limit (byte).
	 * @return byte[]
	 */
	public static byte[] compressBitmapBySize(Bitmap bitmap, int sizeLimit) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			
			int quality = 100;
			// Quality steps through 100, 90, ... 0, which is at most eleven encodes. If even
			// quality 0 exceeds sizeLimit, that last output is still returned.
			while (baos.toByteArray().length > sizeLimit && quality > 0) {
				baos.reset();
				quality -= 10;
				if(quality < 0)
					quality =0;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			baos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * <p>
	 * 压缩指定文件图片为指定长度的字节数组
	 * @param path
	 * @param sizeLimit
	 * @return byte[]
	 */
	public static byte[] compressBitmapBySize(String path, int sizeLimit) {
		Bitmap bitmap = createBitmapFromFile(path);
		if(null == bitmap)
			return null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			
			int quality = 100;
			// This uses the same quality ladder as the Bitmap overload, and the result may still
			// exceed sizeLimit.
			while (baos.toByteArray().length > sizeLimit && quality > 0) {
				baos.reset();
				quality -= 10;
				if(quality < 0)
					quality =0;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			baos.flush();
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The decoded bitmap is recycled whether or not compression succeeded.
			bitmap.recycle();
		}
		return null;
	}
	
	/**
	 * 
	 * <p>
	 * 缩放图像到指定字节数组的长度
	 * @param path
	 * @param sizeLimit
	 * @return byte[]
	 */
	public static byte[] scaleBitmapBySize(String path, int sizeLimit) {
		// When FileUtils.available reports no more than sizeLimit, the file is only recompressed,
		// with no sampling.
		if (FileUtils.available(path) <= sizeLimit) {
			return compressBitmapBySize(path, sizeLimit);
		}
		
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inPurgeable = true;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			/* 不做宽度效验 */
			options.inSampleSize = computeSampleSize(options, -1, sizeLimit);
			// computeSampleSize above receives sizeLimit as its pixel cap, so a budget of
			// 1,000,000 bytes allows about a million pixels.
			options.inJustDecodeBounds = false;
			
			bitmap = createBitmapFromFile(path, options);
			if (bitmap != null) {
				// The sampled bitmap goes through the same JPEG quality ladder, so the result may
				// still exceed sizeLimit.
				return compressBitmapBySize(bitmap, sizeLimit);
			}
		} finally {
			if(bitmap != null) {
				bitmap.recycle();
			}
		}
		
		// This is reached when the sampled decode returned null.
		return compressBitmapBySize(path, sizeLimit);
	}
}
