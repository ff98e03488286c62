/*
 * Builds and parses one framed packet of a fingerprint device protocol: a 13-byte header, then an
 * optional payload followed by a 4-byte little-endian sum of its bytes. To send, a caller sets
 * command, flag, packet number and index and calls setBuffer, then packet() stamps the start and
 * end codes, computes both checksums and writes the bytes. To receive, unpacket() fills the same
 * fields from raw bytes, then isDataValid() checks codes and checksums, after which getBuffer or
 * getBufferExt copy the payload out. The payload array given to the constructor is shared by both
 * directions and is never replaced.
 */
package com.quanetia.android.biometric.module.fingerprint.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/*
 * @param start 起始字节固定为0x70
 * @param cmd 命令
 * @param packetNum 子包数
 * @param packetIndex 子包序号
 * @param bufferSize 接口指令每包的有效数据大小加4字节数据校验
 * @param flag 标志
 * @param checksum 占1个字节，除数据外，数据报文其余所有字节相加校验值U8抛掉进位得到的该字节
 * @param buffer 接口指令子包的有效数据
 * @param dataCheck 占4个字节 ：所有有效数据字节相加的和，和为32位，低字节在先.
 * @param end 结束位为 0x0A
 */

public class FingerprintDataExt {
    /**
     * Header layout by offset: 0 start, 1 command, 2-3 packet number, 4-5 packet index, 6-9
     * bufferSize, 10 flag, 11 header checksum, 12 end; every multi-byte field is little-endian.
     */
    private static final int HEAD_SIZE = 13;

    private byte start = 0;
    private byte command  = 0;
    private short packetNumber = 0;
    private short packetIndex = 0;
    /**
     * Counts the payload plus the 4 dataCheck bytes, as on the wire; 0 means no payload and no
     * dataCheck. For a 10-byte payload it holds 14.
     */
    private int bufferSize = 0;
    private byte flag = 0;
    private byte checkSum = 0;
    private byte end = 0;
    /**
     * Payload storage supplied by the caller; setBuffer and unpacket copy into it without
     * resizing, so it must be at least as long as the largest payload or System.arraycopy throws.
     */
    private byte[] buffer = null;
    private int  dataCheck = 0;


    public FingerprintDataExt(byte[] buf){
        this.buffer = buf;
    }

    /**
     * Clears every header field and the data checksum but leaves the payload array contents
     * untouched; needed before reusing the object for a packet without payload, since setBuffer
     * with size 0 does not reset bufferSize.
     */
    public void init() {
        this.start = 0;
        this.command = 0;
        this.packetNumber = 0;
        this.packetIndex = 0;
        this.bufferSize = 0;
        this.flag = 0;
        this.checkSum = 0;
        this.end = 0;
        this.dataCheck = 0;
    }

