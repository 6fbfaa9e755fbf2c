package com.fennoro.util;

/**
 * Description : This is common const static fields.
 */

public class Const
{

	// 配置文件用于保存界面相关的信息
	public static final String CONFIG_FILE_NAME = "app.surface.view_preferences";

	// 默认管理服务器地址
	public static final String DEFAULT_MANAGER_SRV_ADDR = "203.0.113.10";

}
