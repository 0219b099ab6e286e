package com.novell.security.nmas.client;

import com.novell.security.nmas.transport.MAFTransportException;
import com.novell.security.nmas.transport.NMASTransport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * The client side of an NMAS login session, carried as MAFMessage over an NMASTransport. The
 * login methods that the server asks for are run through LoadAndRun.
 */
public class MAF
{
    private final LoadAndRun loadAndRun;
    private final Hashtable<Integer, String> attributes = new Hashtable<>();
    private NMASTransport transport;

    public MAF(LoadAndRun loadAndRun)
    {
        this.loadAndRun = loadAndRun;
    }

    /**
     * Ids: 1 user DN, 2 tree, 4 clearance, 6 password, 11 login sequence. A password is also
     * handed to LoadAndRun, which then answers the password method with it.
     */
    public void putAttribute(int id, String value)
    {
        attributes.put(id, value);
        if(id == 6)
            loadAndRun.setPassword(value);
    }

    public int openLoginSession(NMASTransport transport) throws MAFTransportException, IOException
    {
        this.transport = transport;
        transport.connect();
        for(Map.Entry<Integer, String> attribute : attributes.entrySet())
            sendMAFMessage((byte) 1, attribute.getKey().shortValue(), bytes(attribute.getValue()), null, null);
        return NMASClient.SUCCESS;
    }

    public int sendCanDo() throws MAFTransportException, IOException
    {
        Hashtable canDo = loadAndRun.getCanDo();
        return sendMAFMessage((byte) 2, (short) 0,
                              bytes(canDo == null ? "" : String.join(",", canDo.keySet())), null, null);
    }

    public MAFMessage getMAFMessage() throws MAFTransportException, IOException
    {
        return transport.receive();
    }

    /**
     * Runs the method that a do method message names and sends its answer, or returns
     * NMASClient.ERROR when the method gave none.
     */
    public int doMethod(MAFMessage mafMessage) throws MAFTransportException, IOException
    {
        String answer = loadAndRun.run(text(mafMessage.getData(0)), text(mafMessage.getData(1)));

        if(answer == null)
            return NMASClient.ERROR;
        return sendMAFMessage((byte) 5, (short) 0, bytes(answer), null, null);
    }

    public int sendMAFMessage(byte instruction, short tag, byte[] data1, byte[] data2, byte[] data3)
        throws MAFTransportException, IOException
    {
        transport.send(new MAFMessage(instruction, tag, data1, data2, data3));
        return NMASClient.SUCCESS;
    }

    public int getAcknowledge() throws MAFTransportException, IOException
    {
        return getMAFMessage().getErrorCode();
    }

    /**
     * Sends the close and returns the server's answer to it, the outcome of the session. The
     * answers to earlier messages are read past.
     */
    public int closeLoginSession() throws MAFTransportException, IOException
    {
        MAFMessage answer;

        sendMAFMessage((byte) 7, (short) 0, null, null, null);
        do
            answer = getMAFMessage();
        while(answer.getTag() != 7);
        return answer.getErrorCode();
    }

    private static byte[] bytes(String value)
    {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] value)
    {
        return new String(value, StandardCharsets.UTF_8);
    }
}
