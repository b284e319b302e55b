/*
 * Static helpers for local file work: checking, creating, deleting, copying and moving files,
 * listing a directory, saving a Uri's file, downloading over HTTP, hashing, and re-encoding JPEG
 * images. downloadImageFromUrl ties several of these together. It builds a target path with
 * getImageFileName, tries copy from the image loader's disk cache, falls back to BitmapUtil's
 * downloader, and then tells the gallery about the saved file. Image files live under
 * ShareValues.SAVE_IMAGE_PATH. Many methods catch their own exceptions and report failure through
 * a false or null return or a printed stack trace instead of throwing.
 */
package com.selvara.baekseok_board.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class FileUtil
{
	public static Boolean fileExist(String folder, String fileName)
	{
		//파일이 있는지 없는지 여부 체크.
		File file = new File(folder, fileName);
		if (file.exists())
		    return true;
		else
		    return false;
	}
	
	public static Boolean fileExist(String fileName)
	{
		File file = new File(fileName);
		if (file.exists())
		    return true;
		else
		    return false;
	}

	public static void fileMake(String makeFileName)
	{
		//문자열로 된 파일명을 받아 파일을 생성
		File file = new File(makeFileName);
		try {
		    // createNewFile returns false, with no exception, when the file already exists. An
		    // IOException, such as one from a missing parent directory, is printed and swallowed.
		    file.createNewFile(); //파일을 생성합니다.
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	public static void fileDelete(String deleteFileName)
	{ 
		File file = new File(deleteFileName); 
		// The boolean from delete is ignored, so a missing or undeletable file passes silently.
		file.delete(); 
	}

	public static boolean copy(String source, String target) {
		
		// This becomes true only after transferTo finishes. Any exception leaves it false.
		boolean isResult = false;
		
		if(source == null || target == null) { return false; }
		
		File sourceFile = new File(source);
	
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileChannel fcin = null, fcout = null;

		long size;
		
		try {
			inputStream = new FileInputStream(sourceFile);
			// Opening the target creates it or truncates an existing file before any bytes are
			// copied.
			outputStream = new FileOutputStream(target);
			fcin = inputStream.getChannel();
			fcout = outputStream.getChannel();

			size = fcin.size();
			// One transfer call from position 0 for the source size measured just before.
			fcin.transferTo(0, size, fcout);
			isResult = true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a null reference left by an earlier failed open, or a
			// failing close, does not skip the rest. The channels close before their streams.
			try { fcout.close(); } catch(Exception e) {}
			try { fcin.close(); } catch(Exception e) {}
			try { outputStream.close(); } catch(Exception e) {}
			try { inputStream.close(); } catch(Exception e) {}
		}
		
		return isResult;
	}
	
	public static void fileMove(String inFileName, String outFileName) 
	{	    
		try {
			FileInputStream fis = new FileInputStream(inFileName);
			FileOutputStream fos = new FileOutputStream(outFileName);

			int data = 0;

			// Copies one byte per read call until end of stream (-1).
			while((data=fis.read())!=-1) {
				fos.write(data);
			}
			fis.close();
			fos.close();

			// The source is deleted only when the copy and both closes finish without an
			// IOException.
			fileDelete(inFileName);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the path is not an existing directory, and a fixed-size list that rejects add and
	 * remove when it does.
	 */
	public static List<File> getDirFileList(String dirPath) {
        
		List<File> dirFileList = null; 
        File dir = new File(dirPath); 
     
        if ( dir.isDirectory()) { 
            File[] files = dir.listFiles(); 
            dirFileList = Arrays.asList(files); 
        } 
        return dirFileList; 
	}
	
	public static boolean savefile(Uri sourceuri, String destPath)
	{
	    boolean success = false;
		
	    // Only the Uri's path component is used, so the source must be a readable local file path.
	    String sourceFilename = sourceuri.getPath();

	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;

	    try 
	    {
	        bis = new BufferedInputStream(new FileInputStream(sourceFilename));
	        // Passing false for append makes an existing destination file be overwritten, not
	        // extended.
	        bos = new BufferedOutputStream(new FileOutputStream(destPath, false));
	        byte[] buf = new byte[1024];
	        int byteLeng = bis.read(buf);
	        while(byteLeng != -1) {
	            bos.write(buf, 0, byteLeng);
	            byteLeng = bis.read(buf);
	        }

	        success = true;
	    } catch (IOException e) {
	        success = false;
	    }
	    finally {
	        try {
	            // The null checks cover the case where an open failed before the stream was
	            // assigned.
	            if (bis != null)bis.close();
	            if (bos != null)bos.close();
	        } catch (IOException e) 
	        {
	        }
	    }
		
		return success;
	}

	public static void downloadFile(String url, File dest) {
	    try {
	        URL imageUrl = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	        // Connect and read each time out after 30000 ms. Redirects are followed, and the body
	        // is streamed into dest by copyStream.
	        conn.setConnectTimeout(30000);
	        conn.setReadTimeout(30000);
	        conn.setInstanceFollowRedirects(true);
	        InputStream is = conn.getInputStream();

	        OutputStream os = new FileOutputStream(dest);
	        copyStream(is, os);

	        os.close();
	        conn.disconnect();
	    } 
	    catch (Throwable ex) {
	    	ex.printStackTrace();
	        // Throwable is caught, so an OutOfMemoryError also lands here. It also triggers a
	        // clear of the image loader's memory cache.
	        if (ex instanceof OutOfMemoryError)
	        	ImageLoader.getInstance().clearMemoryCache();
	    }
	}
	
	public static boolean isExistImage( File f )
	{
		// A file of 500 bytes or fewer counts as not present.
		return (f.exists() && f.length() > 500);
	}
	
	public static String generateHash( File file ) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("SHA");
	        // The whole file is read into one array sized from its length before hashing.
	        byte[] data = new byte[(int) file.length()];
	        FileInputStream fis = new FileInputStream(file);
	        fis.read(data);
	        fis.close();
	        md.update(data);
	        byte[] digest = md.digest();
	        // Signum 1 keeps the value positive. BigInteger drops leading zeros, so a digest that
	        // starts with byte 0x0f gives a hex string starting with "f", shorter than the full
	        // digest length.
	        String hash = new BigInteger(1, digest).toString(16);
	        return hash;
	    } catch (Exception e) {
	    	// Any failure, including a missing file, gives null.
	    	return null;
	    }
	}
	
	public static void copyStream(InputStream is, OutputStream os)
	{
	    final int buffer_size=1024;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	            // Reads up to 1024 bytes per pass and writes exactly the count read. The loop ends
	            // when read returns -1. Neither stream is closed here; the caller owns both.
	            int count=is.read(bytes, 0, buffer_size);
	            if(count==-1)
	                break;
	            os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){}
	}
		
	/** 
	 * image url 로부터 이미지를 다운받아 저장.
	 * @param url 외부 이미지 주소
	 * @return 이미 저장된 파일이 있었는지 여부
	*/
	public static boolean downloadImageFromUrl( Activity activity, String url){
		
		// Null arguments return false, the same value as "no saved file yet".
		if(activity == null || url == null) { return false; }
		
		boolean isExist = false;
		String fileName = FileUtil.getImageFileName(url);
		File fChk = new File(fileName);
		// The result reports whether the file existed before this call, not whether saving worked.
		// When it exists, nothing is copied, downloaded or announced.
		isExist = fChk.exists();
		if(!isExist)
		{
			// The disk cache copy is tried first. A null cache entry or a failed copy falls
			// through to a network download.
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			boolean isSucess = false;
			if(f != null && FileUtil.copy(f.getAbsolutePath(), fileName)) {
				isSucess = true;
			}
			if(!isSucess) {
				String result = BitmapUtil.DownloadImageFromUrl( url, BitmapUtil.DownloadPath.SAVE_IMAGE);
				
				if(result != null) {
					// The downloader's returned path replaces the computed name, so the gallery is
					// told about the file that was actually written.
					fileName = result;
					isSucess = true;
				}
			}
			
			if(isSucess) {
				CommonUtil.notifyGalleryApp(activity, fileName);
			} else {
				DialogUtils.getInstance().showToast(activity, R.string.loadFail);
			}
		}

		return isExist;
	}
	
	public static String getImageFileName(String url) {
		String fileName = null;
		try {
			String imgType = BitmapUtil.getImageFormatType(url);
			// For example, a url whose hashCode is -12345 and an imgType of ".jpg" give
			// SAVE_IMAGE_PATH + "/hoseoboard_-12345.jpg". The hash can be negative. Any exception,
			// such as a null url, leaves the result null.
			fileName = ShareValues.SAVE_IMAGE_PATH+"/"+LocalValues.APP_TITLE+"_"+url.hashCode()+imgType;
		} catch(Exception e) {
			
		}
		return fileName;
	}
	public static File compressImage(File image){
		// Matching is case-sensitive and anywhere in the name, so "photo.JPG" is not re-encoded.
		// Every file not re-encoded is returned as passed in.
		if(image.getName().contains("jpg") || image.getName().contains("jpeg")){
			image = compressJpg(image);
		}
		else if(image.getName().contains("png")){
		}
		return image;
	}

	public static int exifOrientationToDegrees(int exifOrientation) {
		// Only the three rotate tags give nonzero degrees. Any other orientation value maps to 0.
		if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
			return 90;
		} else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
			return 180;
		} else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
			return 270;
		}
		return 0;
	}
	
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// Zero degrees or a null bitmap returns the input untouched.
		if( degrees != 0 && bitmap != null ) {
			Matrix m = new Matrix();
			// Rotation pivots on the bitmap's centre.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if( bitmap != converted ) {
					// The input bitmap is recycled once a new one exists, so callers must use only
					// the returned bitmap afterwards. On OutOfMemoryError the original comes back
					// unrotated.
					bitmap.recycle();
					bitmap = converted;
				}
			} catch(OutOfMemoryError e) {
				// rotating bitmap ran out of memory!
			}
		}
		return bitmap;
	}

	private static File compressJpg(File jpg){
		try{
			InputStream in = new FileInputStream(jpg);
			try{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Every call writes to the same compress.jpg path, overwriting the previous
				// output.
				File compressedFile = new File(ShareValues.SAVE_IMAGE_PATH+"/compress.jpg");
				OutputStream out = new FileOutputStream(compressedFile);
				try{
					// Re-encodes at JPEG quality 85. A bitmap that fails to decode throws here and
					// is caught below, returning the original file.
					if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out))
					{
						throw new Exception("Failed to save the image as a JPEG");
					}
				} finally {
					out.close();
				}
				return compressedFile;
			} finally {
				in.close();
			}
		}
		catch (Exception e) {
			System.out.println("compressJpg Error : "+e);
		}            
		return jpg;     
	}
	private static File compressPng(File png){
		try{
			InputStream in = new FileInputStream(png);
			try{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				File compressedFile = new File(ShareValues.SAVE_IMAGE_PATH+"/compress.png");
				OutputStream out = new FileOutputStream(compressedFile);
				try{
					if(!bitmap.compress(Bitmap.CompressFormat.PNG, 40, out))
					{
						throw new Exception("Failed to save the image as a PNG");
					}
				} finally {
					out.close();
				}
				return compressedFile;
			} finally {
				in.close();
			}
		}
		catch (Exception e) {
			System.out.println("compressPng Error : "+e);
		}            
		return png;     
	}


}
