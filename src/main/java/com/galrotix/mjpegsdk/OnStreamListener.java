package com.galrotix.mjpegsdk;

/**
 * quality comes from a signed byte, so it ranges from -128 to 127.
 */
public interface OnStreamListener {

    /**
     * 视频数据
     * @param datas
     * @param quality
     * @param appendix
     */
    void onVideo(byte[] datas, int quality, byte[] appendix);

    void onReceiver(byte[] datas);
}
