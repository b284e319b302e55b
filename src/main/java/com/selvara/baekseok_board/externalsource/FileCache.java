package com.selvara.baekseok_board.externalsource;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCache {

    /**
     * <p>
     *     캐시 데이터를 담을 폴더
     *     Environment.getExternalStorageDirectory() 폴더 밑에 생성됨.
     * </p>
     */
    public enum CacheFolder{
        Default,
        Fonts,
        Presist,
        Temp
    }
    /**
     * <p>
     *     Key : CacheFolder, Value : 생성된 폴더
     * </p>
     *
     */
    Map<CacheFolder,File> mpCacheDir = new HashMap<>();
    private static FileCache _instance;
    private boolean isDefaultCacheDir = false;


    private FileCache(Context context) {


        // Find the dir to save cached files
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){


            // One folder per enum name is created directly under external storage, for example
            // "Temp".
            for(CacheFolder cf : CacheFolder.values()){
                File f = new File(android.os.Environment.getExternalStorageDirectory(), cf.name());
                mpCacheDir.put(cf, f);

                if (!f.exists()) f.mkdirs();
            }//end for;
        } else {
            // Without mounted external storage, only the Default entry is filled. getDir then maps
            // every folder to the internal cache directory, so clearing Temp there also clears
            // Default.
            isDefaultCacheDir = true;

            File defaultDir = context.getCacheDir();
            mpCacheDir.put(CacheFolder.Default, defaultDir);
            if (!defaultDir.exists()) defaultDir.mkdirs();

        }//end if;
    }//end constructor();

    /**
     * The first caller's context builds the instance, and later contexts are ignored. The storage
     * state is checked only once, at that first call.
     */
    public static synchronized FileCache getInstance(Context context){
        if (_instance == null) _instance = new FileCache(context);
        return _instance;
    }//end factory method;


    public String getFilename(CacheFolder cacheFolder, String url) {

        // The name is the URL's hashCode, so different URLs can collide onto one file. The folder
        // argument does not affect the name, and a null url throws.
        String filename = String.valueOf(url.hashCode());
        return filename;
    }
    public File getFile(CacheFolder cacheFolder, String url) {
        File f = new File(getDir(cacheFolder), getFilename(cacheFolder, url));
        return f;
    }
    public File getDir(CacheFolder cacheFolder) {
        return isDefaultCacheDir ? mpCacheDir.get(CacheFolder.Default) : mpCacheDir.get(cacheFolder);
    }


    /**
     * <p>
     *     해당 캐시폴더 아래의 파일들을 전부 삭제한다.
     * </p>
     *
     * @param cacheFolder 폴더enum
     */
    public void clear(CacheFolder cacheFolder) {
        File[] files = getDir(cacheFolder).listFiles();
        deleteFiles(files);
    }//end clear();

    /**
     * <p>
     *     임시 폴더에 있는 파일들을 모두 삭제한다.
     * </p>
     *
     */
    public void clearTemp(){
        File[] files = getDir(CacheFolder.Temp).listFiles();
        deleteFiles(files);
    }//end clearTemp();

    private void deleteFiles(File[] files){
        // listFiles returns null when the directory is missing or unreadable, so this is treated
        // as nothing to delete. Subdirectories that are not empty are not removed.
        if(files == null) return;
        for (File f : files) f.delete();
    }//end deleteFiles();

}//end class;
