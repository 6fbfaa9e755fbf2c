/*
 * Holds login, web address and port, id, px, py, machine name and firewall values, all set once in
 * the constructor; no setters are provided.
 */
package com.fennoro.util;

public class stuParam_win
{
	private String user;
	private String pwd;
	private String webIp;
	private int webPort;
	private String uuid;
	private int px;
	private int py;
	private String pcName;
	private int firewall;

	/**
	 * No argument is checked; null strings are stored as given and returned unchanged by the
	 * getters.
	 */
	public stuParam_win(String s_user, String s_pwd, String s_webIp, int i_webPort, String s_uuid, int i_px,
			int i_py, String s_pcName, int i_firewall)
	{
		user = s_user;
		pwd = s_pwd;
		webIp = s_webIp;
		webPort = i_webPort;
		uuid = s_uuid;
		px = i_px;
		py = i_py;
		pcName = s_pcName;
		firewall = i_firewall;
	}
	
	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getWebIp() {
		return webIp;
	}

	public int getWebPort() {
		return webPort;
	}

	public String getUuid() {
		return uuid;
	}

	public int getPx() {
		return px;
	}

	public int getPy() {
		return py;
	}

	public String getPcname() {
		return pcName;
	}
	
	public int getFirewall() {
		return firewall;
	}
}
