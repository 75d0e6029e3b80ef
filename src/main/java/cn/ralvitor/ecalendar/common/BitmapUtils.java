/*
 * Decodes image files into bitmaps sized to stay within memory and writes them back out. Each
 * decode first reads only the bounds, picks a sample size, then decodes for real. compressImage
 * and saveNotebookPicture re-encode to disk, decodeSampledBitmap and decodeScaledBitmap return
 * bitmaps, and bitmapToJpegBytes encodes an existing bitmap to bytes. The decode paths catch
 * OutOfMemoryError and report failure as false or null instead of throwing.
 */
package cn.ralvitor.ecalendar.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

public class BitmapUtils {
	/**
	 * Holds compressImage's working bitmap across its two decodes; the other methods use local
	 * variables instead.
	 */
	private Bitmap bitmap;

	/**
	 * Decodes path downsampled toward ww by hh and writes it to outPath as JPEG at quality 75. The
	 * decoded bitmap is recycled after a successful write. Returns false on any failure, including
	 * OutOfMemoryError.
	 */
	public boolean compressImage(String outPath, String path, float ww, float hh) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Bounds-only pass: BitmapFactory fills outWidth and outHeight without allocating
			// pixels, so the scale is chosen before memory is spent.
			newOpts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			int be = 1;
			int widthRatio = Math.round(w / ww);
			int heightRatio = Math.round(h / hh);
			// Takes the larger rounded ratio so both sides fit; e.g. a 3000x4000 image toward
			// 720x1280 gives round(4.17)=4 and round(3.13)=3, so the sample is 4.
			be = widthRatio < heightRatio ? heightRatio : widthRatio;
			// A target larger than the image rounds to 0, which is raised to 1 (full size).
			if (be <= 0) {
				be = 1;
			}
			newOpts.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
			if (bitmap == null) {
				return false;
			} else {
				File pic_file = new File(outPath);
				File pic_foler = pic_file.getParentFile();
				// Creates missing parent folders so FileOutputStream can open the output path.
				if (!pic_foler.exists()) {
					pic_foler.mkdirs();
				}
				FileOutputStream out;
				try {
					out = new FileOutputStream(pic_file);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)) {
						out.flush();
						out.close();
					}
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					ThrowableExtension.printStackTrace(e);
					return false;
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
					return false;
				}
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		} catch (Error e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * Returns path decoded to fit within ww by hh, or null for an empty path, a failed decode or
	 * OutOfMemoryError. Unlike compressImage the ratios are truncated, not rounded: a 1000-pixel
	 * width toward 720 gives 1, so no downsampling.
	 */
	public Bitmap decodeSampledBitmap(String path, float ww, float hh){
		if (path == null || path.length() == 0){
			return null;
		}
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			//读入图片
			newOpts.inJustDecodeBounds = true; // 设置为true,获取到的bitmap就为空
			//返回为空
			BitmapFactory.decodeFile(path, newOpts);
			try {
				newOpts.inJustDecodeBounds = false;
				//下面计算图片缩放比例
				//宽度上的缩放比例
				int widthRatio = (int) (newOpts.outWidth / ww);
				// 高度上的缩放比例
				int heightRatio = (int) (newOpts.outHeight / hh);
				int be = widthRatio < heightRatio ? heightRatio : widthRatio; // 取缩放比例大的
				if (be <= 0) {     // 不能小于1
					be = 1;
				}
				newOpts.inSampleSize = be; //设置压缩比
				// 进行图片压缩后读入到内存中，这时候bitmap有值
				Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
				if(bitmap == null){
					return null;
				}
				return bitmap;
			} catch (OutOfMemoryError e) {

			}
			return null;
		}catch (Exception e){
			return null;
		}

	}

	/**
	 * Re-encodes filePath into the notebook picture folder, named by CalendarUtils.md5Hex of the
	 * path bytes, and returns the stored path or null. Without forceUpdate an existing non-empty
	 * file is reused without decoding; with it a timestamp suffix gives a new name on each call.
	 * rotate is applied in degrees before writing.
	 */
	public String saveNotebookPicture(String filePath, int rotate, boolean forceUpdate) {
		String newFileName;
		if (TextUtils.isEmpty(filePath))
			return null;
		String endStr = "";
		if (forceUpdate) {
			endStr = "_" + System.currentTimeMillis();
		}
		try {
			if (filePath.toLowerCase().endsWith(".png"))
				newFileName = CalendarUtils.md5Hex(filePath.getBytes()) + endStr + ".png";
			else
				newFileName = CalendarUtils.md5Hex(filePath.getBytes()) + endStr + ".jpg";
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Fallback name when hashing throws: the URL-decoded last path segment with any query
			// cut off, e.g. a/b%20c.jpg?x=1 becomes b c.jpg.
			String decodePath = filePath;
			if (decodePath.contains("?")) {
				decodePath = decodePath.substring(0, decodePath.indexOf("?"));
			}
			newFileName = URLDecoder.decode(decodePath);
			newFileName = newFileName.substring(newFileName.lastIndexOf("/") + 1);
		}
		File pic_file = new File(ThemeColors.notebookPicturePath + newFileName);
		File pic_foler = pic_file.getParentFile();
		if (!pic_foler.exists()) {
			pic_foler.mkdirs();
		}
		CalendarUtils.log("e", "jdoe", "MidData.notebookPicturePath + name:" + ThemeColors.notebookPicturePath + newFileName);
		// Only a non-empty existing file counts as already saved; an empty one is written over.
		if (pic_file.exists()) {
			if (!forceUpdate && pic_file.length() > 0) {
				return ThemeColors.notebookPicturePath + newFileName;
			}
		} else {
			try {
				pic_file.createNewFile();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
				if (pic_file.exists()) {
					pic_file.delete();
				}
			}
		}
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 按照filePath读取文件，但是不会创建文件，只是返回null
			newOpts.inJustDecodeBounds = true;
			// Requests two bytes per pixel instead of the four of ARGB_8888.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
			try {
				newOpts.inJustDecodeBounds = false;
				//下面计算图片缩放比例
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;
				float hh = 800;
				float ww = 1280;
				// Landscape images above 1280x800 on both sides swap the bounds; e.g. 4000x3000
				// gives ratios round(3000/800)=4 and round(4000/1280)=3, so the sample is 4.
				if (h < w) {
					if (h > 800 && w > 1280) {
						hh = 1280;
						ww = 800;
					}
				}

				newOpts.inSampleSize = calculateInSampleSize(newOpts, hh, ww);
				bitmap = BitmapFactory.decodeFile(filePath, newOpts);

				if (rotate != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(rotate);
					int orgWidth = bitmap.getWidth();
					int orgHeight = bitmap.getHeight();
					// The matrix yields a rotated copy; the source is recycled only when a
					// distinct bitmap came back.
					Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, orgWidth,
							orgHeight, matrix, true);
					if (bitmap != tmpBitmap) {
						bitmap.recycle();
						bitmap = tmpBitmap;
					}
				}
				FileOutputStream out;
				try {
					out = new FileOutputStream(pic_file);
					if (filePath.toLowerCase().endsWith(".png")) {
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
							out.flush();
							out.close();
						}
					} else {
						if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
							out.flush();
							out.close();
						}
					}
					//主动释放掉图片所用资源，
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					ThrowableExtension.printStackTrace(e);
					return null;
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
					if (pic_file.exists()) {
						pic_file.delete();
					}
					return null;
				}
			} catch (OutOfMemoryError e) {
				ThrowableExtension.printStackTrace(e);
				if (pic_file.exists()) {
					pic_file.delete();
				}
				return null;
			}

		} catch (Exception e) {
			// Any other exception, such as from a failed decode, removes the created file before
			// returning null.
			ThrowableExtension.printStackTrace(e);
			if (pic_file.exists()) {
				pic_file.delete();
			}
			return null;
		}
		return ThemeColors.notebookPicturePath + newFileName;
	}

	/**
	 * 计算inSampleSize，用于压缩图片
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Downsamples only when a side exceeds its bound; the larger rounded ratio wins, so
		// rounding can leave a side above its bound, e.g. 1900/1280 rounds to 1.
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 压缩并且crop图片为指定的比例
	 */
	public Bitmap decodeScaledBitmap(String bitmapPath, int height, int width, boolean crop) {
		Bitmap ret = null;
		if (!TextUtils.isEmpty(bitmapPath) && width > 0 && height > 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			try {
				opt.inJustDecodeBounds = true;
				Bitmap noBitmap = BitmapFactory.decodeFile(bitmapPath, opt);
				if (noBitmap != null) {
					noBitmap.recycle();
				}
				// Source-to-target ratios per side; crop samples by the smaller so the image still
				// covers the target, fit by the larger so it lies within. E.g. 4000x3000 toward
				// 400x400 with crop: H2W 7.5, W2H 10, sample 7.
				double H = opt.outHeight * 1.0;
				double H2W = H / height;

				double W = opt.outWidth * 1.0;
				double W2H = W / width;
				opt.inSampleSize = (int) (crop ? (H2W > W2H ? W2H : H2W)
						: (H2W < W2H ? W2H : H2W));
				if (opt.inSampleSize <= 1) {
					opt.inSampleSize = 1;
				}
				int outWidth;
				int outHeight;
				// Raises the sample until the pixel count divided by it falls to 2764800 or below.
				// The count is divided by the square of the sample, as both sides shrink by it.
				while (opt.outHeight * opt.outWidth / (opt.inSampleSize * opt.inSampleSize) > 2764800) {
					opt.inSampleSize += 1;
				}
				// Keeps the aspect ratio; in the example crop gives outHeight 400 and outWidth
				// 4000*400/3000=533.
				if (crop) {
					if (H2W > W2H) {
						outWidth = width;
						outHeight = (int) (H * outWidth / W);
					} else {
						outHeight = height;
						outWidth = (int) (W * outHeight / H);
					}
				} else {
					if (H2W < W2H) {
						outWidth = width;
						outHeight = (int) (H * outWidth / W);
					} else {
						outHeight = height;
						outWidth = (int) (W * outHeight / H);
					}
				}

				opt.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, opt);
				ret = bitmap;
				if (bitmap == null) {
					return null;
				} else {
					Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, outWidth,
							outHeight, true);
					if (bitmap2 != null && bitmap2 != bitmap) {
						ret = bitmap2;
					}
					if (crop) {
						// Centres the crop: offsetX (533-400)>>1=66 and offsetY 0 leave a 400x400
						// bitmap.
						int offsetX = (ret.getWidth() - width) >> 1;
						int offsetY = (ret.getHeight() - height) >> 1;
						bitmap2 = Bitmap.createBitmap(ret, offsetX, offsetY, width, height);//裁剪
						if (bitmap2 != null) {
							ret = bitmap2;
						}
					}
					return ret;
				}
			} catch (OutOfMemoryError e) {
				return null;
			}
		} else {
			return ret;
		}
	}

	/**
	 * Encodes at JPEG quality 100 and returns null for a null bitmap; with isAutoReturn the bitmap
	 * is recycled after encoding, so callers must not use it afterwards.
	 */
	public byte[] bitmapToJpegBytes(Bitmap bitmap, boolean isAutoReturn) {
		if (bitmap == null) return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		if (isAutoReturn) {
			bitmap.recycle();
		}

		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return bytes;
	}
}
