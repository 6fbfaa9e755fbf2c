/*
 * Wraps external storage: it checks that storage is mounted, builds paths under its root, reports
 * sizes in megabytes, and reads and writes whole files and cached images there. Every method first
 * calls isSDCardMounted and returns null or -1, or does nothing, when storage is absent. Image
 * files live under getImgSaveDir and are named by getImgFileName from the source URL, so saveImg
 * and readBitmapFromFile resolve the same file for the same URL. I/O errors are printed and
 * swallowed, so callers see only a null result or a file that was not written.
 */
package com.fennoro.mashangwan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardUtils {
	
	
	//根据情况判断SD卡有没有挂载
	public static boolean isSDCardMounted() {		
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	//得到SD卡根目录的路径
	public static String getRootDir(){
		if(isSDCardMounted()){
			// Appending "" turns the File into its path string.
			return Environment.getExternalStorageDirectory().getAbsoluteFile()+"";	
		}		
		return null;
	}
	
	public static String getImgSaveDir(){
		if(isSDCardMounted()){
			// The relative part "fennoro/img" has two levels, and saveImg's mkdirs creates both
			// when missing.
			return SDCardUtils.getRootDir()+File.separator+"fennoro/img";	
		}		
		return null;
	}

	//获取SD卡的总容量大小，单位：M
	public static int getTotalSize(String path){
		if(isSDCardMounted()){
			StatFs sf = new StatFs(path);
			int blockCount = sf.getBlockCount();
			int blockSize = sf.getBlockSize();
			// The long cast keeps the product from overflowing int: 1,000,000 blocks of 4096 bytes
			// is 4,096,000,000 bytes, which /1024/1024 turns into 3906.
			return (int) ((long) blockCount * blockSize / 1024 / 1024);
		}		
		return -1;
	}
	
	//获取SD卡上可用空间大小，单位：M
	public static int getAvailableSize(String path){
		if(isSDCardMounted()){
			StatFs sf = new StatFs(path);
			int availalbleBlocks = sf.getAvailableBlocks();
			int blockSize = sf.getBlockSize();
			return (int) ((long) availalbleBlocks * blockSize / 1024 / 1024);
		}		
		return -1;
	}
	
	//将byte 数组写入输出流，再存到SD卡上
	public static void writeDataToFile(byte[] buffer, String saveDir, String fileName){
		if (isSDCardMounted()) {
			// saveDir is relative to the storage root and may hold several levels; mkdirs creates
			// any that are missing.
			File dirFile = new File(getRootDir() + File.separator + saveDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(new File(dirFile, fileName)));
				bos.write(buffer);
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	//根据文件的保存路径，将数据从SD卡上读入输入流，再转换成byte数组
	public static byte[] readDataFromFile(String saveDir, String fileName){
		if (isSDCardMounted()) {
			// A missing file returns null before anything is opened, and read errors also end in
			// null.
			File dirFile = new File(getRootDir() + File.separator + saveDir,fileName);
			if (!dirFile.exists()) {
				return null;
			}
			try {
				FileInputStream fis = new FileInputStream(dirFile);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int lenth = -1;
				// Copies in 1024-byte chunks until read returns -1, writing only the lenth bytes
				// actually read in each pass.
				while ((lenth = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, lenth);
				}
				baos.flush();
				fis.close();
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		return null;
		
	}	
	
	//将图片加载下来的数据，缓存到SD卡上
	public static void saveImg(String url, byte[] buffer) {		
		if (isSDCardMounted()) {
			File dirFile = new File(getImgSaveDir());
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
	
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(new File(dirFile,
								getImgFileName(url))));
				bos.write(buffer);
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//保存Bitmap数据到SD卡上
	public static void saveImg(String url, Bitmap bitmap,
			Bitmap.CompressFormat froFormat) {
		if (isSDCardMounted()) {
			File dirFile = new File(getImgSaveDir());
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(new File(dirFile,
						getImgFileName(url)));
				bitmap.compress(froFormat, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}
	
	//根据图片的url读入保存在SD卡上的图片数据，并转换成Bitmap返回
	public static Bitmap readBitmapFromFile(String url) {
		Bitmap bitmap = null;
		if (isSDCardMounted()) {
			File dirFile = new File(getImgSaveDir(), getImgFileName(url));
			if (dirFile.exists()) {
				// decodeFile also returns null when the file cannot be decoded, so a null result
				// means missing, unmounted or unreadable.
				bitmap = BitmapFactory.decodeFile(dirFile.toString());
			}
		}		
		return bitmap;
	}
	
	//根据图片的url生成图片的file名称
	public static String getImgFileName(String url) {
		// Keeps the text after the last slash, e.g. "a/b/c.png" gives "c.png"; a URL with no slash
		// is used whole. URLs that end in the same name share one cache file.
		return url.substring(url.lastIndexOf("/") + 1);
	}

}
