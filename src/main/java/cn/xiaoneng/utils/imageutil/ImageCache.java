package cn.xiaoneng.utils.imageutil;

/**
 * Slot for ImageShow's own file cache. Pictures are cached by Glide, so ImageShow only declares
 * the field and never creates one.
 */
public class ImageCache {
}
