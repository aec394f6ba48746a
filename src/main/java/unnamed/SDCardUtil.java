/*
 * Reads and writes small text files in a fixed app directory on external storage, chiefly
 * SDWWOA.dat, whose account content is edited by DataUtil. Storage counts as unusable when it is
 * not mounted or has fewer than 100 available blocks. getAppFile creates the directory and an
 * empty file when they are missing, so reading a new file returns an empty string. The account
 * updates read the whole file, change it in memory and write it all back.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class SDCardUtil {
	private static String logTag = "SDCardUtil";

	private static boolean isSdCardMounted(){
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when the card is not mounted or has fewer than 100 available blocks; the limit
	 * counts blocks, not bytes.
	 */
	private static String getSdCardPath() {
		String sdPath = null;
		if (!isSdCardMounted()) {
			return sdPath;
		}

		File file = Environment.getExternalStorageDirectory();
		sdPath = file.getAbsolutePath();
		StatFs statfs = new StatFs(sdPath);

		if (statfs.getAvailableBlocks() < 100) {
			return null;
		}

		return sdPath;
	}

	/**
	 * Creates missing directories and an empty file, and returns null when no usable card exists.
	 * Any failure is rethrown as MessageException.
	 */
	private static File getAppFile(String filename) {
		File file = null;
		try {
			if (getSdCardPath() == null) {
				return file;
			}
			String sdPath = getSdCardPath() + "/snda/sdw/woa/";
			File path = new File(sdPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (path != null) {
				String fileFullname = sdPath + filename;
				file = new File(fileFullname);
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MessageException(ex.getMessage());
		}
		return file;
	}

	/**
	 * Lines are joined without line separators, so the content comes back as a single line.
	 */
	private static String readFile(File file) throws IOException {
		BufferedReader bufReader = null;
		String content = null;
		try {
			if (StringUtil.isInvalid(file)) {
				return content;
			}
			bufReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			StringBuffer stringBuf = new StringBuffer();
			String line = null;
			while (bufReader != null && (line = bufReader.readLine()) != null) {
				stringBuf.append(line);
			}
			content = stringBuf.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return content;
	}

	/**
	 * Empty content returns early, leaving the file untouched; otherwise PrintWriter truncates the
	 * file before the new content is written.
	 */
	private static void writeFile(String content, File file) throws IOException {
		BufferedWriter bufWriter = null;
		try {
			if (StringUtil.isInvalid(file) || StringUtil.isEmpty(content)) {
				return;
			}
			bufWriter = new BufferedWriter(new PrintWriter(file));
			bufWriter.write(content);
			bufWriter.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (bufWriter != null) {
					bufWriter.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * If any key is "STATUS", the existing STATUS field is first reset to "0". Then
	 * buildAccountData applies the keys and values for the record that keyField and keyValue
	 * identify. Any failure returns false instead of throwing.
	 */
	public static boolean updateAccountData(String keyField,
			String keyValue, String[] keys, String[] values) {
		boolean isOk = false;
		try {
			String content = readFile(getAppFile("SDWWOA.dat"));
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (key != null && key.equals("STATUS")) {
						content = DataUtil.replaceField(content, "STATUS", "0");
					}
				}
			}
			content = DataUtil.buildAccountData(content, keyField, keyValue,
					keys, values);
			writeFile(content, getAppFile("SDWWOA.dat"));
			isOk = true;
		} catch (Exception e) {
			isOk = false;
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Does the same read, change and write cycle for a single key, then logs the whole resulting
	 * content.
	 */
	public static boolean saveValueToFile(String key, String value) {
		boolean isOk = false;
		try {
			String content = readFile(getAppFile("SDWWOA.dat"));
			content = DataUtil.setAccountValue(content, key, value);
			writeFile(content, getAppFile("SDWWOA.dat"));
			Logger.info(logTag, content);
			isOk = true;
		} catch (Exception e) {
			Logger.error(logTag, "SDCard not found!!!" + e.getMessage());
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Returns null when the card is unmounted. With isSDCard false it reads only an existing file,
	 * so nothing is created; empty content also gives null.
	 */
	public static AccountInfo loadAccountInfo(String key, String value, boolean isSDCard) {// 从指定位置获取帐号信息
		AccountInfo ainfo = null;
		try {
			if (!isSdCardMounted()) {
				return ainfo;
			} else if (isSDCard || sdFileExists("SDWWOA.dat")) {
				String content = readFile(getAppFile("SDWWOA.dat"));
				if (StringUtil.isNotEmpty(content)) {
					ainfo = DataUtil.parseAccountInfo(content, key, value);
				}
			}
		} catch (Exception e) {
			throw new MessageException(e.toString());
		}
		return ainfo;
	}

	/**
	 * Only checks for the file and never creates directories or files, unlike getAppFile.
	 */
	private static boolean sdFileExists(String fileName) {
		if (getSdCardPath() == null){
			return false;
		}
		File file = null;
		String sdPath = getSdCardPath() + "/snda/sdw/woa/";
		File path = new File(sdPath);
		if (!path.exists()) {
			return false;
		}
		if (path != null) {
			String fileFullname = sdPath + fileName;
			file = new File(fileFullname);
		}
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 保存文件到SD卡
	 * 
	 * @param fileName 文件名称
	 */
	public static void saveToSdCard(String content, String fileName) {
		// Does nothing when the card is not mounted; write errors are printed and swallowed.
		if (isSdCardMounted()) {
			try {
				writeFile(content, getAppFile(fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取SD卡指定文件
	 * 
	 * @param fileName 文件名称
	 */
	public static String readFromSdCard(String fileName) throws IOException {
		// Unlike saveToSdCard, this rethrows errors; it may create an empty file and return "".
		try {
			return readFile(getAppFile(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
