/*
 * Uploads one image to a server endpoint chosen by UploadImgType and reports the outcome to a
 * FileUploaderListener. startFileUploadThread shows a progress dialog and submits a
 * FileUploadThread. That thread checks the network, shrinks the image when it exceeds the type's
 * pixel limit and rejects files over 5 MB. For general and background images it also skips
 * animated GIFs and compresses. It then builds the query string and calls sendFile for a multipart
 * POST, whose bytes pass through CoutingOutputStream to update the shared progress fields and the
 * dialog. Toasts and listener callbacks are posted through a Handler made at construction, and a
 * final delayed post closes the dialog.
 */
package com.selvara.baekseok_board.fileuploader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.thread.ThreadPoolManager;
import com.selvara.baekseok_board.utils.BitmapUtil;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.FileUtil;
import com.selvara.baekseok_board.utils.L;
import com.selvara.baekseok_board.utils.NetworkUtil;
import com.selvara.baekseok_board.utils.StringUtil;
import com.selvara.baekseok_board.utils.UriUtil;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploader {

	/**
	 * Picks the target URL and pixel limit, and whether the GIF and compression steps run.
	 */
	public enum UploadImgType{
		Default,
		UserProfile,
		UserPageBg,
		UserProfileEmpty
	}
	
	/**
	 * Callbacks are posted through handler, so they run on the thread that built this
	 * FileUploader.
	 */
	public interface FileUploaderListener
	{
		/**
		 * imageIndex is 0 when the reply lacks one or after a profile deletion, which also passes
		 * selfPath "null".
		 */
		public void OnCompleted(int imageIndex, String selfPath, boolean isGif);
		public void OnFailed();
		public void OnOverSize();
	}
	
	public static final String url_DefaultImg = ServerValues.ROOT_WEB_URL + "imgUpload.php";
	public static final String url_UserProfile = ServerValues.ROOT_WEB_URL + "upImgUpload.php";
	public static final String url_UserProfileEmpty = ServerValues.ROOT_WEB_URL + "upImgEmpty.php";
	public static final String url_UserMainBg = ServerValues.ROOT_WEB_URL + "upMainBgUpload.php";
	/**
	 * Square limit for the profile types; general and background images use 600x800, or 900x1200
	 * when the name contains jpg or jpeg.
	 */
	public static final int MAX_SIZE_USER_PROFILE = 300;
	public static final int MAX_WIDTH_DEFAULT = 600, MAX_HEIGHT_DEFAULT = 800;
	public static final int MAX_WIDTH_COMPRESS = 900, MAX_HEIGHT_COMPRESS = 1200;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; the over-size toast shows this divided by 1048576, which
	 * is 5.
	 */
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 5; // 5MB
	
	/**
	 * Shared by sendFile and CoutingOutputStream: totalSize is the file length, and progressSize
	 * counts bytes written so far, capped at totalSize.
	 */
	private int totalSize = 0;
	private int progressSize = 0;
	private ProgressDialog progressDlg;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so FileUploader must be
	 * built on a thread that has one, and all posts run there.
	 */
	Handler handler = new Handler();	
	private UploadImgType uploadImgType;
	private Context context;
	/**
	 * Computed in setUploadImageType; FileUploadThread receives a copy and appends query
	 * parameters only to that copy.
	 */
	private String uploadUrl;
	private FileUploaderListener listener;
	
	public FileUploader(Context context, UploadImgType type)
	{
		this.context = context;
		setUploadImageType(type);
	}
	
	public void setUploadImageType(UploadImgType imgType){
		uploadImgType = imgType;
		// The URL is rebuilt now, so the profile types capture MainUserCtrl.m_UserInfo as it is at
		// this call.
		uploadUrl = getUploadUrl(uploadImgType);
	}
	
	/**
	 * The profile types put user fields in the query; for example, userIndex 7 gives
	 * upImgEmpty.php?userIndex=7&imgUrl=null.
	 */
	private String getUploadUrl(UploadImgType imgType){
		StringBuilder sb = new StringBuilder();
		switch(imgType){
		case Default:
			sb.append(url_DefaultImg);
			break;
		case UserProfile:
			sb.append(url_UserProfile).append("?imgUrl=").append(MainUserCtrl.m_UserInfo.imgUrl);
			break;
		case UserProfileEmpty:
			sb.append(url_UserProfileEmpty).append("?userIndex=").append(MainUserCtrl.m_UserInfo.userIndex).append("&imgUrl=null");
			break;
		case UserPageBg:
			sb.append(url_UserMainBg);
			break;
		}
		return sb.toString();
	}
	
	/**
	 * Returns the response body as a string, or null when the POST throws or gives no response or
	 * entity; the caller treats null as a failure.
	 */
	public String sendFile(Context context, String serverUrl, String selectedFilePathString) {
        String serverResponse = null;
        // Reset for each upload so the dialog starts from zero.
        progressSize = 0;
        File selectedFile = new File(selectedFilePathString);
        
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(serverUrl);
            ContentBody fieldBin = new FileBody(selectedFile);
            // The session id is read from shared preferences, with "null" as the default, and sent
            // as a header.
            String sessionID = (String) CommonUtil.getSharedPreferences(context, "UserInfo", "sessionID", "null");
            httpPost.setHeader("sessionID", sessionID);
    		    		
            File file = new File(selectedFilePathString);
    		// The progress total is the raw file length; multipart framing writes more bytes than
    		// this, which is why the counters clamp.
    		totalSize = (int)file.length();
    		
    		MultipartEntity reqEntity = new MultipartEntity() {
    			@Override
    			public void writeTo(OutputStream outstream)
    					throws IOException {
    				// Wrapping the stream sends every body byte through the counter that drives
    				// the dialog.
    				super.writeTo(new CoutingOutputStream(outstream));
    			}
    		};
    		reqEntity.addPart("file", fieldBin);
    		httpPost.setEntity(reqEntity);
    		// the query string carries the session id, so only the path is logged
    		L.p("post = " + httpPost.getMethod() + " " + httpPost.getURI().getPath());
    		
    		HttpResponse response = httpClient.execute(httpPost);

    		if (response != null) {
    			HttpEntity resEntity = response.getEntity();
    			if (resEntity != null) {
    				serverResponse = EntityUtils.toString(resEntity);
    			}
    		} else {
    			System.out.println("::::: response Null :: ");
    		}
        } catch (Exception e) {
        	 System.out.println("::::: response Error :: " + e.toString());
        }
        return serverResponse;
    }
	
	/**
	 * Shows the dialog on the caller's thread before submitting; the thread gets uploadUrl as it
	 * is at this call.
	 */
	public void startFileUploadThread(Context context, Uri fileUri, boolean selfTake)
	{
		progressDlg = DialogUtils.getInstance().showProgressBarDialog(context, R.string.uploading);
		ThreadPoolManager.submit_onlyOne(new FileUploadThread(context, fileUri, uploadUrl, selfTake));
	}
	
	/**
	 * Runs one upload off the caller's thread; its toasts and listener calls go through handler.
	 */
	class FileUploadThread extends Thread{
		Uri fileUri;
		Context context;
		String url, savePath; 
		boolean selfTake;
		
		public FileUploadThread(Context cont, Uri uri, String url, boolean selfTake){
			this.fileUri = uri;
			this.context = cont;
			this.selfTake = selfTake;
			this.url = url;
		}
		
		public void run(){
			if (NetworkUtil.isConnected(context)) {
				
				if (fileUri == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.getInstance().showToast(context, R.string.uploadFail);
							if (progressDlg != null) progressDlg.dismiss();
						}
					});
					return;
				}
				
				// A Uri whose text is exactly "profile" asks for the profile image to be deleted
				// instead of uploaded.
				if (fileUri.toString().equals("profile")) {
					L.p("Profile Empty");
					JSonParser parser = new JSonParser(context);
					
					final boolean deleted = parser.deleteUserProfile(getUploadUrl(UploadImgType.UserProfileEmpty));
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Only a successful delete reports completion, with index 0 and path
							// "null"; a failed delete reports nothing.
							if (deleted && listener != null) listener.OnCompleted(0, "null", false);
							if (progressDlg != null) progressDlg.dismiss();
						}
					});
					return;
				}
				
				// Name for the resized copy; a name without a dot gets .jpg, so if
				// StringUtil.getFilename yields 42 it becomes 42.jpg.
				String filename = "temp.jpg";
				if (fileUri != null && fileUri.getPath().length() > 0) {
					filename = StringUtil.getFilename(fileUri.getEncodedPath());
					if (filename.indexOf(".") == -1) filename += ".jpg";
				}
				
				int maxWidth, maxHeight;
				// A case-sensitive substring test: photo.jpeg gets 900x1200, while photo.png or
				// photo.JPG gets 600x800.
				if (uploadImgType == UploadImgType.Default || uploadImgType == UploadImgType.UserPageBg){
					if (filename.contains("jpg") || filename.contains("jpeg"))
					{
						maxWidth = MAX_WIDTH_COMPRESS;
						maxHeight = MAX_HEIGHT_COMPRESS;
					}
					else
					{
						maxWidth = MAX_WIDTH_DEFAULT;
						maxHeight = MAX_HEIGHT_DEFAULT;
					}
				} else{
					maxWidth = MAX_SIZE_USER_PROFILE;
					maxHeight = MAX_SIZE_USER_PROFILE;
				}
				boolean isBigger = BitmapUtil.isBiggerThen(context, fileUri, maxWidth, maxHeight);
				
				File deleteFile = null;
				// Oversized images are resized into a file in the external storage root, and that
				// copy is deleted at the end; a source used at its own path is not deleted here.
				if (isBigger) {
					Bitmap resizedBit = BitmapUtil.resizeBitmap(context, fileUri, maxWidth, maxHeight);
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filename;
					deleteFile = new File(savePath);
					try {
						if (resizedBit != null && savePath != null) {
							BitmapUtil.SaveBitmapToFileCache(resizedBit, deleteFile);
						}
					} catch (Throwable t) {
						// A failed save clears savePath, so the failure branch below reports it.
						savePath = null;
					}
				} else {
					savePath = UriUtil.getPath(context, fileUri);
					if (savePath != null) deleteFile = new File(savePath);
				}
				
				if (savePath == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.getInstance().showToast(context, R.string.uploadFail);
							if (progressDlg != null) progressDlg.dismiss();
						}
					});
					return;
				}
									
				// The size is checked before compressImage; above 5,242,880 bytes the listener
				// gets OnOverSize and nothing is sent.
				if (deleteFile.exists()) {
					if (deleteFile.length() > MAX_FILE_SIZE) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null) listener.OnOverSize();
								String sizeMessage = context.getString(R.string.doNotUploadOverSize, (MAX_FILE_SIZE / 1048576));
								DialogUtils.getInstance().showToast(context, sizeMessage);
							}
						});
					} else {
						boolean hasFrame = false;
						String resultPath = null;		
						File showBitmapFile = new File(savePath);
						if (uploadImgType == UploadImgType.Default || uploadImgType == UploadImgType.UserPageBg) {
							// The GIF and compression steps run only for general and background
							// images, so profile images upload uncompressed.
							hasFrame = BitmapUtil.hasFrameGif(context, fileUri);
							
							// animated GIFs are not uploaded
							if (hasFrame) {
								if (progressDlg != null) progressDlg.dismiss();
								resultPath = "gif";
								handler.post(new Runnable() {
									@Override
									public void run() {
										DialogUtils.getInstance().showToast(context, R.string.NoGIF);
									}
						        });
							}
							
							if (resultPath == null) {
								// fileSize and hashcode describe the compressed file, which is the
								// one sent.
								showBitmapFile = FileUtil.compressImage(showBitmapFile);
								long fileSize = showBitmapFile.length();
								String hashcode = FileUtil.generateHash(showBitmapFile);
								// This branch opens the query with ?, while profile URLs already
								// carry one, so the parameters below always join with &.
								url = url + "?fileSize=" + fileSize;
								url = url + "&hashcode=" + hashcode;
							}
						}	
						
						if (resultPath == null){
							if (hasFrame) url += "&hasFrame=" + hasFrame;
							if (selfTake) url += "&selfTake=" + selfTake;
							final String sessionID = (String) CommonUtil.getSharedPreferences(context, "UserInfo", "sessionID", "null");
							// The session id travels in the query as well as in sendFile's header.
							url += "&sessionID=" + sessionID;
							String response = sendFile(context, url, showBitmapFile.getAbsolutePath());
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								// getString throws when result or savedPath is missing, which
								// leads to the catch below; optInt gives 0 when imageIndex is
								// absent.
								final String result = obj.getString("result");
								final String savedPath = obj.getString("savedPath");
								final int imageIndex = obj.optInt("imageIndex");
								final boolean frameFlag = hasFrame;
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Any result beginning with fail counts as failure; every
										// other result is reported as success.
										if (result.startsWith("fail")) {
											if (listener != null) listener.OnFailed();
										} else {
											if (listener != null) listener.OnCompleted(imageIndex, savedPath, frameFlag);
										}
									}
								});
							} catch (Exception e) {
								// no reply (null) or one without result and savedPath: the upload failed
								e.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (listener != null) listener.OnFailed();
									}
								});
							}
						}
					}
					// Removes only the resized copy made above.
					if (isBigger) {
						deleteFile.delete();
					}
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtils.getInstance().showToast(context, R.string.NeedInternet);
					}
				});
			}
			// Posted after the result callbacks, so it runs after them; the 200 ms delay and the
			// empty catch cover a dialog that has already closed.
			handler.postDelayed(new Runnable() {
        		@Override
          		public void run() {
					try {
						if (progressDlg != null) progressDlg.dismiss(); 
          			} catch (Exception e) {}
          		}
    		}, 200);
		}
	}
	
	/**
	 * Each overload writes to out directly, because FilterOutputStream's array writes would send
	 * each byte back through write(int) and count it twice.
	 */
	class CoutingOutputStream extends FilterOutputStream {
		CoutingOutputStream(final OutputStream out) {
	        super(out);
	    }
		
		@Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            progressSize += 1;
            // Clamped because multipart headers and boundaries are counted too; a 1000-byte file
            // stops at 1000.
            if (progressSize > totalSize) progressSize = totalSize;
            if (progressDlg != null ){
            	// Runs on the upload thread, inside sendFile's execute call.
            	progressDlg.setMax(totalSize);
            	progressDlg.setProgress(progressSize);
            }
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            out.write(buffer);
            progressSize += buffer.length;
            if (progressSize > totalSize) progressSize = totalSize;
            if (progressDlg != null ){
            	progressDlg.setMax(totalSize);
            	progressDlg.setProgress(progressSize);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            progressSize += length;
            if (progressSize > totalSize) progressSize = totalSize;
            if (progressDlg != null ){
            	progressDlg.setMax(totalSize);
            	progressDlg.setProgress(progressSize);
            }
        }
	}
	
	public void setListener(FileUploaderListener listener){
		this.listener = listener;
	}
}
