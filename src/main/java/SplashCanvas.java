/*
 * Shows a decrypted splash image full-screen for about two seconds of shown time and then starts
 * the game through the MIDlet. The constructor reads the splash resource and decrypts it. A SHA-1
 * digest of header bytes and a 16-byte key seeds an RC4 stream, and a second SHA-1 digest checks
 * the plaintext before the image is built; any failure closes the MIDlet. The thread started by
 * start2 repaints on each shown frame and, on each of those frames, rewrites one entry of the
 * static keys table that SoundPlayer checks. When shown time passes the limit, the thread calls
 * reset and resumeDisplay on the MIDlet. Hash and cipher state live in instance fields, so one
 * decryption must finish before another starts on the same instance.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashCanvas
    extends Canvas
    implements Runnable
{
    /**
     * Target frame length in milliseconds; with timeLimit at 2000, each frame adds at most 50, so
     * the loop needs at least 41 shown frames to end.
     */
    private int frameDelay;

    private long timeLimit;

    /**
     * Grows only while the canvas is shown, so hidden time does not count toward the limit.
     */
    private long elapsedTime;

    public static MIDlet midlet;

    private Image image;

    /**
     * Twenty ints, rewritten one per shown frame by decodeNextKey and read by SoundPlayer's
     * guards.
     */
    public static int[] keys = new int[20];

    /**
     * The first byte that every accepted encrypted resource must carry; decrypt rejects any other
     * value.
     */
    private byte headerTag;

    /**
     * The 256-byte RC4 permutation; its entries are signed, so every index built from them is
     * masked with 0xFF.
     */
    private final byte[] rc4State;

    private int rc4I;

    private int rc4J;

    private int hash0;

    private int hash1;

    private int hash2;

    private int hash3;

    private int hash4;

    /**
     * Despite its name, this counts bits: sha1Block adds 512 per block, and sha1Finish adds eight
     * per buffered byte.
     */
    private long byteCount;

    /**
     * Bytes waiting in buffer, from 0 to 63, until a full 64-byte block can be hashed.
     */
    private int bufferLength;

    private byte[] buffer;

    private int[] schedule;

    /**
     * Three strings built by the static initializer; they are passed through unscrambleString to
     * give the resource name and the two key halves.
     */
    private static String[] strings;

    /**
     * Index of the next keys entry to rewrite; it keeps counting past 20, but only indices below
     * 20 are touched.
     */
    private int keyIndex = 0;

    /**
     * RC4 key schedule: starts from the identity permutation, then makes 256 swaps driven by the
     * key bytes repeated cyclically; here the key is a 20-byte SHA-1 digest.
     */
    private final void initRc4(byte[] key)
    {
        for (int i = 0; i < 256; ++i)
            rc4State[i] = (byte)i;
        int key_base = 0;
        for (int i = 0; i < 256; ++i)
        {
            // Adding a signed byte and then masking matches unsigned addition modulo 256; for
            // example 250 + (byte)0xF0, which is -16, masks to 234, the same as (250 + 240) mod
            // 256.
            key_base = ( key_base + (rc4State[i] + key[i % key.length]) ) & 0xFF;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[key_base];
            rc4State[key_base] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Works in place; RC4 is symmetric, so the same call both encrypts and decrypts.
     */
    private final void rc4Apply(byte[] intArray, int inputPos, int length)
    {
        rc4Transform(
                     intArray, inputPos,
                     intArray, inputPos,
                     length);
    }

    private final void rc4Transform(byte[] inputArray, int inputPos, byte[]
        outputArray, int outputPos, int length)
    {
        // The counters are copied in and stored back, so consecutive calls continue one keystream.
        int i = rc4I;
        int j = rc4J;
        for (int k = 0; k < length; ++k)
        {
            i = ( i + 1 ) & 0xFF;
            j = ( j + (rc4State[i]) ) & 0xFF;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = tmp;

            // The sum of two signed bytes can be negative; masking maps it into 0 to 255, so -3 +
            // 1 = -2 becomes 254.
            int idx = rc4State[i] + rc4State[j];
            idx &= 0xFF;

            outputArray[outputPos + k] = (byte)(inputArray[inputPos + k] ^
                rc4State[idx]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Loads the SHA-1 initial values plus a fresh buffer and schedule; it must run before each
     * hash because sha1Finish discards both arrays.
     */
    private final void resetSha1()
    {
        hash0 = 0x67452301; // 67452301
        hash1 = 0xefcdab89; // efcdab89
        hash2 = 0x98badcfe; // 98badcfe
        hash3 = 0x10325476; // 10325476
        hash4 = 0;
        byteCount = 0L;
        bufferLength = 0;

        hash4 = 0xc3d2e1f0;
        buffer = new byte[64];
        schedule = new int[80];
    }

    /**
     * First tops up a partly filled buffer, then hashes whole 64-byte blocks straight from the
     * input, then keeps the tail. For example, 10 buffered bytes plus 100 new ones hash one block
     * made of 10 + 54 bytes and keep the remaining 46.
     */
    private final void sha1Update(byte[] inputArray, int inputPos, int length)
    {
        if (bufferLength > 0)
        {
            int bytesLeft = 64 - bufferLength;
            // If the new data cannot fill the block, the copy at the end appends it after the
            // bytes already buffered.
            if (length >= bytesLeft)
            {
                System.arraycopy(
                    inputArray, inputPos, buffer, bufferLength, bytesLeft);
                sha1Block(buffer, 0);
                inputPos += bytesLeft;
                length -= bytesLeft;
                bufferLength = 0;
            }
        }

        while (length >= 64)
        {
            sha1Block(inputArray, inputPos);
            inputPos += 64;
            length -= 64;
        }

        System.arraycopy(inputArray, inputPos, buffer, bufferLength, length);
        bufferLength += length;
    }

    private final byte[] sha1Digest()
    {
        byte[] array = new byte[20];
        sha1Finish(array, 0);
        return array;
    }

    /**
     * Pads with 0x80, then zeros, then the 64-bit big-endian bit length, using an extra block when
     * more than 55 bytes are buffered. For example, 60 buffered bytes make i 61, so that block is
     * zero-filled and hashed, and the length goes into a second block.
     */
    private final void sha1Finish(byte[] digest, int outputPos)
    {
        // The buffer is nulled when done, so a second call only writes the same digest again
        // without hashing.
        if (buffer != null)
        {
            int i = bufferLength;
            // byteCount already counts bits, so only the buffered bytes are converted, by shifting
            // left 3.
            long bitCount = byteCount + (i << 3);

            buffer[i++] = (byte)0x80;

            if (i > 56)
            {
                while (i < 64)
                {
                    buffer[i++] = (byte)0x00;
                }
                sha1Block(buffer, 0);
                i = 0;
            }

            while (i < 56)
            {
                buffer[i++] = (byte)0x00;
            }

            writeInt(buffer, 56, (int)(bitCount >> 32));
            writeInt(buffer, 60, (int)bitCount);

            sha1Block(buffer, 0);

            buffer = null;
            schedule = null;
        }

        // write result to array
        writeInt(digest, outputPos, hash0);
        writeInt(digest, outputPos + 4, hash1);
        writeInt(digest, outputPos + 8, hash2);
        writeInt(digest, outputPos + 12, hash3);
        writeInt(digest, outputPos + 16, hash4);
    }

    /**
     * Compresses one 64-byte block: 16 big-endian words are expanded to 80 with a 1-bit rotate,
     * then four 20-round stages follow, each with its own function and constant.
     */
    private final void sha1Block(byte[] inputArray, int inputPos)
    {
        final int[] w = schedule;
        for (int i = 0; i < 16; ++i, inputPos += 4)
        {
            // The first byte needs no mask because shifting it left by 24 discards its sign
            // extension.
            w[i] = (inputArray[inputPos] << 24) |
                ((inputArray[inputPos + 1] & 0xFF) << 16) |
                ((inputArray[inputPos + 2] & 0xFF) << 8) |
                ((inputArray[inputPos + 3]) & 0xFF);
        }
        for (int i = 16; i < 80; ++i)
        {
            int n = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (n << 1) | (n >>> 31);
        }

        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;

        int round = 0;
        for (; round < 20; ++round)
        {
            int n = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e +
                w[round] + 0x5A827999;
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = n;
        }
        for (; round < 40; ++round)
        {
            int n = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[round] +
                0x6ED9EBA1;
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = n;
        }
        for (; round < 60; ++round)
        {
            int n = ((a << 5) | (a >>> 27)) +
                ((b & c) | (b & d) | (c & d)) + e + w[round] + 0x8F1BBCDC;
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = n;
        }
        for (; round < 80; ++round)
        {
            int n = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[round] +
                0xCA62C1D6;
            e = d;
            d = c;
            c = ((b << 30) | (b >>> 2));
            b = a;
            a = n;
        }
        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
        byteCount += 512L;
    }

    /**
     * Big-endian, most significant byte first; for example 0x01020304 is written as 01 02 03 04.
     */
    private static void writeInt(byte[] output, int pos, int value)
    {
        output[pos] = (byte)(value >>> 24);
        output[pos + 1] = (byte)(value >>> 16);
        output[pos + 2] = (byte)(value >>> 8);
        output[pos + 3] = (byte)value;
    }

    /**
     * Seeds keys with fixed values, then builds each of the three strings by XOR-ing every char
     * with one of five values chosen by its position modulo 5.
     */
    static
    {
        keys[0] = 1019936884;
        keys[1] = 958214950;
        keys[2] = 1819993967;
        keys[3] = 1576529181;
        keys[4] = 958214950;
        keys[5] = -412120263;
        keys[6] = -262353044;
        keys[7] = -1619857349;
        keys[8] = 1928346585;
        keys[9] = -1619857349;
        keys[10] = 1403551866;
        keys[11] = -278730552;
        keys[12] = 1539505564;
        keys[13] = -43545332;
        keys[14] = 49306831;
        keys[15] = -1928588144;
        keys[16] = -932184729;
        keys[17] = -1959191245;
        keys[18] = 308710699;
        keys[19] = -1221255003;

        String[] tempStrs = new String[3];
        String tempStr = new String("");
        char[] chars = tempStr.toCharArray();

        int len = chars.length;
        for (int i = 0; i < len; i++)
        {
            int v = 0;
            switch (i%5)
            {
                case 0: v = 0x30; break;
                case 1: v = 0x69; break;
                case 2: v = 0x32; break;
                case 3: v = 0x50; break;
                default: v = 0x35; break;
            }
            chars[i] = (char) (chars[i] ^ v);
        }

        tempStr = new String(chars);
        tempStrs[0] = tempStr;

        tempStr = new String("");
        chars = tempStr.toCharArray();

        len = chars.length;
        for (int i = 0; i < len; i++)
        {
            int v = 0;
            switch (i%5)
            {
                case 0: v = 0x30; break;
                case 1: v = 0x69; break;
                case 2: v = 0x32; break;
                case 3: v = 0x50; break;
                default: v = 0x35; break;
            }
            chars[i] = (char) (chars[i] ^ v);
        }

        tempStr = new String(chars);
        tempStrs[1] = tempStr;

        tempStr = new String("");
        chars = tempStr.toCharArray();

        len = chars.length;
        for (int i = 0; i < len; i++)
        {
            int v = 0;
            switch (i%5)
            {
                case 0: v = 0x30; break;
                case 1: v = 0x69; break;
                case 2: v = 0x32; break;
                case 3: v = 0x50; break;
                default: v = 0x35; break;
            }
            chars[i] = (char) (chars[i] ^ v);
        }

        tempStr = new String(chars);
        tempStrs[2] = tempStr;

        strings = tempStrs;
    }

    /**
     * This form sets up only the cipher state and full-screen mode: no timing fields, no image,
     * and midlet is left unchanged.
     */
    public SplashCanvas()
    {
        headerTag = 2;
        rc4State = new byte[256];

        this.setFullScreenMode(true);
    }

    public SplashCanvas(MIDlet temp)
    {
        headerTag = 2;
        rc4State = new byte[256];
        frameDelay = 50;
        timeLimit = 2000;
        elapsedTime = 0;

        // Stored statically for use by getForeignDisplayable and startGame.
        midlet = temp;

        // Loaded before the canvas becomes current, so the first paint can draw it.
        loadSplashImage();

        this.setFullScreenMode(true);

        Display.getDisplay(midlet).setCurrent(this);

        this.setFullScreenMode(true);
    }

    /**
     * Returns the current Displayable, or null when there is none or when it is a SplashCanvas.
     */
    public static Displayable getForeignDisplayable()
    {
        Displayable disp = Display.getDisplay(midlet).getCurrent();
        if (disp == null)
        {
            return null;
        }
        else
        {
            if (Display.getDisplay(midlet).getCurrent() instanceof
                SplashCanvas)
            {
                return null;
            }
            else
            {
                return Display.getDisplay(midlet).getCurrent();
            }
        }
    }

    public final void start2()
    {
        new Thread(this).start();
    }

    public final void run()
    {
        long temp = 0;

        // Ends only after more than timeLimit milliseconds of shown time; while the canvas is
        // hidden the loop spins without sleeping or advancing.
        while (elapsedTime <= timeLimit)
        {
            if (this.isShown())
            {
                temp = System.currentTimeMillis();

                // One entry per shown frame, so entries 0 to 19 are rewritten in the first 20
                // shown frames, well before the loop can end.
                decodeNextKey();

                repaint();
                serviceRepaints();
                // Paint time counts toward the frame: a 20 ms paint sleeps 30 ms and adds 30 to
                // elapsedTime, while a 60 ms paint adds a flat 50.
                int tmp = (int) (System.currentTimeMillis() - temp);
                if (tmp< frameDelay)
                {
                    try
                    {
                        Thread.sleep(frameDelay - tmp);
                    }
                    catch (Exception e)
                    {
                    }

                    elapsedTime += frameDelay - tmp;
                }
                else
                {
                    elapsedTime += frameDelay;
                }
            }
        } // end while

        onStop();

        try
        {
            // Exceptions from building or showing the game are swallowed, and the splash then
            // stays as the current screen.
            startGame();
        }
        catch(Exception e)
        {
        }
    }

    private final void onStop()
    {
        return;
    }

    private final void loadSplashImage()
    {
        try
        {
            // The lookup class is String's, taken from the string that unscrambleString returns;
            // the resource name comes from strings[0].
            InputStream is = unscrambleString("")
                .getClass().getResourceAsStream
                (unscrambleString(strings[0]));

            byte[] splashData = readAndDecrypt(is);
            is.close();

            image = Image.createImage(splashData, 0, splashData.length);
        }
        catch (Exception e)
        {
            // readAndDecrypt returns null on failure, so splashData.length then throws and ends up
            // here, which closes the MIDlet.
            e.printStackTrace();
            midlet.notifyDestroyed();
        }
    }

    public final byte[] readAndDecrypt(InputStream inputStream)
    {
        int i = -1;
        byte[] ab = new byte[1024];

        try
        {
            ByteArrayOutputStream bytea = new ByteArrayOutputStream();

            // Reads in 1 KB chunks until end of stream.
            while ((i = inputStream.read(ab)) > 0)
                bytea.write(ab, 0, i);

            byte[] aes = new byte[16]; // 16-byte key from two 8-byte halves
            // getBytes uses the platform default encoding; each half must give at least 8 bytes,
            // otherwise arraycopy throws and the method returns null.
            System.arraycopy(unscrambleString(strings[2]).getBytes(), 0, aes, 0, 8);
            System.arraycopy(unscrambleString(strings[1]).getBytes(), 0, aes, 8, 8);

            return decrypt(aes, bytea.toByteArray());
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    private final void decodeNextKey()
    {
        if (keyIndex < 20)
        {
            // The entry's low 16 bits become a one-char string; with a single char,
            // unscrambleString's counter is 0, so the stored value is that char minus 1, kept to
            // 16 bits.
            keys[keyIndex] = unscrambleString(new StringBuffer("").append
                ((char)keys[keyIndex]).toString()).charAt(0);
        }
        keyIndex ++;
    }

    /**
     * reset builds a new GameData, then resumeDisplay makes it current and starts it; the order
     * matters because showDisplay does nothing while gameView is null.
     */
    public final void startGame()
        throws Exception
    {
        ((BLIC2007)midlet).reset();

        ((BLIC2007)midlet).resumeDisplay();
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0x000000);
        // Uses a fixed 176 by 208 area, so the image is centred at (88, 104) whatever the real
        // canvas size is.
        g.fillRect(0, 0, 176, 208);

        g.setColor(0xFFFFFF);

        if (image != null)
        {
            g.drawImage(image , 176 / 2, 208 / 2 ,
                Graphics.HCENTER | Graphics.VCENTER );
        }
    }

    /**
     * Byte 0 is the tag, bytes 1 to 7 hashed with the 16-byte key give the RC4 key, and bytes from
     * 8 on are ciphertext. The plaintext holds a 4-byte output length, a 4-byte -1 marker, the
     * payload, and a 20-byte SHA-1 of the 8 header bytes plus everything before the digest.
     */
    private final byte[] decrypt(byte[] res, byte[] data)
    {
        int dataLen = data.length;
        // 36 bytes is the smallest input: 8 header bytes, 8 bytes of size fields and a 20-byte
        // digest, with an empty payload.
        if (dataLen < 8 + 8 + 20 || data[0] != headerTag)
        {
            throw new IllegalArgumentException();
        }
        resetSha1();
        sha1Update(data, 1, 7);
        sha1Update(res, 0, res.length);

        byte[] sha1DigestBytes = sha1Digest();

        initRc4(sha1DigestBytes);

        byte[] sa = new byte[dataLen - 8];
        // Decrypts everything after the header, including the trailing digest.
        rc4Transform(data, 8, sa, 0, dataLen - 8);

        resetSha1();
        sha1Update(data, 0, 8);
        sha1Update(sa, 0, dataLen - (20 + 8));
        sha1DigestBytes = sha1Digest(); // recycle array

        // For example, 100 input bytes give 92 decrypted ones; the hash covers sa[0..71] and must
        // equal sa[72..91].
        for (int i = 0; i < 20; ++i)
            if (sha1DigestBytes[i] != sa[dataLen - (20 + 8) + i])
                throw new IllegalArgumentException();

        int prefixSize = readInt(sa, 0);
        int suffixSize = readInt(sa, 4);

        byte[] result = new byte[prefixSize];
        if (suffixSize != -1)
        {
            throw new IllegalArgumentException();
        }
        // Copies dataLen - 36 payload bytes from sa[8]; in the 100-byte case that is 64 bytes,
        // copied into an array of prefixSize length.
        System.arraycopy(sa, 8, result, 0, dataLen - (8 + 20 + 8));

        return result;
    }

    /**
     * Big-endian read; each byte is masked so its sign does not spread.
     */
    private static int readInt(byte[] input, int pos)
    {
        int temp = ((input[pos] & 0xFF) << 24) |
            ((input[pos + 1] & 0xFF) << 16) |
            ((input[pos + 2] & 0xFF) << 8) |
            ((input[pos + 3]) & 0xFF);
        return temp;
    }

    /**
     * Each char becomes (c - 1) XOR its position, because - binds tighter than ^; for example "ab"
     * gives 0x60 ^ 0 and 0x61 ^ 1, both of which are a backquote.
     */
    public static String unscrambleString(String text)
    {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int counter = 0;
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }
        return new String(chars);
    }
}
