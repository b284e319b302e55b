package com.selvara.baekseok_board.versionChecker;

/**
 * Json 을 파싱해, 정보를 저장할 클래스
 */
public class VersionInfoDTO {
	
	 /**
	  * version(업데이트 버전정보)
	  */
	 public String version;
	 
	 /**
	  * 강제 업데이트 여부(디폴트는 false 이다)
	  */
	 public boolean isMustUpdate;
	 
	 /**
	  * 어플리케이션 업데이트시 노출될 메세지
	  */
    public String notice;
    
    /**
     * 패키지 명
     */
    public String packageName;
    
	/**
	 * Used only for readable logging of the parsed fields.
	 */
	@Override
	public String toString() {
		return "VersionInfoDTO [version=" + version + ", isMustUpdate="
				+ isMustUpdate + ", notice=" + notice + ", packageName="
				+ packageName + "]";
	}
	
	
}
