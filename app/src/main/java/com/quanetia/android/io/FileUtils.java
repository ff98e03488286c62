/*
 * Reads, lists, copies, deletes and names files by path, and creates media files inside a per-root
 * subfolder whose name is kept in shared preferences. Most methods report failure as false or null
 * and only print caught IOExceptions; readFileToByteArray instead lets them propagate. The listing
 * methods recurse into subfolders and append to a list the caller owns, while FileComparator
 * supplies the newest-first order that sortFilesByModifiedTime and deleteOldestFile use.
 * Higher-level helpers reuse lower ones: deleteDirectory and deleteFiles call deleteFile,
 * copyFile3 builds names with makePath, getFileName and getFileExtensionName, and backupFile
 * relies on copyFile.
 */
package com.quanetia.android.io;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quanetia.android.util.MimeTypeUtil;
import com.quanetia.android.util.SharedPreferencesHelper;
import com.quanetia.android.util.ShellUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class FileUtils {

	/**
	 * Passed to SharedPreferencesHelper together with rootDir when the generated media folder name
	 * is read, stored or cleared.
	 */
	private static final String PREF_FILE_MEDIA_FOLDER = "media_folder";

	/**
	 * The class is never instantiated, since every member is static.
	 */
	private FileUtils() {

	}

	/**
	 * 将文件完整的读入到一个字节数组中
	 *
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFileToByteArray(final String fileName)
			throws IOException {

		// A null name gives null; errors while opening or reading are thrown to the caller.
		if (null == fileName) {
			return null;
		}

		InputStream fiStream = null;
		try {
			fiStream = new FileInputStream(fileName);
			ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
			byte buff[] = new byte[4096];

			int rc = 0;
			// read reports how many bytes it filled, so only that slice is copied, and -1 marks
			// the end. A 5000-byte file may arrive as 4096 and then 904 bytes.
			while (-1 != (rc = fiStream.read(buff))) {
				baoStream.write(buff, 0, rc);
			}

			return baoStream.toByteArray();
		} finally {
			// A failing close is only printed, so it cannot replace the returned array or an
			// exception from reading.
			if (null != fiStream) {
				try {
					fiStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取文件返回文件全部内容
	 *
	 * @param strFileName
	 * @return
	 */
	public static byte[] readFile(final String strFileName) {
		// Unlike readFileToByteArray, read errors are caught here, and the bytes gathered before
		// the failure are returned. That is an empty array when the file cannot be opened.
		if (null == strFileName) {
			return null;
		}

		DataInputStream dis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(strFileName)));

			byte[] buffer = new byte[4096];
			while (true) {
				int readByte = dis.read(buffer);
				if (readByte == -1) {
					break;
				}
				baos.write(buffer, 0, readByte);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return baos.toByteArray();
	}

	/**
	 * 列举指定目录下指定扩展名的文件,并加入到某个列表中
	 *
	 * @param rootPath
	 *            目录路径
	 * @param fileList
	 *            返回文件列表
	 * @param extensions
	 *            文件扩展名列表
	 */
	public static void listFiles(String rootPath, final List<File> fileList,
			final List<String> extensions) {
		// The filter does two jobs: it recurses into each directory from inside accept and then
		// rejects it. Matches from subfolders therefore land in fileList before the matching files
		// of this folder.
		File rootDir = new File(rootPath);
		if (rootDir.exists() && rootDir.isDirectory()) {
			fileList.addAll(Arrays.asList(rootDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) {
						listFiles(file.getAbsolutePath(), fileList, extensions);
						return false;
					}

					// A null or empty extension list accepts every file.
					if (null == extensions || extensions.isEmpty()) {
						return true;
					}

					// Both name and extension are lowercased and the dot is added here, so
					// "Photo.JPG" matches the entry "jpg".
					String fileName = file.getName().toLowerCase();
					for (String ext : extensions) {
						if (ext != null) {
							ext = ext.toLowerCase();
						}
						if (fileName.endsWith("." + ext)) {
							return true;
						}
					}
					return false;
				}
			})));
		}
	}

	/**
	 * 递归获取指定目录下指定MIME类型的文件
	 *
	 * @param dir
	 * @param fileList
	 * @param mimeType
	 */
	public static void listFiles(File dir, List<String> fileList, String mimeType) {
		// Anything that is not a directory leaves fileList unchanged; an empty or null mimeType
		// collects every file as an absolute path.
		if (!dir.isDirectory()) {
			return;
		}

		// listFiles gives null for an unreadable folder, which is then skipped.
		File[] list = dir.listFiles();
		if (null != list && list.length > 0) {
			for (File file : list) {
				if (file.isDirectory()) {
					listFiles(file, fileList, mimeType);
				} else if (file.isFile()) {
					// Paths are stored as found; the MIME lookup uses the lowercased path.
					String filePath = file.getAbsolutePath();
					if (TextUtils.isEmpty(mimeType)) {
						fileList.add(filePath);
					} else {
						String fileMimeType = MimeTypeUtil.getMimeType(filePath.toLowerCase());
						// Files whose type the lookup cannot name (null) are left out, and type
						// names compare ignoring case.
						if (fileMimeType != null
								&& fileMimeType.equalsIgnoreCase(mimeType)) {
							fileList.add(filePath);
						}
					}
				}
			}
		}
	}

	/**
	 * 列举指定目录下指定前缀的文件,并加入到某个列表中
	 *
	 * @param rootPath
	 *            目录路径
	 * @param fileList
	 *            返回文件列表
	 * @param prefix
	 *            文件名前缀
	 */
	public static void listFiles(String rootPath, final List<File> fileList,
			final String prefix) {
		// Directories are handled as in the extension variant: they are recursed into and never
		// added themselves.
		File rootDir = new File(rootPath);
		if (rootDir.exists() && rootDir.isDirectory()) {
			fileList.addAll(Arrays.asList(rootDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) {
						listFiles(file.getAbsolutePath(), fileList, prefix);
						return false;
					}

					String fileName = file.getName().toLowerCase();
					// A null prefix accepts every file.
					if (prefix == null) {
						return true;
					}

					if (fileName.startsWith(prefix)) {
						return true;
					}
					return false;
				}
			})));
		}
	}

	/**
	 * Sorts the caller's list in place, newest first; a null or empty list is left alone.
	 */
	public static void sortFilesByModifiedTime(List<File> list) {
		if (null != list && !list.isEmpty()) {
			FileComparator comparator = new FileComparator();
			Collections.sort(list, comparator);
		}
	}

	/**
	 * 按文件修改时间从新到旧排序
	 *
	 */
	public static class FileComparator implements Comparator<File> {

		/**
		 * A later modification time sorts first: times 200 and 100 give -1, so the file at 200
		 * comes first, and equal times give 0.
		 */
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() < arg1.lastModified()) {
				return 1;
			}
			if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			}
			return -1;
		}
	}

	/**
	 * 创建目录
	 *
	 * @param dirsPath
	 * @return
	 */
	public static boolean mkdirs(String dirsPath) {
		// Returns true when the path already exists, even if it is a plain file; otherwise
		// File.mkdirs creates any missing parents too.
		File dirs = new File(dirsPath);
		if (!dirs.exists()) {
			return dirs.mkdirs();
		}
		return true;
	}

	/**
	 * 拷贝文件
	 *
	 * @param source
	 *            源文件路径
	 * @param dest
	 *            目标文件路径
	 * @return 文件是否拷贝成功
	 */
	public static boolean copyFile(String source, String dest) {

		// Null or empty paths fail at once.
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
			return false;
		}

		// Identical paths count as already copied, and nothing is read.
		if (source.equals(dest)) {
			return true;
		}

		FileInputStream ins = null;
		FileOutputStream oust = null;

		try {
			File file = new File(source);
			if (!file.exists()) {
				return false;
			}

			File destFile = new File(dest);
			// An existing destination is deleted first because createNewFile returns false for an
			// existing file. If that delete fails, the copy is abandoned with false.
			if (destFile.exists()) {
				destFile.delete();
			}
			if (!destFile.createNewFile()) {
				return false;
			}

			// Any IOException while copying returns false, and the finally block still closes both
			// streams.
			ins = new FileInputStream(source);
			oust = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			while (true) {
				int read = ins.read(buffer);
				if (read == -1) {
					break;
				}
				oust.write(buffer, 0, read);
			}
			oust.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oust != null) {
				try {
					oust.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Works like copyFile, but paths that differ only in letter case count as the same file and
	 * return true without copying.
	 */
	public static boolean copyFile2(String source, String dest) {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(dest)) {
			return false;
		}

		if (source.equalsIgnoreCase(dest)) {
			return true;
		}

		FileInputStream fin = null;
		FileOutputStream fout = null;
		FileChannel readChannel = null;
		WritableByteChannel writeChannel = null;
		try {
			File file = new File(source);
			if (!file.exists()) {
				return false;
			}

			File destFile = new File(dest);
			if (destFile.exists()) {
				destFile.delete();
			}
			if (!destFile.createNewFile()) {
				return false;
			}
			fin = new FileInputStream(source);
			fout = new FileOutputStream(dest);
			readChannel = fin.getChannel();
			writeChannel = fout.getChannel();
			// transferTo is repeated until the whole size has been moved, starting at position 0.
			long size = readChannel.size();
			long position = 0;
			while (position < size) {
				long moved = readChannel.transferTo(position, size - position, writeChannel);
				// transferTo returns 0 once the position passes the file's current size, so a zero
				// or negative result ends with false and the loop cannot spin forever.
				if (moved <= 0) {
					return false;
				}
				// For a 10 MB file that moves 8 MB on the first call, position becomes 8 MB and
				// the next call asks for the remaining 2 MB.
				position += moved;
			}
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed before its channel; closing a channel that is already closed
			// has no effect.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (readChannel != null) {
				try {
					readChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (writeChannel != null) {
				try {
					writeChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 删除文件
	 *
	 * @param fileName
	 *            要删除的文件名
	 * @return 文件是否删除成功
	 */
	public static boolean deleteFile(String fileName) {
		// A null name gives false.
		if (fileName == null) {
			return false;
		}

		boolean flag = false;
		File file = new File(fileName);
		// Returns what delete() reports for an existing file.
		// Directories give false.
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}

		return flag;
	}

	/**
	 * 删除指定目录下的文件
	 *
	 * @param fileName
	 *            文件名称或目录
	 * @return
	 */
	public static boolean deleteDirectory(String fileName) {
		// includeSelf is false, so the folder itself stays and only its contents go.
		return deleteDirectory(fileName, false);
	}

	/**
	 * 删除指定目录下的文件或目录树
	 *
	 * @param fileName
	 *            指定目录
	 * @param includeSelf
	 *            是否包含fileName本身
	 * @return
	 */
	public static boolean deleteDirectory(String fileName, boolean includeSelf) {
		if (fileName == null) {
			return false;
		}

		boolean flag = false;

		if (!fileName.endsWith(File.separator)) {
			fileName = fileName + File.separator;
		}

		File dirFile = new File(fileName);
		// A missing path or a plain file gives false.
		if (dirFile.exists() == false || dirFile.isDirectory() == false) {
			return false;
		}

		flag = true;
		File[] files = dirFile.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// Deletion stops at the first failure and returns false, leaving the remaining
				// entries in place.
				flag = deleteFile(files[i].getAbsolutePath());
				if (flag == false) {
					break;
				}
			} else {
				// Subfolders are recursed into with the same includeSelf, so with false they are
				// emptied but kept.
				flag = deleteDirectory(files[i].getAbsolutePath(), includeSelf);
				if (flag == false) {
					break;
				}
			}
		}

		// This overwrites flag with the result of deleting the folder itself, which fails while
		// any entry is left inside it.
		if (includeSelf == true) {
			if (dirFile.delete()) {
				flag = true;
			} else {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * 删除指定目录文件
	 */
	public static boolean deleteDirectory2(String dir) {
		// Runs rm -rf through ShellUtils, as root when checkRootPermission reports it; any
		// exception is only printed. The deletion in Java then runs and its result is returned.
		try {
			boolean isRoot = ShellUtils.checkRootPermission();
			// 路径用单引号包裹，防止被 shell 解释
			String command = "rm -rf '" + dir.replace("'", "'\\''") + "'";
			ShellUtils.execCommand(command, isRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return deleteDirectory(dir);
		} finally {
			// The folder is recreated in finally, so it exists again after the call whatever the
			// result.
			mkdirs(dir);
		}
	}


	/**
	 * 删除指定目录下最早修改的N个文件
	 *
	 * @param rootPath
	 * @param maxFileCount
	 * @return
	 */
	public static boolean deleteOldestFile(String rootPath, int maxFileCount) {
		// The comparator orders newest first and is reversed here, so this deletes up to
		// maxFileCount of the least recently modified entries. With 5 files and 3, the 3 oldest go.
		// Subdirectories are passed to deleteFile, which leaves them alone.
		if (TextUtils.isEmpty(rootPath) || maxFileCount <= 0) {
			// An empty root path or a count of zero or less gives false.
			return false;
		}

		File rootDir = new File(rootPath);
		if (rootDir.exists() && rootDir.isDirectory()) {
			File[] files = rootDir.listFiles();
			// An empty folder counts as success.
			if (files == null || files.length == 0) {
				return true;
			}

			int len = rootDir.listFiles().length;
			List<File> list = new ArrayList<File>();
			for (int i = 0; i < len; i++) {
				list.add(files[i]);
			}

			FileComparator comparator = new FileComparator();
			Collections.sort(list, Collections.reverseOrder(comparator));
			// count is the smaller of maxFileCount and the number of entries.
			int count = list.size() >= maxFileCount ? maxFileCount : list
					.size();

			for (int i = 0; i < count; i++) {
				// Results of deleteFile are ignored, so true is returned even if some deletions
				// fail.
				deleteFile(list.get(i).getAbsolutePath());
			}

			return true;
		}

		return false;
	}

	/**
	 * 获取文件的扩展名
	 *
	 * @param fileName
	 *            文件路径
	 * @return
	 */
	public static String getFileExtensionName(String fileName) {
		// Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or
		// ending in a dot, comes back unchanged: "README" stays "README".
		if (fileName != null && fileName.length() > 0) {
			int dotIndex = fileName.lastIndexOf('.');
			if (dotIndex > -1 && dotIndex < (fileName.length() - 1)) {
				return fileName.substring(dotIndex + 1);
			}
		}
		return fileName;
	}

	/**
	 * 获得文件名（带扩展名）
	 *
	 * @param path
	 * @return
	 */
	public static String getFileFullName(String path) {
		// Trims, then keeps what follows the last "/": "/sd/a.mp4" gives "a.mp4". Without a slash,
		// the trimmed path is returned.
		if (null == path) {
			return null;
		}
		path = path.trim();
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 获得文件所在目录（不含文件名）
	 *
	 * @param path
	 * @return
	 */
	public static String getFolder(String path) {
		if (null == path) {
			return null;
		}
		path = path.trim();
		// A path with no "/" gives "". "/a"
		// gives "".
		int slashIndex = path.lastIndexOf("/");
		if (slashIndex < 0) {
			return "";
		}
		return path.substring(0, slashIndex);
	}

	/**
	 * 获得文件名（不带扩展名）
	 *
	 * @param path
	 * @return
	 */
	public static String getFileName(String path) {
		// Strips the last extension from the bare name: "/sd/clip.v2.mp4" gives "clip.v2", and
		// ".hidden" gives "".
		path = getFileFullName(path);
		if (null == path) {
			return null;
		}
		int iDot = path.lastIndexOf('.');
		if (iDot == -1) {
			return path;
		}
		return path.substring(0, iDot);
	}

	/**
	 * 拼接路径
	 *
	 * @param root
	 * @param path
	 * @return
	 */
	public static String makePath(String root, String path) {
		// root must not be null; "/sd" or "/sd/" joined with "a" both give "/sd/a".
		if (root.endsWith(File.separator)) {
			return root + path;
		} else {
			return root + File.separator + path;
		}
	}

	/**
	 * Copies a plain file into folder newPath under a name that does not exist yet, and returns
	 * the new path, or null on any failure.
	 */
	static String copyFile3(String oldPath, String newPath) {
		int byteread = 0;
		File oldFile = new File(oldPath);
		if (!oldFile.exists() || oldFile.isDirectory()) {
			return null;
		}

		FileInputStream inputSteam = null;
		FileOutputStream outputSteam = null;
		String name = oldFile.getName();
		try {
			inputSteam = new FileInputStream(oldFile);
			File root = new File(newPath);
			// The target folder and its parents are created when missing.
			if (!root.exists()) {
				if (!root.mkdirs()) {
					return null;
				}
			}

			String path = makePath(newPath, name);
			File newFile = new File(path);

			int index = 1;
			// Each try rebuilds the name from the original, so "a.mp4" becomes "a 1.mp4" and then
			// "a 2.mp4", never "a 1 2.mp4".
			while (newFile.exists()) {
				name = getFileName(oldFile.getName()) + " " + index + "."
						+ getFileExtensionName(oldFile.getName());
				path = makePath(newPath, name);
				newFile = new File(path);
				index++;
			}

			if (!newFile.createNewFile()) {
				return null;
			}

			outputSteam = new FileOutputStream(newFile);

			byte[] buffer = new byte[10 * 1024];

			while ((byteread = inputSteam.read(buffer, 0, buffer.length)) != -1) {
				outputSteam.write(buffer, 0, byteread);
			}

			return path;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// Unlike FileNotFoundException, other I/O errors return null without printing.
			return null;
		} finally {
			try {
				if (inputSteam != null) {
					inputSteam.close();
				}
				if (outputSteam != null) {
					outputSteam.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An existing target is deleted before renameTo, whose result is returned.
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		if (oldPath == null || newPath == null) {
			return false;
		}

		File sourceFile = new File(oldPath);
		if (!sourceFile.exists()) {
			return false;
		}

		File targetFile = new File(newPath);
		if (targetFile.exists()) {
			targetFile.delete();
		}

		return sourceFile.renameTo(targetFile);
	}

	public static boolean exists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * File.length gives 0 for a missing file; an empty path also gives 0.
	 */
	public static long available(String path) {
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
		return new File(path).length();
	}

	/**
	 * True only for a file that exists and holds at least one byte.
	 */
	public static boolean valid(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}

	/**
	 * Reuses the subfolder name stored for rootDir. When none is stored, it generates a letter
	 * followed by digits until no folder of that name exists under rootDir, then stores it so
	 * later calls share that folder.
	 */
	private static String createNewMediaFileInternal(Context context,
			String rootDir, String fileName, boolean retry) {

		String rootPath = SharedPreferencesHelper.getString(context,
				PREF_FILE_MEDIA_FOLDER, rootDir, null);
		if (TextUtils.isEmpty(rootPath)) {

			String[] templates = { "a", "b", "c", "d", "e", "f", "g", "h", "i",
					"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
					"v", "w", "x", "y", "z" };

			// The seed is the constant 26, so each call draws the same letter sequence; the digits
			// are what vary.
			Random random = new Random(templates.length);

			while (true) {

				String uuid = UUID.randomUUID().toString()
						.replaceAll("-", "");
				long currentTime = SystemClock.uptimeMillis();
				// seed mixes the UUID hash with uptime and only supplies digits: letter "k" with
				// seed 123456 gives folder "k123456".
				long seed = uuid.hashCode() + currentTime;

				int index = random.nextInt(templates.length);
				if (index < 0 || index > templates.length) {
					index = 0;
				}

				rootPath = templates[index] + String.valueOf(Math.abs(seed));

				File dir = new File(rootDir + "/" + rootPath);
				if (!dir.exists()) {
					break;
				}

			}

			SharedPreferencesHelper.setStringValue(context,
					PREF_FILE_MEDIA_FOLDER, rootDir,
					rootPath);
		}

		// Missing parent folders are created. createNewFile's result is ignored, so an existing
		// file of that name is simply returned.
		File mediaFile = new File(rootDir + "/" + rootPath, fileName);
		try {
			if (!mediaFile.getParentFile().exists()) {
				mediaFile.getParentFile().mkdirs();
			}

			mediaFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			// Only the first attempt may retry, which limits the recursion to one extra call.
			if (!retry) {
				return null;
			}

			String message = e.getMessage();
			// The retry happens only when the error message contains "ENOSPC" and DiskUtils does
			// not report extremely low space. Clearing the stored name then makes the second
			// attempt generate a new folder.
			if (DiskUtils.isExtremeLowDiskSpace() || message == null
					|| !message.contains("ENOSPC")) {
				return null;
			}

			SharedPreferencesHelper.setStringValue(context,
					PREF_FILE_MEDIA_FOLDER, rootDir, null);

			return createNewMediaFileInternal(context, rootDir, fileName, false);
		}

		return mediaFile.getAbsolutePath();
	}

	/**
	 * Allows one retry with a fresh folder.
	 */
	public static String createNewMediaFile(Context context, String rootDir,
			String fileName) {
		return createNewMediaFileInternal(context, rootDir, fileName, true);
	}

	public static String createNewMediaFile2(Context context, String rootDir,
			String fileName) {
		// Only joins rootDir and fileName with "/"; nothing is created on disk.
		return rootDir + "/" + fileName;
	}

	/**
	 * The result reflects only the last path, and an empty list gives false.
	 */
	public static boolean deleteFiles(List<String> paths) {
		boolean success = false;
		for (String path : paths) {
			success = deleteFile(path);
		}
		return success;
	}

	public static String backupFile(String path) {
		// Copies next to the original with "_bak" appended, replacing any earlier backup:
		// "/sd/a.db" gives "/sd/a.db_bak". Returns null if the copy fails.
		String destPath = path + "_bak";
		if (copyFile(path, destPath)) {
			return destPath;
		}
		return null;
	}
}
