/*
 * Helpers that keep the app's files in an iwifi directory under a storage root. The root is
 * external storage when it is mounted, otherwise the app's internal files directory. Most paths
 * are built as getStoragePath plus "iwifi" plus a name. Cached downloads are named by
 * getMd5Filename(url), so the URL-based save, lookup, read and delete methods all resolve the same
 * file for one URL. Writers call createDirectory first, then copy an InputStream in small chunks,
 * either replacing the file or appending to it. Errors are mostly caught and printed, or turned
 * into a boolean or an empty result, rather than thrown.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class FileUtil {

	/** 判断一个文件文件大小 不存在为0 */
	public static long getFileSizes(File f) {

		// The size comes from available() on a freshly opened stream. A missing file, or an error
		// opening or reading it, leaves the result at 0, the same as for an empty file.
		long size = 0;
		if (f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				size = fis.available();
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;

	}

	/** 获取SD卡的剩余空间 */
	@SuppressWarnings("deprecation")
	public long getSDCardAvailableSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Both counts are held as long before multiplying. For example, 4096-byte blocks times
		// 1,000,000 free blocks gives 4,096,000,000 bytes without the int overflow that
		// multiplying the two int results directly would cause.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// 返回SD卡空闲大小
		return availableBlocks * blockSize;
	}

	/** 判断SD卡是否存在 */
	public static boolean isSDCardExisted() {
		// Only the MEDIA_MOUNTED state counts. A card that is mounted read-only, shared or removed
		// reports another state, so callers fall back to internal storage.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/** 在SD临时目录建立目录 在程序的缓存目录建立目录 相对路径 */
	public static boolean createDirectory(Context context) {
		// Creates the iwifi directory and any missing parents under the storage root. Returns true
		// if it already exists or if mkdirs succeeds.
		File file = new File(getStoragePath(context) + File.separator + "iwifi");
		return !file.exists() ? file.mkdirs() : true;

	}

	/** 删除目录 */
	public static boolean deleteDirectory(Context context, String relativeDataDir) {
		boolean result;

		// relativeDataDir is relative to the storage root. The recursion passes each child's
		// relative path, so every directory's contents are deleted before the directory itself.
		String dataDir = getStoragePath(context) + File.separator + relativeDataDir;

		File file1 = new File(dataDir);
		// A plain file is handled by the same call: list() returns null for a non-directory, so
		// the loop is skipped and delete() removes it. A child that fails to delete only shows up
		// as the parent's delete returning false.
		if (file1.exists()) {
			String[] filenamelist = file1.list();
			if (filenamelist != null)// 当文件夹为空时 filenamelist返回空
				for (int i = 0; i < filenamelist.length; i++) {
					String fName = dataDir + File.separator + filenamelist[i];
					File file = new File(fName);
					if (file.exists())
						deleteDirectory(context, relativeDataDir + File.separator
								+ filenamelist[i]);
				}
			result = file1.delete();
		} else
			result = false;
		return result;
	}

	/** 在SD临时目录建立文件 在程序的缓存目录建立文件 相对路径 */
	public static OutputStream createFile(Context context, String fileName) {
		// Any existing file of that name is deleted and recreated, so the returned stream starts
		// on an empty file. Returns null if the directory or the file cannot be created. The
		// caller owns the stream and must close it.
		String filepath = getStoragePath(context) + File.separator + "iwifi"
				+ File.separator + fileName;
		Log.e("filepath_1", filepath);
		if (createDirectory(context)) {
			File file = new File(filepath);
			if (!file.exists()) {
				try {
					if (file.createNewFile()) {
						Log.e("filepath_2", filepath);
						return new FileOutputStream(file);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The result of delete() is not checked. If it failed, createNewFile returns
					// false because the file still exists, and the method falls through to return
					// null.
					file.delete();
					if (file.createNewFile()) {
						Log.e("filepath_3", filepath);
						return new FileOutputStream(file);
					}
				} catch (IOException e1) {
				}
			}
		}
		return null;
	}

	public static String getStoragePath(Context context) {

		// The root can change between calls as the card is mounted or removed, and files written
		// under one root are not seen under the other.
		if (FileUtil.isSDCardExisted())
			return Environment.getExternalStorageDirectory().getPath();
		else {
			String rtnPath = context.getFilesDir().getPath();
			return rtnPath == null ? "/data/data/com.danqoo.duanqu/files"
					: rtnPath;
		}
	}

	/** 根据文件绝对路径判断文件是否已经存在 */
	public static boolean isExisted(String absPathFileName) {
		File f = new File(absPathFileName);
		return f.exists();
	}

	/** 根据文件URL判断文件是否已经存在 */
	public static boolean isExistedByUrl(Context context, String imageUrl) {
		// Uses the same path rule as savePicture, so this reports whether that URL's data has been
		// cached.
		String absPathFileName = getStoragePath(context) + File.separator
				+ "iwifi" + File.separator + getMd5Filename(imageUrl);
		File f = new File(absPathFileName);
		return f.exists();
	}

	public static boolean deleteByUrl(Context context, String imageUrl) {
		Log.e("deleteByUrl", "deleteByUrl");
		String absPathFileName = getStoragePath(context) + File.separator
				+ "iwifi" + File.separator + getMd5Filename(imageUrl);
		File f = new File(absPathFileName);
		// Returns false when the file is absent or cannot be deleted.
		return f.delete();
	}

	/**
	 * 获取url md5加密后的文件名
	 * 
	 * @param url
	 *            (以带扩展名(文件在url上的扩展名))
	 */
	public static String getMd5Filename(String url) {
		int last = url.lastIndexOf("!");
		int index;
		if (last != -1)
			index = url.substring(0, last).lastIndexOf(".");
		else
			index = url.lastIndexOf(".");
		String suffix;
		// Only a dot after the last "/" starts an extension; a dot in the host is none.
		if (index <= url.lastIndexOf("/"))
			suffix = "";
		else if (last == -1)
			suffix = url.substring(index);
		else
			suffix = url.substring(index, last);
		// The hash input is the whole URL, "!" part included, so a.jpg!s and a.jpg!m get different
		// names that share the .jpg suffix.
		return MD5EncodeUtil.getMD5Str(url) + suffix;
	}

	/** 将文件写入SD卡文件夹 */
	public static boolean writeFileToSDCard(Context context, String absPathFileName, InputStream is) {
		if (absPathFileName == null || is == null)
			return false;

		boolean isFileExisted = false;

		if (createDirectory(context)) { // 判断目录是否存在

			// The name is joined under the storage root's iwifi directory, so it is relative to
			// that directory rather than an absolute path.
			String mPath = getStoragePath(context) + File.separator + "iwifi" + File.separator + absPathFileName;

			File file = new File(mPath);

			isFileExisted = file.exists();

			if (!isFileExisted) { // 如果 文件不存在则 创建
				try {
					if (file.createNewFile()) {
						isFileExisted = true;
					}

				} catch (IOException e) {

				}
			}
			if (isFileExisted) { // 判断文件是否存在 存在后写入

				FileOutputStream fos;

				try {

					// Opening without append truncates the file, so the stream's bytes replace any
					// earlier content.
					fos = new FileOutputStream(file);

					byte[] buf = new byte[256];

					int onceReadSize = 0;

					int totalReadSize = 0;

					// Copies 256 bytes at a time until read signals end of stream. The input
					// stream is not closed here; the caller still owns it.
					while ((onceReadSize = is.read(buf)) > 0) {
						totalReadSize += onceReadSize;

						fos.write(buf, 0, onceReadSize);
					}

					fos.flush();

					fos.close();
					return true;

				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

		}

		return true;

	}

	/** 将文件追加到 SD卡 */

	public static boolean writeFileToSDCardWithAppend(Context context, String filePath, String fileContent) {

		// getBytes() with no argument uses the platform default charset, whereas saveFile asks for
		// UTF-8.
		byte[] data = fileContent.getBytes();

		InputStream cache = new ByteArrayInputStream(data);

		return (writeFileToSDCardWithAppend(context, filePath, cache));

	}

	public static boolean writeFileToSDCardWithAppend(Context context, String absPathFileName, InputStream is) {
		if (absPathFileName == null || is == null)
			return false;

		boolean isFileExisted = false;

		if (createDirectory(context)) { // 判断目录是否存在

			String path = getStoragePath(context) + File.separator + "iwifi" + File.separator + absPathFileName;

			File file = new File(path);

			isFileExisted = file.exists();

			if (!isFileExisted) { // 如果 文件不存在则 创建
				try {
					if (file.createNewFile()) {
						isFileExisted = true;
					}

				} catch (IOException e) {

				}
			} else {
				// 当文件存在时默认为追加
			}
			if (isFileExisted) { // 判断文件是否存在 存在后写入

				FileOutputStream fos;

				try {

					// The true argument opens the file in append mode, so each call adds to the
					// end of an existing file, and a newly created file starts empty.
					fos = new FileOutputStream(file, true);

					byte[] buf = new byte[256];

					int onceReadSize = 0;

					int totalReadSize = 0;

					while ((onceReadSize = is.read(buf)) > 0) {
						totalReadSize += onceReadSize;

						fos.write(buf, 0, onceReadSize);
					}

					fos.flush();

					fos.close();
					return true;

				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * 写入一个byte b 文件到SD卡目录
	 * */
	public static boolean writeFileToSDCard(Context context, String fileName, byte[] b) {

		// Wraps the array in a stream so the shared copy loop runs, overwriting the file with
		// exactly these bytes.
		InputStream cache = new ByteArrayInputStream(b);

		return (writeFileToSDCard(context, fileName, cache));
	}

	/**
	 * 根据Url 加载本地 图片
	 * */
	public static Bitmap readLocalImageByUrl(Context context, String url) {
		String abspath = getStoragePath(context) + File.separator + "iwifi" + File.separator
				+ FileUtil.getMd5Filename(url);
		byte[] picture = readBytes(abspath);
		// readBytes gives an empty array for a missing or unreadable file, and decodeByteArray
		// then returns null instead of throwing, so callers must handle a null Bitmap.
		return BitmapFactory.decodeByteArray(picture, 0, picture.length);
	}

	/**
	 * 根据Url 获取本地文件地址
	 * */
	public static String getPathByUrl(Context context, String url) {
		// Only builds the path; the file may not exist yet.
		String abspath = getStoragePath(context) + File.separator + "iwifi" + File.separator
				+ FileUtil.getMd5Filename(url);
		return abspath;
	}

	/**
	 * 根据Url 获取本地 图片byte
	 * */
	public static byte[] readLocalImageBytesByUrl(Context context, String url) {
		String abspath = getStoragePath(context) + File.separator + "iwifi" + File.separator
				+ FileUtil.getMd5Filename(url);
		byte[] picture = readBytes(abspath);
		return picture;
	}

	/**
	 * 读取给定路径的文件内容
	 * 
	 * @param absPathFileName
	 *            文件绝对路径
	 * */
	public static byte[] readBytes(String absPathFileName) {
		// Reads the whole file into memory in 1024-byte chunks. On a missing file or a read error,
		// whatever was read so far (possibly nothing) is returned, never null.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		File f = new File(absPathFileName);
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			while (true) {
				int len = fis.read(buffer);
				if (len == -1)
					break;
				out.write(buffer, 0, len);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static void savePicture(Context context, String url, byte[] b) {
		String fileName = FileUtil.getMd5Filename(url);
		if (fileName == null || b == null)
			return;
		// The boolean result of the write is dropped, so a failed save is silent.
		writeFileToSDCard(context, fileName, b);
	}

	public static void saveFile(Context context, String fileName, String content) {
		if (fileName == null || content == null)
			return;
		try {
			// Encodes as UTF-8 and overwrites any existing file of that name under iwifi.
			writeFileToSDCard(context, fileName, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void writeToLogFile(Context context, Throwable ex) {
		// Appends to log.txt in the iwifi directory without calling createDirectory. If that
		// directory is absent, the FileWriter constructor throws and the error is only printed.
		String filePath = getStoragePath(context) + File.separator + "iwifi" + File.separator + "log.txt";
		FileWriter theFile;
		try {
			theFile = new FileWriter(filePath, true);
			PrintWriter out = new PrintWriter(theFile);
			try {
				// A null ex still opens the file but writes nothing.
				if (ex != null) {
					ex.printStackTrace(out);
					out.println();
				}
				out.close();
				theFile.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			} finally {
				if (out != null) {
					out.close();
				}
				if (theFile != null) {
					theFile.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

}
