package cn.xiaoneng.album.cameraselect.bean;

/**
 * A picture on the device, as listed in the camera strip.
 */
public class Image {

    public String path;
    public boolean isChecked;

    public Image(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
