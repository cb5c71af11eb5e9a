/*
 * Asks the gateway for its settings and hands them back as a GatewayInfo2. requestGatewayInfo
 * connects and writes a fixed query on one background thread. readResponse then reads the
 * length-prefixed reply on a second thread, and parseGatewayInfo slices it at fixed offsets into
 * the gatewayInfo field, which the callback receives. Failures at any stage report the exception
 * message through onFailure and close the socket.
 */
package com.obbetia.zhikong.gateway.net;

import com.obbetia.zhikong.gateway.ByteUtils;
import com.obbetia.zhikong.gateway.ConfigCallback;
import com.obbetia.zhikong.gateway.GatewayInfo2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 向网关 192.168.10.1:8001 发送查询帧，并解析返回的网关信息
 */

public class GatewayQueryClient
{
    /**
     * Static and shared with every instance, it rotates requests over the resolved addresses of
     * the gateway host.
     */
    private static int requestIndex = 0;
    private ConfigCallback callback;

    /**
     * Holds 24 hex characters, so hexToBytes yields 12 bytes. The lowercase part is accepted
     * because hexToBytes uppercases its input.
     */
    private String queryHex = "0C00FFFFFFFFFEAE0355aa82";
    /**
     * Replaced with a new object for each parsed reply and passed to onSuccess.
     */
    private GatewayInfo2 gatewayInfo;

    public void requestGatewayInfo(ConfigCallback callback)
    {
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
                    socket.connect(address, 10000);
                    socket.getOutputStream().write(
                            ByteUtils.hexToBytes(queryHex));

                    readResponse(socket);
                }
                catch (Exception e)
                {
                    System.out.println("连接失败:" + e.getMessage());
                    if (callback != null)
                    {
                        callback.onFailure(e.getMessage());
                    }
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
        }.start();
    }

    private void readResponse(final Socket socket)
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
                    // Only end of stream is rejected. A zero length gives an empty body, which
                    // parses to empty strings and all-zero hex such as snid 00000000.
                    if (packetLength < 0)
                    {
                        throw new IOException("end of stream");
                    }

                    // The length byte limits the body to 255 bytes, while parsing reads up to
                    // offset 146. Fields beyond the body come back zero-filled; for example, a
                    // 100-byte body leaves usingPassword, snid, yunHost and the MAC zeroed.
                    byte[] body = new byte[packetLength];
                    // Reads until the whole body has arrived, or fails at end of stream.
                    new DataInputStream(inputStream).readFully(body);

                    // Parsing happens before the callback so that gatewayInfo holds this reply
                    // when onSuccess receives it.
                    parseGatewayInfo(body);

                    if (GatewayQueryClient.this.callback != null)
                    {
                        GatewayQueryClient.this.callback.onSuccess(gatewayInfo);
                    }

                    if (!socket.isClosed())
                    {
                        socket.close();
                    }
                }
                catch (IOException e)
                {
                    if (GatewayQueryClient.this.callback != null)
                    {
                        GatewayQueryClient.this.callback.onFailure(e.getMessage());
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

    /**
     * Reads a fixed layout: four 20-byte text fields at offsets 23, 43, 63 and 83, a 4-byte snid
     * at 103, 32 bytes at 108 and a 6-byte MAC at 140; byte 107 is not read. Text is decoded with
     * the platform default charset. trim also strips zero padding, because it removes every
     * character up to U+0020.
     */
    private void parseGatewayInfo(byte[] response)
    {
        gatewayInfo = new GatewayInfo2();
        gatewayInfo.setDefaultUser(new String(ByteUtils.subBytes(response, 23,
                20)).trim());
        gatewayInfo.setDefaultPassword(new String(ByteUtils.subBytes(response,
                43, 20)).trim());
        gatewayInfo.setUsingUser(new String(ByteUtils.subBytes(response, 63, 20))
                .trim());
        gatewayInfo.setUsingPassword(new String(ByteUtils.subBytes(response,
                83, 20)).trim());
        // Four bytes 01 02 0A FF become 01020AFF.
        gatewayInfo.setSnid(ByteUtils.bytesToHex(ByteUtils.subBytes(response,
                103, 4)));
        gatewayInfo.setYunHost(ByteUtils.bytesToHex(ByteUtils.subBytes(
                response, 108, 32)));
        gatewayInfo.setGatewayMac((ByteUtils.bytesToHex(ByteUtils.subBytes(
                response, 140, 6))));
    }

}
