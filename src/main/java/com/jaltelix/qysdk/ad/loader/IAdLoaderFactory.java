/*
 * Turns an ad type name into a matching IAdLoader instance.
 */
package com.jaltelix.qysdk.ad.loader;

public interface IAdLoaderFactory {
    IAdLoader getLoader(String type);
}
