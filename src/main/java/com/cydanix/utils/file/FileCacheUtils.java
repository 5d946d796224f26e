/*
 * Keeps named text records in a cydanix directory under external storage, either zipped or as
 * plain appended text. For a name a, write saves a.txt and Zipfile packs it into the archive a and
 * deletes a.txt, so after a successful write only the archive remains. read runs UpZip to rebuild
 * a.txt from that archive and then reads it back. WriteOperatingRecord and readOperatingRecord use
 * a.txt directly with no archive, and clearCache removes the whole directory tree.
 */
package com.cydanix.utils.file;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Every path is SD_PATH + "/cydanix" + "/" + name. For a name "a", the plain text file is "a.txt"
 * and the zip archive is "a" with no extension, both in that directory.
 */
public class FileCacheUtils {

	// 拿到SD卡根路径
	private final String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * Shared across calls: write, WriteOperatingRecord, readOperatingRecord, deleteFile and
	 * clearCache each overwrite it with the path they are about to use, so it holds only the last
	 * one.
	 */
	private File file;

	private final String filename = "/cydanix";

	public FileCacheUtils() {
	}

	/**
	 * write string to file
	 * 
	 * @param message
	 */
	public void write(String message, String Filename) {
		// 创建文件的路径
		file = new File(SD_PATH + filename);
		// mkdir creates only this last level and its result is not checked; a failure surfaces as
		// FileNotFoundException when the file below is opened.
		if (!file.exists()) {
			// 文件不存在，就创建一个
			file.mkdir();
		}

		// 创建一个文件
		File files = new File(SD_PATH + filename + "/" + Filename + ".txt");
		try {
			FileOutputStream output = new FileOutputStream(files);
			try {
				output.write(message.getBytes());
			} finally {
				output.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Zipfile(Filename);
	}

	public void WriteOperatingRecord(String message, String Filename) {
		// 创建文件的路径
		file = new File(SD_PATH + filename);
		if (!file.exists()) {
			// 文件不存在，就创建一个
			file.mkdir();
		}
		// 创建一个文件
		File files = new File(SD_PATH + filename + "/" + Filename + ".txt");
		try {
			// 以追加方式写入
			FileOutputStream output = new FileOutputStream(files, true);
			output.write(message.getBytes());
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String readOperatingRecord(String Filename) {
		String result = null;
		// 创建文件的路径
		file = new File(SD_PATH + filename);

		// Only the directory is checked here; a missing a.txt raises FileNotFoundException, which
		// is logged, and null is returned.
		if (file.exists()) {
			try {
				// 创建输入流
				FileInputStream input = new FileInputStream(SD_PATH + filename
						+ "/" + Filename + ".txt");
				// 字符流转字符串
				BufferedReader buf = new BufferedReader(
						new InputStreamReader(input));
				try {
				// 逐行读取
				StringBuilder sb = new StringBuilder();
				String readLine;
				// readLine strips line terminators and none are put back, so a file holding "a\nb"
				// comes back as "ab".
				while ((readLine = buf.readLine()) != null) {
					sb.append(readLine);
				}
				result = sb.toString();
				return result;
				} finally {
					buf.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Read string from file.
	 * 
	 * @return
	 */
	public String read(String Filename) {
		String result = null;
		// Rebuilds a.txt from the archive before reading, and the rebuilt a.txt stays on disk
		// afterwards.
		UpZip(Filename);
		// 创建文件的路径
		File files = new File(SD_PATH + filename + "/" + Filename + ".txt");

		if (files.exists()) {
			try {
				// 创建输入流
				FileInputStream input = new FileInputStream(SD_PATH + filename
						+ "/" + Filename + ".txt");
				// 字符流转字符串
				BufferedReader buf = new BufferedReader(
						new InputStreamReader(input));
				try {
				// 逐行读取
				StringBuilder sb = new StringBuilder();
				String readLine;
				while ((readLine = buf.readLine()) != null) {
					sb.append(readLine);
				}
				result = sb.toString();
				return result;
				} finally {
					buf.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Packs a.txt as one entry named "a.txt" into an archive file called a, replacing any earlier
	 * archive, then deletes a.txt.
	 */
	public void Zipfile(String Filename) {

		File souceFile = new File(SD_PATH + filename + "/" + Filename + ".txt");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					SD_PATH + filename + "/" + Filename));
			try {
			out.putNextEntry(new ZipEntry(souceFile.getName()));
			FileInputStream in = new FileInputStream(souceFile);
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1; a chunk may be shorter, so only
			// bytesRead bytes are written on each pass.
			while (true) {
				int bytesRead = in.read(buffer);
				if (bytesRead == -1)
					break;
				out.write(buffer, 0, bytesRead);
			}
			in.close();
			} finally {
				// Closing the ZipOutputStream finishes the archive; deleteFile runs only after
				// this and is skipped if any step above throws, which leaves a.txt in place.
				out.close();
			}
			// 删除源文件
			deleteFile(Filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void UpZip(String Filename) {
		try {
			// 输入文件
			File file = new File(SD_PATH + filename + "/" + Filename);
			OutputStream outs;
			outs = new FileOutputStream(SD_PATH + filename + "/" + Filename
					+ ".txt");
			try {

			ZipInputStream in = new ZipInputStream(new FileInputStream(file));
			try {
			in.getNextEntry();
			byte[] buf = new byte[1024];
			int b;
			while ((b = in.read(buf)) > 0) {
				outs.write(buf, 0, b);
			}
			} finally {
				in.close();
			}
			} finally {
				outs.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除文件 */
	public boolean deleteFile(String filename1) {
		file = new File(SD_PATH + filename + "/" + filename1 + ".txt");
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return true;
	}

	/**
	 * 把所有文件删除
	 */
	public void clearCache() {
		// Passes the cydanix directory itself, so the directory is removed along with its contents
		// and the next write recreates it.
		file = new File(SD_PATH + filename + "/");
		RecursionDeleteFile(file);
	}

	/**
	 * 遍历删除文件
	 * 
	 * @param file
	 */
	public void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// listFiles returns null when the directory cannot be listed; that case is handled
			// like an empty directory.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}

			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			// Children are removed first because delete removes a directory only once it is empty.
			file.delete();
		}
	}
}
