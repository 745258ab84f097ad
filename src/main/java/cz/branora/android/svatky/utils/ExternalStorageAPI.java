package cz.branora.android.svatky.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The base class for file access under one root folder. Subclasses choose the storage base
 * directory.
 */
public abstract class ExternalStorageAPI {

	protected final Context context;

	public ExternalStorageAPI(Context context, String rootFolder) {

		this.context = context;
		// The mount state is sampled once at construction, so canRead and canWrite do not reflect
		// later mounting or unmounting.
		updateState();
		this.rootFolder = rootFolder;
	}

	private boolean externalStorageAvailable = false;
	private boolean externalStorageWriteable = false;
	private File root = null;

	protected String rootFolder = null;

	/**
	 * 
	 * @return true/false if extarnal storage read is permitted
	 */
	public boolean canRead() {

		return externalStorageAvailable;
	}

	/**
	 * 
	 * @return true/false if extarnal storage write is permitted
	 */
	public boolean canWrite() {

		return externalStorageAvailable && externalStorageWriteable;
	}

	private void updateState() {

		externalStorageAvailable = externalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = externalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		}
		else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			externalStorageAvailable = externalStorageWriteable = false;
		}
	}

	/**
	 * Writing bytes to a file in rootFolder
	 * 
	 * @param bytes
	 *            - the bytes to write
	 * @param fileName
	 *            - the file name
	 * @param areAppend
	 *            true there write on end of file, false create new file and
	 *            overwrite if exist
	 */
	public void writeFile(byte[] bytes, String fileName, boolean areAppend) throws IOException {

		File file = getRootDirectory();
		File f = new File(file, fileName);

		Log.w("ExternalStorageAPI", f.getAbsolutePath());

		try {
			// Creates the root folder before opening the stream, so the first write works without
			// a prior createRootFolder call.
			file.mkdirs();
			// The stream is closed also when the write throws.
			try (FileOutputStream fos = new FileOutputStream(f, areAppend)) {
				fos.write(bytes);
			}
		}
		catch (IOException e) {
			Log.w("ExternalStorage", "Error writing file ");
			throw e;
		}
	}

	public void writeFile(String fileContent, String fileName, boolean areAppend) throws IOException {

		File file = getRootDirectory();
		File f = new File(file, fileName);

		Log.w("ExternalStorageAPI", f.getAbsolutePath());

		try {
			file.mkdirs();

			// Uses the platform default charset.
			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f, areAppend))) {
				out.write(fileContent);
			}
		}
		catch (IOException e) {
			Log.w("ExternalStorage", "Error writing file ");
			throw e;
		}
	}

	/**
	 * Writing file to folder foldersName in external storage
	 * 
	 * @param fileName
	 * @param foldersName
	 * @param bytes
	 * @param offset
	 * @param count
	 * @param areAppend
	 * @throws IOException
	 */
	public void writeFile(String fileName, String foldersName, byte[] bytes, int offset, int count,
			boolean areAppend) throws IOException {

		File file = getDirectory(foldersName);
		File f = new File(file, fileName);

		try {
			// Creates the target folder, not the root folder.
			file.mkdirs();
			try (FileOutputStream fos = new FileOutputStream(f, areAppend)) {
				fos.write(bytes, offset, count);
			}
		}
		catch (IOException e) {
			Log.w("ExternalStorage", "Error writing file ");
			throw e;
		}
	}

	public void createRootFolder() {

		File root = getRootDirectory();
		root.mkdirs();
	}

	/**
	 * Read file with name fileName from rootFolder
	 * 
	 * @param fileName
	 * @return the file content or null on error
	 */
	public byte[] readFile(String fileName) {

		File file = getRootDirectory();
		File f = new File(file, fileName);

		Log.w("ExternalStorageAPI", f.getAbsolutePath());

		try (FileInputStream fis = new FileInputStream(f)) {
			// The array is sized from the file length before reading. A single read call may fill
			// fewer bytes than that.
			byte[] infoBytes = new byte[(int) f.length()];
			fis.read(infoBytes);
			return infoBytes;
		}
		catch (IOException e) {
			Log.w("ExternalStorage", "Error read file ");
			// Callers must treat null as "missing or unreadable".
			return null;
		}
	}

	/**
	 * Reading file from folder folders in external storage
	 * 
	 * @param fileName
	 * @param folders
	 * @return the file content or null on error
	 */
	public byte[] readFile(String fileName, String folders) {

		File file = getDirectory(folders);
		File f = new File(file, fileName);

		try (FileInputStream fis = new FileInputStream(f)) {
			byte[] infoBytes = new byte[(int) f.length()];
			fis.read(infoBytes);
			return infoBytes;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * 
	 * @param fileName
	 * @param folders
	 * @return the object of 
	 * class ByteBuffer read file from folders directory
	 */
	public ByteBuffer readFileToBuffer(String fileName, String folders) {

		File file = getDirectory(folders);
		File f = new File(file, fileName);

		try (FileInputStream fis = new FileInputStream(f)) {
			// The pooled buffer may have a larger capacity than the file, so bytes past the file
			// length can hold stale data.
			ByteBuffer pixelBuffer = ByteBufferManager.obtainByteBlob((int)f.length()); 
			byte[] infoBytes = pixelBuffer.array();
			fis.read(infoBytes);
			// The position marks the end of the data. Callers must flip the buffer before reading
			// it.
			pixelBuffer.position((int)f.length());
			return pixelBuffer;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * 
	 * @param fileName
	 * @param folders
	 * @return each line of file in array of String, each line represent the one element of array.
	 */
	public String[] readFileToString(String fileName, String folders) {

		File file = getDirectory(folders);
		File f = new File(file, fileName);

		try (BufferedReader fReader = new BufferedReader(new FileReader(f))) {
			ArrayList<String> lines = new ArrayList <String>();
			String line = null;
			while ((line = fReader.readLine()) != null)
			{
				lines.add(line);
			}
			// An empty file yields an empty array. An I/O error yields null.
			return lines.toArray(new String[lines.size()]);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Only builds the path, without checking that the file exists.
	 */
	public File findFile(String fileName, String folder) {

		File file = getDirectory(folder);
		return new File(file, fileName);

	}

	public boolean deleteFile(String fileName) {

		File file = getRootDirectory();
		File f = new File(file, fileName);

		return f.delete();
	}

	public boolean deleteFile(String fileName, String folders) {

		File file = getDirectory(folders);
		File f = new File(file, fileName);

		return f.delete();
	}

	private File getRootDirectory() {

		// The base directory is resolved lazily and cached for the lifetime of the instance.
		if (root == null) {
			root = getExternalStorage();
		}
		// Every path is the cached base joined with rootFolder.
		return new File(root, rootFolder);
	}

	private File getDirectory(String folders) {

		if (root == null) {
			root = getExternalStorage();
		}

		// Here folders is resolved against the storage base, not against rootFolder.
		return new File(root, folders);

	}

	protected abstract File getExternalStorage();

	public long getFreeSpace() {

		File f = getRootDirectory();
		StatFs stats = new StatFs(f.getAbsolutePath());

		// The cast to long comes before the multiply to avoid int overflow. The result is in
		// kilobytes: 1000 blocks of 4096 bytes give 4000.
		return (long) stats.getAvailableBlocks() * stats.getBlockSize() / 1024;

	}

	public long getTotalSpace() {

		File f = getRootDirectory();
		StatFs stats = new StatFs(f.getAbsolutePath());

		// The result is in kilobytes, measured on the filesystem that holds the root folder.
		return (long) stats.getBlockCount() * stats.getBlockSize() / 1024;

	}
}
