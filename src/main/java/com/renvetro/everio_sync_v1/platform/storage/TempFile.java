/*
 * Writes a temporary cache file under the app's data folder on external storage through a buffered
 * stream. The constructor resolves the file through ExternalStorage.getFile, which also creates
 * the directory. open recreates an empty file and opens the stream, write and flush pass through
 * it while storage stays writable, close flushes it, releases it and returns the file, and delete
 * removes the file. Before open or after close, write returns 0, flush does nothing and close
 * returns null.
 */
package com.renvetro.everio_sync_v1.platform.storage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TempFile {
	
	private final static boolean D = false;
	private final static String TAG = "EVERIO TempFile";
	
    /**
     * Path relative to the external storage root that getDirectory appends to the root, so it must
     * not start with a slash.
     */
    private final static String DIR = "Android/data/com.renvetro.everio_sync_v1/cache/";
    /**
     * 0x400 times 10 is 10240 bytes of buffer.
     */
    private final static int BUFFERED_SIZE = 0X400 * 10; // 10kb

    /**
     * Null when storage was unavailable or the directory could not be made, and then open returns
     * 0 without opening anything.
     */
    private final File file;
    /**
     * Null until open succeeds and null again after a successful close, and write, flush and close
     * all test it.
     */
    private OutputStream out;
    
    /**
     * 一時ファイル<br>
     * ファイル名がすでに存在する場合は上書きされる
     * 
     * @param fileName ファイル名 
     * @exception None
     */
    public TempFile(String fileName) {
        this.file = ExternalStorage.getFile(DIR, fileName);
        this.out = null;
    }
    
    /**
     * 一時ファイルのOpen<br>
     * 
     * @return 外部ストレージの空き容量、オープンに失敗した場合は-1
     * @exception None
     */
    public long open() {
    	long ret = 0;
    	if (this.file != null) {
	    	try {
	    		// The existing file is deleted and then created again, so earlier contents are
	    		// replaced by an empty file.
	    		if (this.file.exists()) {
	    			this.file.delete();
	    		}
	            this.file.createNewFile();
	            this.out = new BufferedOutputStream(new FileOutputStream(this.file), TempFile.BUFFERED_SIZE);
	            if (this.out == null) {
	            	this.out = new BufferedOutputStream(new FileOutputStream(this.file));
	            }
	            if (this.out != null) {
	            	// The result is the free space in bytes clamped to int, not the size of this
	            	// file.
	            	ret = ExternalStorage.getSize();
	            }
	    	} catch (SecurityException e) {
	    		ret = -1;
	    	} catch (IOException e) {
	    		ret = -1;
	    	}
    	}
        return ret;
    }
    
    /**
     * ファイル書き込み
     * 
     * @param data 書き込むバイト配列のポインタ
     * @param size 書き込むバイト配列のサイズ
     * @return 書き込みに成功した場合は書き込んだサイズ、書き込めない場合は0、失敗した場合は-1
     * @exception None
     */
    public int write(byte[] data, int size) {
    	int ret = 0;
		// Returns 0 without writing when storage is not writable or the stream is not open, and -1
		// only when the write itself throws.
		if ((true == ExternalStorage.isWriteable()) && (this.out != null)) {
	    	ret = -1;
	    	try {
				// A size larger than data.length throws and yields -1.
				this.out.write(data, 0, size);
				ret = size;
			} catch (Exception e) {
				// do nothing
			}
		}
        return ret;
    }
    
    /**
     * ファイル Flush
     * 
     * @param None
     * @return None
     * @exception None
     */
    public void flush() {
		if (true == ExternalStorage.isWriteable() && (this.out != null)) {
	    	try {
				this.out.flush();
			} catch (IOException e) {
				// do nothing
			}
		}
    }

    /**
     * 一時ファイルのClose
     * 
     * @param None
     * @return 閉じたファイルオブジェクト、開いていない場合や失敗した場合はnull
     * @exception None
     */
    synchronized public File close() {
        File ret = null;
        if (this.out != null) {
        	try {
        		// If flush or close throws, out keeps its value and the method returns null.
        		this.out.flush();
        		this.out.close();
        		this.out = null;
        		ret = this.file;
        	} catch (IOException e) {
        		// do nothing
        	}
        }
        return ret;
    }

    /**
     * 一時ファイルの削除
     * 
     * @param None
     * @return None
     * @exception None
     */
    synchronized public void delete() {
    	if (file != null) {
	        try {
	            if (file.exists()) {
	                // The stream is not closed here, so close should be called first while it is
	                // open.
	                file.delete();
	            }
	        } catch (SecurityException e) {
	        	// do nothing
	        }
    	}
    }
}
