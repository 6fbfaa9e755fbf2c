/*
 * Maps channel names to numeric ids through two parallel arrays that must stay in the same order.
 */
package com.fennoro.mashangwan.utils;

public class MyChannel {
	static String channelName[]={"x360","baidu","yyb","wdj","uc","xm",
		                        "yyh","ls","az","lx","hw","vivo","oppo","jf","sg","wb",
		                        "wx","lt","xmt","pp","msw","hlx","test","hd"};
	//注意 是对应关系
	static int channelId[]={101,102,103,104,105,106,
		107,108,109,110,111,112,113,114,115,116,
		117,118,119,120,200,121,122,123};
	
	public static int GetChannelByName(String name)
	{
		int size=channelName.length>channelId.length?channelId.length:channelName.length;
		
		for (int i = 0; i < size; i++) 
		{
			if(channelName[i].equals(name))
			{
				return channelId[i];
			}
		}
		
		// Unknown and null names end here, giving the same 200 as "msw". For example, "vivo"
		// returns 112 and "abc" returns 200.
		return 200;
	}
	
}
