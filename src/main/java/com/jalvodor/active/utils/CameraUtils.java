/*
 * Starts the camera or the gallery for a result under fixed request codes, and asks the media
 * scanner to index a file; selectPicFromCamera creates the target folder and file name, passes it
 * to the camera and returns it so the caller can read it when REQUEST_CAMERA comes back.
 */
package com.jalvodor.active.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvodor.active.config.AppConst;

import java.io.File;

/**
 * 拍照及选择本地相片。
 */
public class CameraUtils {

	/**
	 * 拍照请求码
	 */
	public static final int REQUEST_CAMERA = 4765;
	/**
	 * 本地相片请求码
	 */
	public static final int REQUEST_PICTURE = 4766;

	/**
	 * 启动相机拍照，照片保存到存储目录的 images 下。
	 * @return 照片文件
	 */
	public static File selectPicFromCamera(Activity activity) {
		String strPath = ComFunction.getStorageDirectory(activity, AppConst.Common.HOMEWORK_APP_NAME) + AppConst.Path.IMAGES;
		File folder = new File(strPath);
		folder.mkdirs();
		File file = new File(folder, "IMG_" + System.currentTimeMillis() + AppConst.FileNameConfig.EXT_NAME_IMAGE);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The file does not exist yet; the camera app writes it only if a picture is taken.
		return file;
	}

	/**
	 * 从相册选择相片。
	 */
	public static void selectPicFromSdCard(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICTURE);
	}

	/**
	 * 通知媒体库扫描新文件。
	 */
	public static void updateFile(Context context, File file) {
		// With null MIME types and callback, the scan runs in the background and nobody is
		// notified.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
