/*
 * Groups the enums shared across the ad package, most carrying a string or size read through a
 * getter. The private constructor means the outer class is never instantiated, so callers use only
 * the nested types. EngineFile adds two static lookups that scan its constants by file name.
 */
package kr.co.dravibex;

public final class DravibexConstans
{
  public static enum IconAlign { LEFT, RIGHT; }
  
  public static enum AdStatus { STARTED, FINISHED, TERMINATED; }
  
  /**
   * Each constant carries a two-letter code returned by getValue; DEFAULT and BOTTOM_RIGHT share
   * BR, so the code alone cannot tell them apart.
   */
  public static enum VRAlign
  {
    DEFAULT("BR"), 
    
    TOP_LEFT("TL"), 
    TOP_CENTER("TC"), 
    TOP_RIGHT("TR"),
    
    MIDDLE_LEFT("ML"), 
    MIDDLE_CENTER("MC"), 
    MIDDLE_RIGHT("MR"),
    
    BOTTOM_LEFT("BL"), 
    BOTTOM_CENTER("BC"), 
    
    BOTTOM_RIGHT("BR")


;
    
    private String value;
    private VRAlign(String value) {
      this.value = value;
    }    
    public final String getValue() {
      return value;
    }
  }
  
  public static enum DownloadStatus { SUCCESS, ERROR, EXIST_FILE, DOWNLOADING; }
  
  public static enum EngineFile
  {
    SO_32("libtridadrra1127.so", 3105660L), 
    SO_64("libtridadrra1127_64.so", 5776040L), 
    LUA_COMMON("_TriDCommon.lua", 357013L), 
    LUA_DYNAMIC("_TriDDynamicData.lua", 2201L), 
    LUA_STARTUP("_TriDStartup.lua", 555L), 
    LUA_JSON("json.lua", 18296L);
    
    /**
     * Returns the stored size of the constant whose name matches, or 0 when none does; the loop
     * never breaks, so a later match would win.
     */
    public static long getFileSize(String fileName) { long size = 0L;
      for (EngineFile engineFile : values())
      {
        if (engineFile.getName().equals(fileName)) {
          size = engineFile.getSize();
        }
      }
      return size;
    }
    
    /**
     * Stops at the first case-sensitive name match; a null fileName gives false, because equals is
     * called on the stored name.
     */
    public static boolean isContains(String fileName) {
      boolean isInclude = false;
      for (EngineFile engineFile : values())
      {
        if (engineFile.getName().equals(fileName)) {
          isInclude = true;
          break;
        }
      }
      return isInclude;
    }
    
    private EngineFile(String name, long size)
    {
      this.fileName = name;
      this.fileSize = size;
    }
    
    public final String getName() {
      return fileName;
    }
    
    public final long getSize() {
      return fileSize;
    }
    
    private final String fileName;
    private final long fileSize;
  }
  
  public static enum DravibexType {
    ICON("ICON"), BANNER("BANNER"), 
    
    INTERSTITIAL("FULL"), INTRO("FULL"), HOME_SECTION("FULL"), VIRTUAL("VIRTUAL"), 
    
    LOADING("FULL"), INTERSTITIAL_OLD("FULL");
    
    private String value;
    
    private DravibexType(String value) {
      this.value = value;
    }
    
    public final String getValue() {
      return value;
    }
  }
  
  public static enum AdEvent {
    CLICKED, CLOSED, CLEARED, FORCED_CLOSE;
  }
  
  /**
   * Values repeat across groups; LOADING_REQUEST, ERROR_DLL_1 and GYRO_START all hold 1, so a
   * value must be read with its constant.
   */
  public static enum ContentsEvent {
    LOADING_REQUEST("1"), LOADING_COMPLETE("2"), PLAY_REQUEST("3"), PLAY_COMPLETE("4"), 
    
    REPLAY("5"), FORCE_CLOSE_NO_ENGINE("6"), FORCE_CLOSE_CONTENTS_ERROR("7"), 
    
    CONTENTS_CLOSE("8"), FORCE_CLOSE_ENGINE_ERROR("9"), CONTENTS_EXPAND_START("10"), CONTENTS_EXPAND_COMPLETE("11"), 
    
    CONTENTS_ACTION(""), CLOSE_BUTTON("0"), ERROR_DLL_1("1"), ERROR_DLL_2("2"), ERROR_DLL_3("3"), ERROR_DLL_4("4"), 
    
    ERROR_DLL_9("9"), ERROR_UNSUPPORTED_OPENGL("20"), GYRO_START("1"), GYRO_STOP("2"), MIC_START("3"), MIC_STOP("4"), 
    
    GYRO_ERROR("5"), MIC_ERROR("6"), VR_START("7"), VR_STOP("8"), VR_ERROR("9");
    
    private ContentsEvent(String value) {
      this.value = value;
    }
    
    private int code;
    private String value;
    
    public final int getCode() { return code; }
    
    public final String getValue() {
      return value;
    }
    
    /**
     * Changes the value on the shared enum constant itself, so every user in the process sees the
     * new value.
     */
    public final void setValue(String value) {
      this.value = value;
    }
  }
  
  public static enum MenuState { ALL, CLOSE_ONLY, CLOSE_EXCEPT, DISABLE;
  }
  
  private DravibexConstans() {}
}
