// Stand-in for the Umeng share SDK's UMImage: an image to share (only passed through).
package com.umeng.socialize.media;

/**
 * Lacks the SDK's constructors taking an image source.
 */
public class UMImage {
}
