package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF图片编码类，主要把一帧图片的颜色值索引LZW编码成GIF格式
 * 此算法是LZW(Lempel-Ziv-Welch)算法
 */
class LzwEncoder {
    private int remaining;       //剩余待编码的像素数
    private int inputPos;        //正在编码的像素的索引
    int maxCode;				//一个码的最大值

    private int height, width;  //保存的图片帧数据的宽度、高度
    private int minCodeSize;    //最小码大小
    private byte[] pixels;      //像素索引数组

    int maxBits = 12;   				//一个码最大所占的位数，GIF固定的12
    int nBits;          				//当前码占的位数
    int bufCount;       				//累计的数据的总字节数，这些数据形成一个数据块，即一个位向量数组
    /**
     * Eight bits wider than the widest code, so freeEntry can reach this value before a clear is
     * emitted and the table stops growing.
     */
    int maxTableSize = 1 << maxBits;   //最大的string表大小，4096

    //哈希表的大小取5003，一个质数，这样取余的时候分散度更大
    int hashSize = 5003;
    /**
     * Open-addressed table, indexed by hash slot. A slot holds the code assigned to the
     * prefix+suffix pair whose key is in hashKeys at the same index.
     */
    int[] hashCodes = new int[hashSize];
    /**
     * The key is (suffix << maxBits) + prefix. A value of -1 marks a free slot, and probing stops
     * at the first free slot.
     */
    int[] hashKeys = new int[hashSize];
    int freeEntry = 0;   //下一个哈希表的空闲的索引
    int initBits;        //初始状态的码大小
    int clearCode;       //清空码
    int endCode;         //终止符的码

    boolean clearFlag = false;  //清空标志
    int curAccum = 0;           //当前累计位数的所对应的数值
    int bitCount = 0;           //当前累计的位数

    //code的0~16位都为1的值，构建这个数组的目的为了节约在运行时计算
    //数组索引从0~16，例如i=3，则有bitMasks[3]=7
    int[] bitMasks = new int[]{0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    /**
     * Only the first 254 bytes are used, because writeByte flushes once bufCount reaches 254. That
     * keeps each sub-block under the 255-byte length limit.
     */
    byte[] accumBuf = new byte[256];

    /**
     * 构造方法
     *
     * @param width       图片帧宽度
     * @param height      图片帧高度
     * @param pixels      像素索引数组
     * @param indexColors 颜色码深，或者叫颜色位数
     */
    LzwEncoder(int width, int height, byte[] pixels, int indexColors) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // GIF requires a minimum code size of at least 2, so 1-bit images still start from 2.
        this.minCodeSize = Math.max(2, indexColors);
    }

    void writeByte(byte c, OutputStream outs) throws IOException {
        accumBuf[bufCount++] = c;
        // Flushing here means accumBuf is never indexed past 253.
        if (bufCount >= 254) {
            flushPacket(outs);
        }
    }

    void emitClear(OutputStream outs) throws IOException {
        clearHash(hashSize);//清空哈希表
        // The first two codes after the literals are reserved for clear and end. With clearCode
        // 256, the next new entry is 258.
        freeEntry = clearCode + 2;
        // Makes the next writeCode reset nBits to initBits after it has written the clear code at
        // the current width.
        clearFlag = true;
        writeCode(clearCode, outs);//写入clear
    }

