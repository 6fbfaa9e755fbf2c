/*
 * Plain stand-in for ShareSDK's custom platform base (cn.sharesdk.framework.CustomPlatform); the
 * social services are not rebuilt and no custom platform exists here.
 */
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {

    protected CustomPlatform(String name) {
        super(name);
    }
}
