/*
 * Sends the bytes built by a CnRequestSetWifi to the gateway and reports through a ConfigCallback
 * whether the gateway accepted them. As in the other gateway clients, one background thread
 * connects and writes, then readConfigResult reads the reply on a second thread. Here the outcome
 * depends only on the reply's length byte, not on its content.
 */
package com.obbetia.zhikong.gateway.net;

import com.obbetia.zhikong.gateway.ConfigCallback;
import com.obbetia.zhikong.hex.message.CnRequestSetWifi;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 向网关 192.168.10.1:8001 发送 Wi-Fi 配置，响应长度为 3 表示配置成功
 */

public class WifiSetupClient
{
    /**
     * Static counter shared by all instances. Its value modulo the number of resolved addresses
     * picks the address to connect to, so successive requests rotate through them.
     */
    private static int requestIndex = 0;
    private ConfigCallback callback;

    private CnRequestSetWifi config;
    private String label = "";

    public WifiSetupClient(CnRequestSetWifi config)
    {
        this.config = config;
    }

    public void sendConfig(ConfigCallback callback)
    {
        // Stored so the reading thread can report through it. Calling sendConfig again on this
        // instance before a reply arrives sends that reply to the new callback.
        this.callback = callback;

        new Thread()
        {
            public void run()
            {
                Socket socket = new Socket(Proxy.NO_PROXY);
                try
                {
                    InetAddress[] addrList = InetAddress
                            .getAllByName(GatewayAddress.host);

                    SocketAddress address = new InetSocketAddress(
                            addrList[requestIndex++ % addrList.length], GatewayAddress.port);
                    // Uses a 10-second connect timeout. Any failure up to the write is caught
                    // below, where the socket is closed and onFailure gets the exception message.
                    socket.connect(address, 10000);
                    socket.getOutputStream().write(config.buildBytes());

                    readConfigResult(socket);
                }
                catch (Exception e)
                {
                    System.out.println("连接失败:" + e.getMessage());
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    if (callback != null)
                    {
                        callback.onFailure(e.getMessage());
                    }
                }
            }
        }.start();
    }

    private void readConfigResult(final Socket socket)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    InputStream inputStream = socket.getInputStream();
                    inputStream.read(); // 跳过首字节

                    int packetLength = inputStream.read();
                    // Only end of stream is rejected here. A zero length passes this check and
                    // ends as a failure because it is not 3.
                    if (packetLength < 0)
                    {
                        throw new IOException("连接已关闭");
                    }

                    byte[] body = new byte[packetLength];
                    // The body is read off the stream but never examined.
                    inputStream.read(body);

                    // A reply xx 03 ... reports 配置成功, while a length of 5, or any value other than
                    // 3, reports 配置失败.
                    if (packetLength == 3)
                    {
                        if (WifiSetupClient.this.callback != null)
                        {
                            WifiSetupClient.this.callback.onSuccess("配置成功");
                        }
                    }
                    else
                    {
                        if (WifiSetupClient.this.callback != null)
                        {
                            WifiSetupClient.this.callback.onFailure("配置失败");
                        }
                    }

                    // The socket is closed after either outcome.
                    if (!socket.isClosed())
                    {
                        socket.close();
                    }
                }
                catch (IOException e)
                {
                    if (WifiSetupClient.this.callback != null)
                    {
                        WifiSetupClient.this.callback.onFailure(e.getMessage());
                    }

                    if (!socket.isClosed())
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

}
