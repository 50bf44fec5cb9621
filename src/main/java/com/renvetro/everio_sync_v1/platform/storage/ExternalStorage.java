/*
 * Static helpers that report whether the external storage volume is mounted, return its root
 * directory, measure its free space and resolve directories and files beneath it. Writable means
 * the state is MEDIA_MOUNTED, and readable also accepts MEDIA_MOUNTED_READ_ONLY. getFile goes
 * through getDirectory, which builds the path from the canonical root plus a relative directory
 * and creates it with mkdirs when it is missing. Free space is block size times available blocks,
 * clamped to the int range.
 */
package com.renvetro.everio_sync_v1.platform.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * 外部ストレージに関してのユーティリティ.<br>
 * APIを介したアクセスのみのサポートとなる
 * 
 */
public class ExternalStorage {
    /**
     * Appended to the canonical root when that path does not already end in a slash, so that
     * concatenating a relative directory yields a child path.
     */
    private final static String SLASH = "/";

    /**
     * Only the static members are used, so no instance is ever created.
     */
    private ExternalStorage() {
    }

    /**
     * 外部ストレージに書き込み可能かどうか
     * 
     * @return true:読み書き可能　false:それ以外
     */
    public static boolean isWriteable() {
        boolean ret = false;
        // Calling equals on the constant means a null state yields false instead of throwing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ret = true;
        }
        return ret;
    }

    /**
     * 外部ストレージが読み込み可能かどうか
     * 
     * @return true:読み込み可能 false:それ以外
     */
    public static boolean isReadable() {
        boolean ret = false;
        // A read-write mount also counts as readable, so only the read-only state needs the second
        // check.
        if (true == isWriteable()) {
            ret = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * 外部ストレージのディレクトリを取得
     * 
     * @return 外部ストレージのディレクトリ
     */
    public static File getRootDirectory() {
    	File ret = null;
    	// Returns null on a read-only mount as well, so getDirectory also returns null in that
    	// state.
    	if (true == isWriteable()) {
    		ret = Environment.getExternalStorageDirectory();
    	}
    	return ret;
    }

    /**
     * 外部ストレージの空き容量取得<br>
     * 空き量がintの最大値を超えている場合、intの最大値を返す
     * 
     * @return 外部ストレージが利用できない場合は0、空きがない場合は0、
     * 空きがある場合は空きサイズ。ただし、intの最大値を超えている場合は2147483647
     */
    public static int getSize() {
        int ret = 0;
        if (true == isWriteable()) {
        	File file = Environment.getExternalStorageDirectory();
	        StatFs statfs = null;
	        if (file != null) {
		        try {
		            // On IOException statfs stays null and the method returns 0.
		            statfs = new StatFs(file.getCanonicalPath());
		        } catch (IOException e) {
		            // do nothing
		        }
		        if (statfs != null) {
		        	// The product is taken in a long, for example 4096-byte blocks times 1,000,000
		        	// free blocks gives 4,096,000,000, which is above 2,147,483,647 and is
		        	// clamped.
		        	long size = statfs.getBlockSize();
		            size *= statfs.getAvailableBlocks();
		            if (size >= Integer.MAX_VALUE) {
		                size = Integer.MAX_VALUE;
		            }
		            ret = (int)size;
		        }
	        }
        }
        return ret;
    }
    
    /**
     * 外部ストレージの空き容量KB取得<br>
     * 空き量がintの最大値を超えている場合、intの最大値を返す
     * 
     * @return 外部ストレージが利用できない場合は0、空きがない場合は0、
     * 空きがある場合は空きサイズ。ただし、intの最大値を超えている場合は2147483647
     */
    public static int getSizeKB() {
        long size = 0;
        if (true == isWriteable()) {
            // Taken from the volume, since getSize is already clamped in bytes.
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The cast comes before the multiplication so it cannot overflow int, for example 4096
            // times 1,000,000 divided by 1024 gives 4,000,000 KB.
            size = (long)statfs.getBlockSize() * statfs.getAvailableBlocks() / 1024; // byte to KB
        }
        if (size >= Integer.MAX_VALUE) {
            size = Integer.MAX_VALUE;
        }
        return (int)size;
    }

    /**
     * 指定したディレクトリを取得する。<br>
     * 存在しない場合は作成する。
     * 
     * @param dir ディレクトリ
     * @return 指定したディレクトリ（作成できない場合はnull）
     */
    public static File getDirectory(String dir) {
        File ret = null;
        if (true == isReadable()) {
        	File rootFile = getRootDirectory();
        	String rootPath = null;
        	if (rootFile != null) {
        		try {
					rootPath = rootFile.getCanonicalPath();
				} catch (IOException e) {
					// do nothing
				}
        	}
        	if (rootPath != null) {
        		// For example "/sdcard" becomes "/sdcard/", so a dir of "a/b/" resolves to
        		// "/sdcard/a/b/".
        		if (false == SLASH.equals(rootPath.substring(rootPath.length() - 1))) {
        			// ルートディレクトリの最後がスラッシュでなければ連結して補正する
        			rootPath = rootPath.concat(SLASH);
        		}
        		// dir is taken as relative to the root, and a null dir makes concat throw
        		// NullPointerException.
        		File directory = new File(rootPath.concat(dir));
        		// A missing directory becomes null when the volume is read-only or mkdirs fails.
        		if (false == directory.exists()) {
					// 作成できない場合はnullを返す
					if (true == isWriteable()) {
						try {
							// mkdirs also creates missing parent directories and reports failure
							// by returning false.
							if (false == directory.mkdirs()) {
								directory = null;
							}
						} catch (SecurityException e) {
							directory = null;
						}
					} else {
						directory = null;
					}
        		}
        		// An existing path is returned without checking whether it is a directory.
        		ret = directory;
        	}
        }
        return ret;
    }

    /**
     * 指定したディレクトリとファイル名のファイルを取得する.<br>
     * ディレクトリが存在しない場合は新規作成する
     * 
     * @param directory ディレクトリ
     * @param fileName ファイル名
     * @return 指定したディレクトリとファイル名のファイルオブジェクト、存在しない場合でもオブジェクトは生成される
     */
    public static File getFile(String directory, String fileName) {
        File ret = null;
        File directoryFile = getDirectory(directory);
        if (directoryFile != null) {
        	// Only the File object is built, and the file itself is neither created nor checked.
        	ret = new File(directoryFile, fileName);
        }
        return ret;
    }
}
