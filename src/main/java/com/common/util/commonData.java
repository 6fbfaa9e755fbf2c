/*
 * Shared constants for an intent extra, plus share title and text whose setters ignore null. As a
 * result the getters never return null.
 */
package com.common.util;

public class commonData {
	/**
	 * Key of an intent extra whose value is registerType or changePasswordType, telling the target
	 * screen which flow to run.
	 */
	public static final String vType = "validateType";
	//for intent of register
	
	public static final int registerType = 0;
    public static final int changePasswordType = 1;
    //私有的一些变量
    private static String shareTitle = "欢迎加入%s的世界";
    private static String shareText = "示例项目组";
    
    /**
     * 分享标题
     * @param set
     */
    public static void SetShareTitle(String set){
    	if(null != set){
    		shareTitle = set;
    	}
    }
    
    public static String GetShareTitle(){
    	return shareTitle;
    }
    
    /**
     * 分享内容
     * @param set
     */
    public static void SetShareText(String set){
    	if(null != set){
    		shareText = set;
    	}
    }
    
    public static String GetShareText(){
    	return shareText;
    }
}
