/*
 * Wraps a Socket.IO client connection to a signaling server and turns its traffic into
 * RoomListener callbacks. connect builds the socket and registers one ListenerEx per configured
 * event name. Each incoming event then flows through onRecMsg to the listener, and each reply to a
 * sent message flows through AckEx and onResponse to onRoomResponse. Every access to mIo happens
 * under mSocketLock, so connect, close, disconnect and the send methods can be called from
 * different threads. The static OkHttpClient is built once per class load and is used only when
 * the secure flag is set.
 */
package com.velmeren.signaling;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.elvishew.xlog.XLog;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class SignalConnection
{
    public static final String TAG = "SignalConnection";

    private Socket mIo;
    private RoomListener listener = null;
    private Object mSocketLock = new Object();
    private String mStrUrl;
    private String[] methods;
    private boolean reconnectReported;
    private boolean userScureSocket = false;

    private static OkHttpClient sOkHttpClient;

    /**
     * On failure the stack trace is printed and sOkHttpClient stays null, which connect then
     * copies into the options for secure sockets.
     */
    static
    {
        try
        {
            prepareOkHttpClient();
        } catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the arguments, so close and the send methods do nothing until connect has run;
     * methods lists every event name that connect registers a listener for.
     */
    public SignalConnection(String strUrl, String[] methods, RoomListener listener, boolean userScureSocket)
    {
        mStrUrl = strUrl;
        this.listener = listener;
        this.methods = methods;
        this.userScureSocket = userScureSocket;
    }

    // Builds the client used for secure sockets from a local keystore.
    private static void prepareOkHttpClient() throws GeneralSecurityException, IOException{
        String password = "password";

        KeyStore keyStore = KeyStore.getInstance("JKS");
        File file = new File("src/test/resources/keystore.jks");
        keyStore.load(new FileInputStream(file), password.toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        // One keystore supplies both the client's own keys and the certificates it trusts.
        keyManagerFactory.init(keyStore, password.toCharArray());

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        // OkHttp needs the X509 trust manager next to the socket factory, so the factory's first
        // manager is cast and passed; connect uses this one client as both the call factory and
        // the WebSocket factory.
        sOkHttpClient=new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostName, SSLSession sslSession) {
                        // The host must be one that the server's certificate names.
                        return OkHostnameVerifier.INSTANCE.verify(hostName, sslSession);
                    }
                })
                .sslSocketFactory(sslContext.getSocketFactory(),(X509TrustManager) trustManagerFactory.getTrustManagers()[0])
                .build();
    }

    /**
     * Returns early when already connected. Otherwise it closes any earlier socket, builds a new one
     * and replaces mIo.
     */
    public void connect()
    {
        if (connected()) {
            return;
        }

        // Cleared so that the first reconnect event on the new socket is reported again.
        reconnectReported = false;
        IO.Options option = new IO.Options();
        if (userScureSocket) {
            option.callFactory = sOkHttpClient;
            option.webSocketFactory = sOkHttpClient;
        }

        option.transports = new String[]{"websocket"};
        option.forceNew = false;
        // Automatic reconnection is what produces the reconnect and reconnect_attempt events
        // handled in onRecMsg.
        option.reconnection = true;

        // Closing, replacing, registering and connecting happen under one lock, so no other thread
        // can emit on a socket that is half set up or already closed.
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                mIo.close();
            }
            try
            {
                mIo = IO.socket(mStrUrl, option);
                XLog.i("%s", "connect = url = " + mStrUrl + " opt = " + option.toString(),
                        TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            } catch (URISyntaxException e)
            {
                // If the URL is malformed, the old socket has already been closed and stays in
                // mIo.
                throw new RuntimeException(e);
            }

            // Emitter.Listener callbacks receive only the arguments, so each name gets its own
            // ListenerEx that carries it.
            for (int i = 0; i < methods.length; ++i)
            {
                mIo.on(methods[i], new ListenerEx(methods[i], onRecMsg));
            }

            // Listeners are attached before connecting so that the first connect event reaches
            // onRecMsg.
            mIo.connect();
        }
    }

    /**
     * Returns false before the first connect, which lets connect go ahead.
     */
    public boolean connected()
    {
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                return mIo.connected();
            }

            return false;
        }
    }

    /**
     * Leaves mIo set, so a later connect sees it as not connected and builds a new socket.
     */
    public void close()
    {
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                mIo.close();
            }
        }
    }

    public void disconnect()
    {
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                mIo.disconnect();
            }
        }
    }

    /**
     * object is not sent; it travels in the AckEx and comes back with the server's reply, together
     * with name and a null userArg.
     */
    public void sendMessage(String name, Object object, Object... data)
    {
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                mIo.emit(name, data, new AckEx(name, object, null, onResponse));
            }
        }
    }

    /**
     * Same as sendMessage, except userArg also comes back unchanged in onRoomResponse.
     */
    public void sendMessageWithArg(String name, Object object, Object userArg, Object... data)
    {
        synchronized (mSocketLock)
        {
            if (mIo != null)
            {
                mIo.emit(name, data, new AckEx(name, object, userArg, onResponse));
            }
        }
    }

    // Dispatches socket events to the room listener.
    private SignalCall onRecMsg = new SignalCall()
    {
        @Override
        public void call(String name, Object... objects)
        {
            // With no listener, every event is dropped.
            if (listener != null)
            {
                if (name == "connect")
                {
                    reconnectReported = false;
                    listener.onRoomConnected();
                } else if (name == "disconnect")
                {
                    reconnectReported = false;
                    // The reason is the first argument, so the event must carry at least one; a
                    // null reason becomes the text "null".
                    listener.onRoomDisconnected(String.valueOf(objects[0]));
                } else if (name == "reconnect")
                {
                    // Reports a lost connection once per run of reconnect events: three in a row
                    // call onRoomConnectionLost only for the first, until a connect or disconnect
                    // clears the flag.
                    if (reconnectReported)
                    {
                        return;
                    }

                    reconnectReported = true;
                    listener.onRoomConnectionLost();
                } else if (name == "reconnect_attempt")
                {
                    listener.onRoomReconnectAttempt(objects);
                } else if (name == "connect_error" || name == "connect_timeout" ||
                        name == "error")
                {
                    // The three error names share one callback and receive the raw arguments.
                    listener.onRoomConnectionError(objects);
                } else
                {
                    // Any name not matched above, such as an application message registered in
                    // methods, goes to onRoomNotification.
                    listener.onRoomNotification(name, objects);
                }
            }
        }
    };

    /**
     * Forwards each reply together with the request's event name, object and userArg.
     */
    private SignalAck onResponse = new SignalAck()
    {
        @Override
        public void call(String name, Object[] objects, Object object, Object userArg)
        {
            if (listener != null)
            {
                listener.onRoomResponse(name, objects, object, userArg);
            }
        }
    };

    /**
     * Like Emitter.Listener, but it also receives the event name.
     */
    private interface SignalCall
    {
        void call(String name, Object... objects);
    }

    /**
     * Receives the event name, the server's reply arguments, and the object and userArg given when
     * sending.
     */
    private interface SignalAck
    {
        void call(String name, Object[] objects, Object object, Object userArg);
    }

    /**
     * Binds one event name to the shared onRecMsg handler.
     */
    private class ListenerEx implements Emitter.Listener
    {
        public final String event;
        public final SignalCall fn;

        public ListenerEx(String event, SignalCall fn)
        {
            this.event = event;
            this.fn = fn;
        }

        @Override
        public void call(Object... objects)
        {
            fn.call(event, objects);
        }
    }

    /**
     * Binds one sent message's name, object and userArg to its reply.
     */
    private class AckEx implements Ack
    {
        public final String event;
        public final Object object;
        public final SignalAck fn;
        public final Object userarg;

        public AckEx(String event, Object object, Object userarg, SignalAck fn)
        {
            this.event = event;
            this.object = object;
            this.fn = fn;
            this.userarg = userarg;
        }

        @Override
        public void call(Object... objects)
        {
            fn.call(event, objects, object, userarg);
        }
    }
}
