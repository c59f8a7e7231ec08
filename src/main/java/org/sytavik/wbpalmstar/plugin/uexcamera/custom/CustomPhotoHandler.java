/*
 * Saves a captured bitmap as a JPEG, shrinks a copy of that file toward a byte limit, and
 * registers the full-size file with the system gallery. customPhotoHandle writes the JPEG and
 * recycles the bitmap. It then hands the file path and pixel size to compressRealPhoto2, which
 * runs compress on each previous pass's output until a pass fits maxSize. The kept compressed file
 * is moved into a compress subfolder, and insertPhotoToSystemGallery inserts the original file and
 * broadcasts a media scan.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexcamera.utils.BitmapUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.CameraUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.FileUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.ompress.CompressHelper;

public class CustomPhotoHandler {

	/**
	 * Returns {gallery path, compressed path}; the second falls back to the gallery path when no
	 * compression was needed. maxSize is in bytes, compared with File.length().
	 * The passed bitmap is recycled here, so callers must not use it afterwards.
	 */
	public static String[] customPhotoHandle(Context context,
			Bitmap takePhotoBitmap, final String savePhotoPath, int maxSize, int quality) {
		boolean isActivityOrientationPortrait = true;

		Bitmap bitmap = null;
		try {
			if (isActivityOrientationPortrait){
				bitmap = takePhotoBitmap;
			}else {
				bitmap = CameraUtil.getInstance().setTakePicktrueOrientation(0, takePhotoBitmap);
			}
			Log.e("拍照图片", "调整方向完成");

			// The JPEG must be on disk first, because compressRealPhoto2 measures and reads this
			// file rather than the bitmap.
			BitmapUtil.saveJPEG_After(bitmap, savePhotoPath, quality);
			Log.e("拍照图片", "第一次保存图片到SD卡");

			// Dimensions are read before the bitmaps are recycled below; compression then works
			// only from the file and these two numbers.
			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();

			// The isRecycled checks keep the finally block from recycling a bitmap a second time.
			if (takePhotoBitmap != null && !takePhotoBitmap.isRecycled())
				takePhotoBitmap.recycle();

			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();

			// Null means the saved file already fit maxSize and no pass ran, so descPath stays
			// null and both returned paths match.
			String compressFilePath = compressRealPhoto2(context, savePhotoPath, imgWidth, imgHeight, maxSize);
			Log.e("拍照图片", "压缩图片完成");
			String  descPath = null;
			if (compressFilePath != null) {
				File srcFile = new File(compressFilePath);
				// A compressed file dir/X is moved to dir/compress/cp_X.
				descPath =  srcFile.getParent() + File.separator + "compress" + File.separator + "cp_"+srcFile.getName();
				FileUtil.moveFile(compressFilePath, descPath);
			}

			String newRealPath = insertPhotoToSystemGallery(context, savePhotoPath);
			Log.e("拍照图片", "保存到相册完成");
			return new String[]{newRealPath, descPath != null ? descPath : newRealPath};
		}
		finally {
			// Runs on success and on exceptions, so a failed save or compression still releases
			// both bitmaps.
			if (takePhotoBitmap != null && !takePhotoBitmap.isRecycled())
				takePhotoBitmap.recycle();

			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	private static String compressRealPhoto1(Context context, String realPhotoPath, int imgWidth, int imgHeight, int maxSize) {
		File srcFile = new File(realPhotoPath);
		double thisSrcFileSize = srcFile.length();
		String dir = srcFile.getParentFile().getAbsolutePath();

		List<String> tmpFilePaths = new ArrayList<String>();

		while (thisSrcFileSize > maxSize) {
			double qualityTmp = Math.sqrt(thisSrcFileSize/maxSize);
			imgWidth = (int) (imgWidth / qualityTmp);
			imgHeight = (int) (imgHeight / qualityTmp);
			String descFileName = "tmp_" + System.currentTimeMillis();

			File compressFile = compress(context, descFileName, dir, srcFile, imgWidth, imgHeight);
			srcFile = compressFile;
			thisSrcFileSize = compressFile.length();
			tmpFilePaths.add(compressFile.getAbsolutePath());
		}

		String ret = null;
		int size = tmpFilePaths.size();
		for (int i = 0; i < size ; i++) {
			ret = tmpFilePaths.get(i);
			if (i != size -1) {
				FileUtil.deleteSDCardFile(ret);
			}
		}

		tmpFilePaths.clear();
		return ret;
	}

	/**
	 * Returns the path of the one kept pass, or null when the file already fits. Each pass reads
	 * the previous pass's output, so scale factors compound, and temp files land in the original's
	 * directory.
	 */
	private static String compressRealPhoto2(Context context, String realPhotoPath, int imgWidth, int imgHeight, int maxSize) {
		File srcFile = new File(realPhotoPath);
		double thisSrcFileSize = srcFile.length();
		String dir = srcFile.getParentFile().getAbsolutePath();

		List<String> tmpFilePaths = new ArrayList<String>();

		double preSize = thisSrcFileSize;
		while (thisSrcFileSize > maxSize) {
			// The square root spreads the byte ratio over both sides, since dividing each side by
			// q cuts the pixel count by q squared.
			double qualityTmp = Math.sqrt(thisSrcFileSize / maxSize);
			//根据不同的层级适配最终的压缩尺寸
			qualityTmp = (int)((qualityTmp + 0.5) / 0.5) * 0.5;

			// qualityTmp is now floor(2q+1)/2, always above q and at most q+0.5. Example:
			// 4,000,000 bytes against 1,000,000 gives q=2, rounded to 2.5, so 4000x3000 becomes
			// 1600x1200.
			imgWidth = (int) (imgWidth / qualityTmp);
			imgHeight = (int) (imgHeight / qualityTmp);
			Log.e("拍照图片", "开始转换 imgWidth："+imgWidth+"  imgHeight:"+imgHeight+" thisFileSize:"+thisSrcFileSize+" "+thisSrcFileSize/1024.0+"   d:"+qualityTmp);

			String descFileName = "tmp_" + System.currentTimeMillis();

			// After the loop, preSize holds the output size of the second-to-last pass.
			preSize = thisSrcFileSize;
			File compressFile = compress(context, descFileName, dir, srcFile, imgWidth, imgHeight);
			srcFile = compressFile;
			thisSrcFileSize = compressFile.length();
			tmpFilePaths.add(compressFile.getAbsolutePath());
		}

		Log.e("拍照图片", "压缩文件大小："+srcFile.length()+"  "+srcFile.length()/1024);

		// Keeps whichever of the last two passes lies closer to maxSize. On a tie the last pass
		// wins. With one pass the original is not a candidate, so that pass is kept.
		if (tmpFilePaths.size() > 1 && Math.abs(preSize - maxSize) < Math.abs(thisSrcFileSize-maxSize)) {
			// Example: maxSize 1,000,000, previous pass 1,100,000, last 700,000: 100,000 beats
			// 300,000, so the last file is deleted and a file above maxSize is returned.
			String waitRemove = tmpFilePaths.remove(tmpFilePaths.size() - 1);
			FileUtil.deleteSDCardFile(waitRemove);
		}

		String ret = null;
		int size = tmpFilePaths.size();
		// Every path but the final one is deleted, and ret ends as that path, or null for an empty
		// list.
		for (int i = 0; i < size ; i++) {
			ret = tmpFilePaths.get(i);
			if (i != size -1) {
				FileUtil.deleteSDCardFile(ret);
			}
		}

		tmpFilePaths.clear();
		return ret;
	}
	
	private static  File compress(Context context, String descName ,String saveDir, File srcFile, float width, float height) {
		return new CompressHelper.Builder(context)
				.setFileName(descName)
				.setDestinationDirectoryPath(saveDir)
				.setMaxWidth(width)
				.setMaxHeight(height)
				.setQuality(100)
				.build().compressToFile(srcFile);
	}

	private static Bitmap compressBitmap(Context context,  Bitmap srcFile, float width, float height) {
		return new CompressHelper.Builder(context)
				.setMaxWidth(width)
				.setMaxHeight(height)
				.build().compressToBitmap(srcFile);
	}


	/**
	 * Element 0 of insertImage2's result is parsed as a Uri for the scan broadcast and element 1
	 * is returned. If the file is missing, the input path is returned and no broadcast is sent.
	 */
	private static String insertPhotoToSystemGallery(Context context, String path) {
		String[] backPath;
		try {
			File file = new File(path);
			backPath = BitmapUtil.insertImage2(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return path;
		}
		Log.e("拍照图片", "backPath:"+backPath[0]+" "+backPath[1]);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(backPath[0])));
		return backPath[1];
	}

}
