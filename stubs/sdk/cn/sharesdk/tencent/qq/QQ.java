/*
 * Plain stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ); the social services are not rebuilt.
 * ShareSDK.getPlatform gives the platform of this name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
