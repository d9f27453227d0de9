/*
 * Reads one PNG out of a resource that holds several back to back and turns it into an Image,
 * optionally recolouring its palette first. readPng skips to the offset, copies the signature and
 * then each chunk up to and including IEND. Only a PLTE chunk is altered, and its CRC is rebuilt
 * by crc, which fills its table on the first call and keeps it in a static field.
 */
package selrania;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 从二进制资源文件加载图片：.bin 文件里首尾相接存放多张 PNG，offset 是其中一张的起始位置
 */
public class ImageLoader {
    // CRC-32 查找表，首次使用时生成
    private static int[] crcTable;

    /**
     * 读取 offset 处的 PNG，把调色板中等于 colors[i] (0xRRGGBB) 的颜色换成 (red[i], green[i], blue[i])
     */
    public Image loadFrames(String file, long offset, int[] colors, int[] red, int[] green, int[] blue) throws IOException {
        byte[] png = readPng(file, offset, colors, red, green, blue);
        return Image.createImage(png, 0, png.length);
    }

    /**
     * 原样读取 offset 处的 PNG
     */
    public Image loadFrame(String file, long offset) throws IOException {
        byte[] png = readPng(file, offset, null, null, null, null);
        return Image.createImage(png, 0, png.length);
    }

    private byte[] readPng(String file, long offset, int[] colors, int[] red, int[] green, int[] blue) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(file));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Skips the bytes before the wanted PNG; offset is cast to int, so it must fit in one.
            in.readFully(new byte[(int) offset]);
            byte[] signature = new byte[8];
            in.readFully(signature);
            out.write(signature);
            // 逐块复制：长度、类型、数据、CRC，直到 IEND 块
            String type;
            do {
                int length = in.readInt();
                // The length field counts only the data, so the array holds type (4), data and CRC
                // (4): a 6-byte PLTE gives 14 bytes, with the CRC at 10..13.
                byte[] chunk = new byte[length + 8];
                in.readFully(chunk);
                type = new String(chunk, 0, 4);
                if (colors != null && type.equals("PLTE")) {
                    // An entry is read only if all three bytes lie in the data: with length 6 the
                    // loop reads entries at 4 and 7 and stops at 10.
                    for (int entry = 4; entry + 3 <= length + 4; entry += 3) {
                        int rgb = (chunk[entry] & 0xFF) << 16 | (chunk[entry + 1] & 0xFF) << 8 | chunk[entry + 2] & 0xFF;
                        for (int i = 0; i < colors.length; i++) {
                            // The first matching colour wins; red, green and blue must be at least
                            // as long as colors.
                            if (rgb == colors[i]) {
                                chunk[entry] = (byte) red[i];
                                chunk[entry + 1] = (byte) green[i];
                                chunk[entry + 2] = (byte) blue[i];
                                break;
                            }
                        }
                    }
                    // 调色板改动后重新计算该块的 CRC（覆盖类型和数据）
                    int crc = crc(chunk, length + 4);
                    // Big-endian, so the stored CRC matches the chunk's new contents.
                    chunk[length + 4] = (byte) (crc >>> 24);
                    chunk[length + 5] = (byte) (crc >>> 16);
                    chunk[length + 6] = (byte) (crc >>> 8);
                    chunk[length + 7] = (byte) crc;
                }
                out.writeInt(length);
                out.write(chunk);
            } while (!type.equals("IEND"));
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static int crc(byte[] data, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        // Start from all ones and invert at the end, as PNG's CRC-32 does; the range is type plus
        // data.
        int c = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return ~c;
    }
}
