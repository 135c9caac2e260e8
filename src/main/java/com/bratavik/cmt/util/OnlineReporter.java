/*
 * Sends a single heartbeat frame carrying a device number over a plain TCP socket on its own
 * thread, then closes the socket.
 */
package com.bratavik.cmt.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OnlineReporter extends Thread {
    public static final String IP = "203.0.113.10";
    public static final int PORT = 903;
    
    private String mDeviceNO;
    
    private static final String TAG = "OnlineReporter";
    /**
     * Connect timeout in milliseconds, 30 s.
     */
    private static final int TIMEOUT = 30000;

    public OnlineReporter(String deviceNo) {
        this.mDeviceNO = deviceNo;
    }

    public void run() {
        // Nothing is sent without a device number.
        if (TextUtils.isEmpty(mDeviceNO)) {
            return;
        }
        try {
            Socket s = null;
            try {
                Log.i("Test", "start heart bit upload");
                s = new Socket();
                InetAddress in = InetAddress.getByName(IP);
                s.connect(new InetSocketAddress(in, PORT), TIMEOUT);
                OutputStream out = s.getOutputStream();
                // For device number A1 the frame is ~KEEPR&5&2001|2|A1#, written as bytes in the
                // platform default charset.
                StringBuilder builder = new StringBuilder();
                builder.append("~KEEPR&5&2001");
                builder.append("|").append("2");
                builder.append("|").append(mDeviceNO);
                builder.append("#");
                out.write(builder.toString().getBytes());
                out.flush();
                Log.i("Test", "heart bit upload finish");
            } catch (Exception e) {
                // Any connect or write failure is only logged, and no retry is made.
                Log.i(TAG, "got Exception when upload heartbeat", e);
            } finally {
                // Runs in all cases, including when connect failed after the socket object was
                // created.
                if (s != null && !s.isClosed()) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        Log.i(TAG, "got Exception when close socket", e);
                    }
                }
            }

        } finally {
            // Sets this thread's interrupt flag once run ends, whatever the outcome.
            interrupt();
        }
    }

}
