package com.novell.security.nmas.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One message of the NMAS session: an instruction byte, a short (the attribute id, or the
 * instruction that an answer is for), and three data parts, each written as its length and bytes.
 * Instructions: -1 error (data: a 4-byte code), 0 success, 1 attribute, 2 can do, 3 do method
 * (data: method, prompt), 4 method done, 5 method answer, 6 end, 7 close, 8 negative acknowledge.
 */
public class MAFMessage
{
    private final byte instruction;
    private final short tag;
    private final byte[][] data;

    public MAFMessage(byte instruction, short tag, byte[] data1, byte[] data2, byte[] data3)
    {
        this.instruction = instruction;
        this.tag = tag;
        this.data = new byte[][] { data1, data2, data3 };
        for(int i = 0; i < 3; i++)
            if(data[i] == null)
                data[i] = new byte[0];
    }

    public static MAFMessage read(DataInputStream in) throws IOException
    {
        byte instruction = in.readByte();
        short tag = in.readShort();
        byte[][] data = new byte[3][];
        for(int i = 0; i < 3; i++)
            in.readFully(data[i] = new byte[in.readInt()]);
        return new MAFMessage(instruction, tag, data[0], data[1], data[2]);
    }

    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(instruction);
        out.writeShort(tag);
        for(byte[] part : data)
        {
            out.writeInt(part.length);
            out.write(part);
        }
    }

    public byte getInstruction()
    {
        return instruction;
    }

    public short getTag()
    {
        return tag;
    }

    public byte[] getData(int index)
    {
        return data[index];
    }

    public int getDataLength()
    {
        return data[0].length + data[1].length + data[2].length;
    }

    /**
     * The code of an answer: 0 for success, else the 4-byte code that an error message carries.
     */
    public int getErrorCode()
    {
        return instruction == 0 ? 0 : ByteBuffer.wrap(data[0]).getInt();
    }
}