    void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i) hashKeys[i] = -1;
    }

    /**
     * 编码主方法
     *
     * @param initCodeSize 初始码大小
     * @param outs         输出二进制文件流
     */
    void compress(int initCodeSize, OutputStream outs) throws IOException {
        int i;

        int ent;   // Next pixel value
        int disp;  // Key offset

        int hsizeReg;
        int hshift;
        int c;

        // initBits 为初始码位数
        this.initBits = initCodeSize;

        // Set up the necessary values
        this.clearFlag = false;
        this.nBits = this.initBits;
        this.maxCode = maxValue(this.nBits);

        // initCodeSize is minCodeSize + 1. With minCodeSize 8, clearCode is 1 << 8 = 256 and
        // endCode is 257.
        clearCode = 1 << (initCodeSize - 1);  //生成clear
        endCode = clearCode + 1;              //生成终止码
        freeEntry = clearCode + 2;            //可用字典项
        bufCount = 0;   //当前待写入的数据字节数
        // If the image has no pixels, ent is -1 and compress writes it as a code before the end
        // code.
        ent = readPixel();  //读取第一个code

        // 根据哈希表大小计算后缀码做哈希时的左移位数
        hshift = 0;
        // Counts how many doublings take 5003 to 65536 or beyond: 5003→…→80048 is 4 steps. So
        // hshift = 8 - 4 = 4.
        for (int fcode = hashSize; fcode < 65536; fcode *= 2) {
            ++hshift;
        }
        hshift = 8 - hshift;
        hsizeReg = hashSize;
        clearHash(hsizeReg);   //清空字典表，否则string分组就混乱了
        writeCode(clearCode, outs);  //写入clear

        outer:
        while ((c = readPixel()) != -1) {
            //最大项 ent 为前缀码， c为后缀
            int fcode = (c << maxBits) + ent;
            //通过异或运算计算哈希索引
            i = (c << hshift) ^ ent;     // xor hashing

            //整个循环就是在做获取hsize字典表中(前缀码-后缀码)映射绑定
            if (hashKeys[i] == fcode) {  //当前码id和string对应时，读取下一个码，否则当前码为ent
                ent = hashCodes[i];
                continue;
            } else if (hashKeys[i] >= 0) {  // 非空但是不匹配的时候
                // Secondary probe step. Slot 0 would give a step equal to the table size, so it
                // uses 1 instead.
                disp = hsizeReg - i;        // i非0时，二次探测分散重码
                if (i == 0) disp = 1;
                do {//最终会命中第2个，第3个~~~直到命中某个值
                    if ((i -= disp) < 0) i += hsizeReg;

                    if (hashKeys[i] == fcode) {
                        ent = hashCodes[i];
                        continue outer;
                    }
                } while (hashKeys[i] >= 0);
            }
            //匹配后缀和前缀绑定关系，若之前没有，可认定为新映射，非新映射时，命中后ent为最新id值
            writeCode(ent, outs);  //写入匹配部分的code
            ent = c;

            //自顶向上增长string时对应输出了一次code
            if (freeEntry < maxTableSize) {
                // The new code goes into the free slot where probing stopped, so a later lookup of
                // the same key finds it.
                hashCodes[i] = freeEntry++; // 如果是第一次，获取到自身index值，重新绑定映射关系
                hashKeys[i] = fcode;
            } else {
                // The table is full at 4096 codes. The dictionary is reset and the current pair is
                // not added.
                emitClear(outs);  //哈希表的string数量到达最大值时
            }
        }

        // Put out the final code.
        writeCode(ent, outs);  //最后一个字符写入后再写一个code
        writeCode(endCode, outs);   //添加终止符
    }

    /**
     * 进入编码函数
     *
     * @param os 输出文件流
     */
    void encode(OutputStream os) throws IOException {
        // The LZW minimum code size byte comes before the sub-blocks of the image data.
        os.write(minCodeSize);   // write "initial code size" byte

        // Resets the read position so that encode can be run again on the same pixels.
        remaining = width * height; // reset navigation variables
        inputPos = 0;

        compress(minCodeSize + 1, os); // compress and write the pixel data

        // A zero-length sub-block ends the image data.
        os.write(0); // write block terminator
    }

    /**
     * 写入一个数据块，数据块格式为：前面跟一个字节表示数据块大小，后面跟着对应数目的字节块（即位向量数组）
     *
     * @param os 输出流
     */
    void flushPacket(OutputStream os) throws IOException {
        if (bufCount > 0) {
            os.write(bufCount);
            os.write(accumBuf, 0, bufCount);
            bufCount = 0;
        }
    }

    // Return the next pixel from the image
    private int readPixel() {
        if (remaining == 0)
            return -1;

        --remaining;

        byte pixel = pixels[inputPos++];

        // Masks the signed byte so indices 128–255 are not read as negative.
        return pixel & 0xff;
    }

    final int maxValue(int nBits) {
        return (1 << nBits) - 1;
    }

    /**
     * 压缩code并输出压缩结果，压缩方法是：
     * 当前要写入的动态码大小不能装载的数据写入下一个动态大小内，而其他占位为0
     *
     * @param code 正在被压缩中的code
     * @param outs 写入的输出流
     */
    void writeCode(int code, OutputStream outs) throws IOException {
        // Keeps only the bitCount pending bits, dropping any higher bits left over from earlier
        // shifts.
        curAccum &= bitMasks[bitCount]; //保留低位处原来存在的值，其他部分变为0

        if (bitCount > 0) //累加上新进入的值并移出到curAccum高位
            curAccum |= (code << bitCount);
        else
            curAccum = code;

        // Codes are packed least significant bit first, as GIF requires. A 9-bit code plus 3
        // pending bits gives 12, which writes 1 byte and leaves 4 bits.
        bitCount += nBits;

        //压缩code最大为12位数据，写入字节数组的最大值是8位
        while (bitCount >= 8) {
            writeByte((byte) (curAccum & 0xff), outs);
            curAccum >>= 8;
            bitCount -= 8;
        }

        // If the next entry is going to be too big for the code size, then increase it, if possible.
        if (freeEntry > maxCode || clearFlag) {
            if (clearFlag) {
                maxCode = maxValue(nBits = initBits);
                clearFlag = false;
            } else {
                ++nBits;
                // At 12 bits, maxCode becomes 4096, which is never reached, so the width stops at
                // 12.
                if (nBits == maxBits) maxCode = maxTableSize;
                else maxCode = maxValue(nBits);
            }
        }

        if (code == endCode) { // At EOF, write the rest of the buffer.
            // Pads the last partial byte with zero bits. bitCount can go negative here, which ends
            // the loop.
            while (bitCount > 0) {
                writeByte((byte) (curAccum & 0xff), outs);
                curAccum >>= 8;
                bitCount -= 8;
            }

            flushPacket(outs);
        }
    }
}
