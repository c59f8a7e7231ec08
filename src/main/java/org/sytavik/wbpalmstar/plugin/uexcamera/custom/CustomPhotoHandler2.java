/*
 * Saves a captured bitmap as a timestamped JPEG, registers it with the gallery, and produces a
 * smaller copy by rescaling the bitmap in memory. customPhotoHandle writes the file, then
 * compressRealPhoto2 shrinks the bitmap pass by pass, saving each pass as a cp_ file in saveDir,
 * until one fits maxSize. Only the two latest passes stay alive, so the one closer to the limit
 * can be chosen. The caller's bitmap is recycled in customPhotoHandle's finally block, after
 * compression has finished with it.
 */
package org.sytavik.wbpalmstar.plugin.uexcamera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexcamera.utils.BitmapUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.CameraUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.FileUtil;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.ompress.CompressBitmapUtil2;
import org.sytavik.wbpalmstar.plugin.uexcamera.utils.ompress.CompressHelper;

public class CustomPhotoHandler2 {

	private static final String PHOTO_POSTFIX = ".JPEG";


	public static String[] customPhotoHandle(Context context,
			Bitmap takePhotoBitmap, String saveDir, int maxSize, int quality) {
		// Example: saveDir /sd/cam yields /sd/cam/<millis>.JPEG.
		String savePhotoPath = saveDir + File.separator + System.currentTimeMillis() + PHOTO_POSTFIX;
		boolean isActivityOrientationPortrait = true;

		Bitmap bitmap = null;
		try {
			if (isActivityOrientationPortrait){
				bitmap = takePhotoBitmap;
			}else {
				bitmap = CameraUtil.getInstance().setTakePicktrueOrientation(0, takePhotoBitmap);
			}
			Log.e("拍照图片", "调整方向完成");

			BitmapUtil.saveJPEG_After(bitmap, savePhotoPath, quality);
			Log.e("拍照图片", "第一次保存图片到SD卡");

			// The bitmap is still live here; compression scales it directly and reads the saved
			// file only for its length.
			String compressFilePath = compressRealPhoto2(context, bitmap, savePhotoPath, saveDir, maxSize);
			Log.e("拍照图片", "压缩图片完成 "+compressFilePath);

			String[] newRealPath = insertPhotoToSystemGallery(context, savePhotoPath);
			Log.e("拍照图片", "保存到相册完成");
			// Element 2 falls back to element 1 when no pass ran.
			return new String[]{newRealPath[0], newRealPath[1], compressFilePath != null ? compressFilePath : newRealPath[1]};
		}
		finally {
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
	 * Holds one compression step: its bitmap, saved path, file and byte length truncated to int.
	 */
	static class CompressBitmapInfo{
		Bitmap bitmap;
		String path;
		File file;
		int size;
	}

	/**
	 * Returns the chosen cp_ path, or null when the saved photo already fits. The caller's bitmap
	 * in first is only read, never recycled, and the saved photo is never deleted. maxSize must be
	 * positive, since pre.size / maxSize throws ArithmeticException on zero.
	 */
	private static String compressRealPhoto2(Context context, Bitmap bitmap, String srcPath, String saveDir, int maxSize) {
		FileUtil.checkFolderPath(saveDir);


		CompressBitmapInfo first = new CompressBitmapInfo();
		first.bitmap = bitmap;
		first.path = srcPath;
		first.file = new File(srcPath);
		first.size = (int) first.file.length();

		CompressBitmapInfo preCompressBitmapInfo = null;
		CompressBitmapInfo lastCompressBitmapInfo = null;

		boolean isFirst = true;
		while (true) {
			CompressBitmapInfo pre = (lastCompressBitmapInfo != null) ? lastCompressBitmapInfo : first;

			// 根据文件大小循环压缩bitmap
			if (pre.size > maxSize) {
				// pre.size / maxSize is integer division, so the ratio is truncated before the
				// square root; the next line rounds q to floor(2q+1)/2. Example: 4,000,000 bytes
				// against 1,000,000 gives 4, q=2, rounded to 2.5, so 4000x3000 becomes 1600x1200.
				double qualityTmp = Math.sqrt(pre.size / maxSize);
				//根据不同的层级适配最终的压缩尺寸
				qualityTmp = (int) ((qualityTmp + 0.5) / 0.5) * 0.5;

				int imgWidth = (int) (pre.bitmap.getWidth() / qualityTmp);
				int imgHeight = (int) (pre.bitmap.getHeight() / qualityTmp);
				Log.e("拍照图片", "开始转换 newW："+imgWidth+"  newH:"+imgHeight+" oldW："+pre.bitmap.getWidth()
						+"  oldH:"+pre.bitmap.getHeight()+" thisFileSize:"
						+pre.size+" "+pre.size /1024+"   d:"+qualityTmp);

				CompressBitmapInfo info = new CompressBitmapInfo();
				// Each pass scales the previous pass's bitmap, not the original, so factors
				// compound.
				Bitmap bitmapThis = compressBitmap(context, pre.bitmap, imgWidth, imgHeight);
				info.bitmap = bitmapThis;

				info.path = saveDir + File.separator + "cp_" + System.currentTimeMillis() + PHOTO_POSTFIX;
				CompressBitmapUtil2.saveBitmapFile(bitmapThis , info.path);
				info.file = new File(info.path);
				info.size = (int) info.file.length();

				Log.e("拍照图片", "压缩文件后大小："+info.file.length()+"  "+info.file.length()/1024+" w:"+bitmapThis.getWidth()+" h:"+bitmapThis.getHeight());

				// Only from the third pass on is preCompressBitmapInfo non-null here; it is the
				// pass from two steps back.
				if (!isFirst) {
					// 除去第一个之后，回收并删除更早一次的压缩结果，只保留最近两次
					if (preCompressBitmapInfo != null) {
						if (preCompressBitmapInfo.bitmap != null && !preCompressBitmapInfo.bitmap.isRecycled())
							preCompressBitmapInfo.bitmap.recycle();
						FileUtil.deleteSDCardFile(preCompressBitmapInfo.path);
					}
				}

				// Shifts the window: the older pass becomes pre and the new pass becomes last.
				preCompressBitmapInfo = lastCompressBitmapInfo;
				lastCompressBitmapInfo = info;
			} else {
				// 压缩结束，回收bitmap，删除多余文件，只保留最终压缩文件
				String ret = null;

				if (preCompressBitmapInfo == null) {
					// 只加入了第一个，不需要压缩
					if (lastCompressBitmapInfo == null) {
						// No pass ran; the caller then falls back to the gallery path.
						ret = null;
					} else { // 只加入了最后一个
						if (lastCompressBitmapInfo.bitmap != null && !lastCompressBitmapInfo.bitmap.isRecycled())
							lastCompressBitmapInfo.bitmap.recycle();
						ret = lastCompressBitmapInfo.path;
					}
				} else { // 有前两个路径，比较大小，删除离目标大小较远的一个
					CompressBitmapInfo finalC = null;
					// The strict < keeps the last pass on a tie. Example: maxSize 1,000,000,
					// earlier 1,100,000, last 700,000: the earlier file wins though it exceeds
					// maxSize.
					if (Math.abs(preCompressBitmapInfo.size - maxSize) < Math.abs(lastCompressBitmapInfo.size-maxSize)) {
						finalC = preCompressBitmapInfo;
						if (lastCompressBitmapInfo.bitmap != null && !lastCompressBitmapInfo.bitmap.isRecycled())
							lastCompressBitmapInfo.bitmap.recycle();
						FileUtil.deleteSDCardFile(lastCompressBitmapInfo.path);
					} else {
						finalC = lastCompressBitmapInfo;
						if (preCompressBitmapInfo.bitmap != null && !preCompressBitmapInfo.bitmap.isRecycled())
							preCompressBitmapInfo.bitmap.recycle();
						FileUtil.deleteSDCardFile(preCompressBitmapInfo.path);
					}

					// Only the path is returned, so the chosen pass's bitmap is recycled too.
					if (finalC.bitmap != null && !finalC.bitmap.isRecycled())
						finalC.bitmap.recycle();

					ret = finalC.path;
				}

				return ret;
			}

			// Reached only after a compression pass.
			isFirst = false;
		}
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

	/**
	 * Scales the bitmap to fit within width by height through CompressHelper and returns the
	 * result without writing a file.
	 */
	private static Bitmap compressBitmap(Context context,  Bitmap srcFile, float width, float height) {
		return new CompressHelper.Builder(context)
				.setMaxWidth(width)
				.setMaxHeight(height)
				.build().compressToBitmap(srcFile);
	}

	/**
	 * Returns insertImage2's array unchanged; if the file is missing it returns {null, path}, so
	 * index 1 still holds a usable path.
	 */
	private static String[] insertPhotoToSystemGallery(Context context, String path) {
		String[] backPath;
		try {
			File file = new File(path);
			backPath = BitmapUtil.insertImage2(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new String[]{null, path};
		}
		Log.e("拍照图片", "backPath:"+backPath[0]+" "+backPath[1]);
		return backPath;
	}

}