    public byte getStart() {
        return start;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public short getPacketNumber() {
        return packetNumber;
    }

    public void setPacketNumber(short packetNumber) {
        this.packetNumber = packetNumber;
    }

    public short getPacketIndex() {
        return packetIndex;
    }

    public void setPacketIndex(short packetIndex) {
        this.packetIndex = packetIndex;
    }


    /**
     * Returns the payload length only, the stored size minus the 4 checksum bytes; 14 gives 10,
     * and any stored size up to 4 gives 0.
     */
    public int getBufferSize() {
        if (this.bufferSize > 4){
            return bufferSize - 4;
        }else{
            return 0;
        }
    }

    /**
     * Copies bufferSize_ bytes from buffer_ into the shared payload array and records that size
     * plus 4. A size of 0 copies nothing and keeps the previous bufferSize.
     */
    public void setBuffer(byte[] buffer_,int bufferSize_) {
        if (bufferSize_ > 0)
        {
            //need (data(bufferSize)+dataCheck(4))bytes memory size
            this.bufferSize = bufferSize_ + 4;
        }

        System.arraycopy(buffer_,0,this.buffer,0,bufferSize_);
    }

    /**
     * Copies the payload into buffer_ and returns its length; returns 0 and logs when there is no
     * payload or buffer_ is too short, so a 0 result alone does not tell the two cases apart.
     */
    public int getBuffer(byte[] buffer_) {
        if (bufferSize >0 && buffer_.length >= bufferSize - 4)
        {
            System.arraycopy(this.buffer,0,buffer_,0,bufferSize - 4);
            return bufferSize - 4;
        }
        LogHelper.e("FingerprintDataExt getBuffer(), buffer length is not enough");
        return 0;
    }

    /**
     * Same as getBuffer but writes starting at offset bufferSizeExt, so payloads of several
     * sub-packets can be appended into one array; the room check subtracts that offset from
     * buffer_.length.
     */
    public int getBufferExt(byte[] buffer_,int bufferSizeExt) {
        if (bufferSize > 0 && buffer_.length - bufferSizeExt >= bufferSize - 4)
        {
            System.arraycopy(this.buffer,0,buffer_,bufferSizeExt,bufferSize - 4);
            return bufferSize - 4;
        }
        LogHelper.e("FingerprintDataExt getBuffer(), buffer length is not enough");
        return 0;
    }


    private void setChecksum() { this.checkSum = calcCheckSum(); }

    public byte getCheckSum() {
        return checkSum;
    }

    /**
     * Adds start, command, flag and each little-endian byte of packet number, packet index and
     * bufferSize, that is header bytes 0 to 10; the checksum and end bytes are excluded. Example:
     * start 0x70, command 1, packet number 1, index 0, bufferSize 14, flag 0 gives 112+1+1+0+14 =
     * 128, stored as byte 0x80.
     */
    public byte calcCheckSum() {
        int sum = 0;
        sum = this.start
                + this.command
                + (this.packetNumber & 0xFF)
                + ((this.packetNumber & 0xFF00) >> 8)
                + (this.packetIndex & 0xFF)
                + ((this.packetIndex & 0xFF00) >> 8)
                + (this.bufferSize & 0xFF)
                + ((this.bufferSize & 0xFF00) >> 8)
                + ((this.bufferSize & 0xFF0000) >> 16)
                + ((this.bufferSize & 0xFF000000) >> 24)
                + this.flag;

        // Casting to byte keeps the low 8 bits, so the carry is dropped even when the signed byte
        // fields make the sum negative.
        return (byte)(sum %256);
    }

    private void setDataCheck()
    {
        if (this.bufferSize > 0)
        {
            this.dataCheck = calcDataCheckSum(this.buffer, this.bufferSize - 4);
        }
    }

    public int getDataCheck() {
        return dataCheck;
    }

    /**
     * Sums the first buffer_length bytes as unsigned values into a 32-bit int; bytes 0xFF and 0x01
     * give 256, which packet() writes as 00 01 00 00.
     */
    public int calcDataCheckSum(byte[] buffer_, int buffer_length)
    {
        int sum = 0;
        for (int i = 0; i < buffer_length; i++)
            sum += (buffer_[i] & 0xFF);
        return sum;
    }

    /**
     * Total bytes packet() writes: 13 with no payload, 27 for a 10-byte payload.
     */
    public int getPacketLength() {
        return HEAD_SIZE + this.bufferSize;
    }


    /**
     * Meant to run after unpacket(): rejects wrong start or end codes, a header checksum mismatch,
     * a size of 1 to 3, or a payload whose recomputed sum differs from the received dataCheck.
     */
    public boolean isDataValid() {
        if (this.start != 0x70 || this.end != 0x0a)
        {
            LogHelper.e("FingerprintDataExt isDataValid(), invalid buffer, start code or end code is wrong");
            return false;
        }

        if (calcCheckSum() != this.checkSum)
        {
            LogHelper.e("FingerprintDataExt isDataValid(), invalid header,crc check fail");
            return false;
        }

        if (this.bufferSize > 0 && this.bufferSize < 4)
        {
            LogHelper.e("FingerprintDataExt isDataValid(), invalid data buffer length");
            return false;
        }

        if (this.bufferSize > 0 && calcDataCheckSum(this.buffer, this.bufferSize - 4) != this.dataCheck)
        {
            LogHelper.e("FingerprintDataExt isDataValid(), invalid data ,crc check fail");
            return false;
        }

        return true;
    }



    /**
     * Serialises this object into buf and returns the byte count, or returns 0 without touching
     * buf when buf is shorter than getPacketLength().
     */
    public int packet(byte[] buf) {
        if (buf.length < getPacketLength())
        {
            LogHelper.e("FingerprintDataExt packet(), buffer length is not enough");
            return 0;
        }

        int len = getPacketLength();

        // Start must be set before setChecksum(), since it is part of the header sum.
        this.start = 0x70;
        this.end = 0x0A;

        /* 设置校验值 */
        setChecksum();

        // checkData
        setDataCheck();

        buf[0] = this.start;
        buf[1] = this.command;
        buf[2] = (byte)((this.packetNumber) & 0xFF);
        buf[3] = (byte)(((this.packetNumber) & 0xFF00) >> 8);
        buf[4] = (byte)((this.packetIndex) & 0xFF);
        buf[5] = (byte)(((this.packetIndex) & 0xFF00) >> 8);
        buf[6] = (byte)((this.bufferSize) & 0xFF);
        buf[7] = (byte)(((this.bufferSize) & 0xFF00) >> 8);
        buf[8] = (byte)(((this.bufferSize) & 0xFF0000) >> 16);
        buf[9] = (byte)(((this.bufferSize) & 0xFF000000) >> 24);
        buf[10] = this.flag;
        buf[11] = this.checkSum;
        buf[12] = this.end;

        // The payload begins right after the end byte at offset 13, and its 4-byte sum follows it.
        if (this.bufferSize > 0)
        {
            System.arraycopy(this.buffer,0,buf,HEAD_SIZE,this.bufferSize - 4);
            buf[HEAD_SIZE + this.bufferSize - 4] = (byte)((this.dataCheck) & 0xFF);
            buf[HEAD_SIZE + this.bufferSize - 3] = (byte)(((this.dataCheck) & 0xFF00) >> 8);
            buf[HEAD_SIZE + this.bufferSize - 2] = (byte)(((this.dataCheck) & 0xFF0000) >> 16);
            buf[HEAD_SIZE + this.bufferSize - 1] = (byte)(((this.dataCheck) & 0xFF000000) >> 24);

        }

        return len;
    }

    /**
     * Parses raw bytes into the fields and the shared payload array, returning false if buf is
     * shorter than the header or the size field is impossible; it checks no codes or checksums,
     * which is left to isDataValid().
     */
    public boolean unpacket(byte[] buf) {
        if (buf.length < HEAD_SIZE)
        {
            LogHelper.e("FingerprintDataExt unpackte(), buffer length is less than head size");
            return false;
        }

        this.start = buf[0];
        this.command = buf[1];
        this.packetNumber = (short)((buf[2]) & 0xFF);
        this.packetNumber += (short)(((buf[3]) << 8) & 0xFF00);
        this.packetIndex = (short)((buf[4]) & 0xFF);
        this.packetIndex += (short)(((buf[5]) << 8) & 0xFF00);
        this.bufferSize = ((buf[6]) & 0xFF);
        this.bufferSize += (((buf[7]) << 8) & 0xFF00);
        this.bufferSize += (((buf[8]) << 16) & 0xFF0000);
        this.bufferSize += (((buf[9]) << 24) & 0xFF000000);

        // The size must fit in the bytes after the header and, if non-zero, cover at least the 4
        // checksum bytes; a size with its top bit set reads as negative and is rejected here.
        if (this.bufferSize < 0 || this.bufferSize > buf.length - HEAD_SIZE || (this.bufferSize > 0&&this.bufferSize < 4))
        {
            LogHelper.e("FingerprintDataExt unpacket(), buffer length invalid");
            return false;
        }

        this.flag = buf[10];
        this.checkSum = buf[11];
        this.end = buf[12];

        if (this.bufferSize > 0)
        {
            System.arraycopy(buf,HEAD_SIZE,this.buffer,0,this.bufferSize - 4);
            this.dataCheck =  ((buf[HEAD_SIZE + this.bufferSize - 4]) & 0xFF);
            this.dataCheck +=  (((buf[HEAD_SIZE + this.bufferSize - 3]) << 8) & 0xFF00);
            this.dataCheck +=  (((buf[HEAD_SIZE + this.bufferSize - 2]) << 16) & 0xFF0000);
            this.dataCheck +=  (((buf[HEAD_SIZE + this.bufferSize - 1]) << 24) & 0xFF000000);
        }

        return true;
    }


}
