/*
 * Loads the native "mjpeg_jni" library and exposes a lazily created shared instance. That instance
 * starts the native server once, on a background thread. functionPicture and functionMessage pass
 * each picture or message to every registered listener, and sendCommand hands bytes to native
 * code. Listeners sit in a copy-on-write list, so they can be added or removed while a dispatch
 * loop runs.
 */
package com.galrotix.mjpegsdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamClient {

    private String TAG = StreamClient.class.getSimpleName();

    static {
        System.loadLibrary("mjpeg_jni");
    }

    private static StreamClient mStreamClient;

    private boolean isStartServer = false;

    public static StreamClient getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mStreamClient == null) {
            //同步锁
            synchronized (StreamClient.class) {
                if (mStreamClient == null) {
                    mStreamClient = new StreamClient();
                }
            }
        }
        return mStreamClient;
    }

    public void startServer() {
        if (!isStartServer) {
            Log.i(TAG, "starting BL server...");
            // Set before the thread starts, so a second call returns without starting another
            // server.
            isStartServer = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nativeStartServer();
                }
            }).start();
        }
    }

    /**
     * Iteration walks a snapshot; adding one listener twice gives two callbacks per event.
     */
    private List<OnStreamListener> onStreamListeners = new CopyOnWriteArrayList<>();

    public void setOnStreamListener(OnStreamListener mOnStreamListener) {
        if (onStreamListeners != null) {
            onStreamListeners.add(mOnStreamListener);
        }
    }

    public void removeOnStreamListener(OnStreamListener mOnStreamListener) {
        if (onStreamListeners != null) {
            onStreamListeners.remove(mOnStreamListener);
        }
    }

    private native void nativeStartServer();

    /**
     * seq is not used; quality is widened with sign, so byte -1 reaches onVideo as -1, not 255.
     */
    public void functionPicture(byte[] datas, long seq, byte quality, byte[] appendix) {
        if (onStreamListeners != null && onStreamListeners.size() > 0) {
            for (OnStreamListener mOnStreamListener : onStreamListeners) {
                mOnStreamListener.onVideo(datas, quality, appendix);
            }
        }

    }

    public void functionMessage(byte[] datas) {
        if (onStreamListeners != null && onStreamListeners.size() > 0) {
            for (OnStreamListener mOnStreamListener : onStreamListeners) {
                mOnStreamListener.onReceiver(datas);
            }
        }
    }

    public void sendCommand(byte[] datas) {
        // The native result is discarded.
        nativeSendCommand(datas);
    }

    private native int nativeSendCommand(byte[] datas);

}
