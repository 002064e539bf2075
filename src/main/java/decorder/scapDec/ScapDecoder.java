/*
 * Decodes frames of tiled image data from a byte stream and writes the pixels into the canvas.
 * Each frame's tile is cut into horizontal segments. Each segment begins with length-prefixed
 * chunks that go to jppDecoder, and is then walked in 16x16 blocks. A block's first byte picks a
 * flat fill or palette-indexed pixels, a jppDecoder block, or a jppDecoder block with a palette
 * overlay. largePalette, smallPalette and lastColor persist from block to block, so blocks must be
 * decoded in stream order. The finished tile is handed to the output surface.
 */
package decorder.scapDec;

import decorder.format.Coordinate;
import decorder.model.Rect;
import decorder.model.Tile;
import util.bytes.TripleBuffer;

import java.util.Arrays;

public final class ScapDecoder
   extends Decoder
{
   private byte[] pendingBytes ;
   private long streamPosition ;

   /**
    * Colour used when an indexed block has a colour count of 0 or 1. It starts as 0xFF in all
    * three bytes, since (byte)255 and -1 are the same byte, and is replaced only by the
    * single-colour branch of readPaletteOp.
    */
   private byte[] lastColor = new byte[3];
   private int bufferSize ;
   private byte[] workBuffer ;
   /**
    * Palette for indexed blocks. readPaletteOp writes a block's entries into its input buffer and
    * fetches reused entries from its output buffer by index. unpackPixels looks colours up in the
    * input buffer. Its size of 32 matches the largest 5-bit index.
    */
   private TripleBuffer  largePalette;
   /**
    * Palette for the overlay drawn on 255-type blocks, filled by readPalette16 the same way with
    * 16 entries.
    */
   private TripleBuffer  smallPalette;
   private int tileCountA ;
   private int tileCountB ;
   private int rowStride ;
   private int colStride ;
   private int blockIndexA ;
   private int blockIndexB ;


  /**
   * Divided by the tile width to bound how many rows one segment covers.
   */
  private static int   SEGMENT_SIZE = 0x40000;
   /**
    * A chunk whose length equals this value means another length-prefixed chunk follows; a shorter
    * chunk ends the sequence.
    */
   private static int   MAX_CHUNK_SIZE = 0xFFFF;
   private static int   HALF_SEGMENT_SIZE = SEGMENT_SIZE/2;

   private byte[] headerBuffer = new byte[500];
   /**
    * Reused for every chunk; it is larger than any 16-bit length.
    */
   private byte[]            chunkBuffer = new byte[0x2FFFF];
   private int pendingBits ;
   private byte[]             rowBuffer = new byte[768];

   JppDec jppDecoder;

   private int decodedTiles ;

   public ScapDecoder ()
   {
      super();

      jppDecoder = new JppDec(this);

      this.largePalette = new TripleBuffer(32);
      this.smallPalette = new TripleBuffer(16);
      this.bufferSize = 0;
      this.lastColor[0] = (byte)255;
      this.lastColor[1] = -1;
      this.lastColor[2] =  -1;
      this.encodeType = 'J';
   }
   /**
    * Puts the palettes, lastColor and encodeType back to their constructor values. The fresh
    * palettes mean indices sent later no longer reach colours stored before the reset.
    */
   private void resetDefaults()
   {
      this.largePalette = new TripleBuffer(32);
      this.smallPalette = new TripleBuffer(16);
      this.bufferSize = 0;
      this.lastColor[0] = (byte)255;
      this.lastColor[1] = -1;
      this.lastColor[2] =  -1;
      this.encodeType = 'J';
   }


   /**
    * Adds 1% plus 8 bytes: 1000 gives 1000 + 10 + 8 = 1018.
    */
   private static int withMargin(int size)
   {
      size += size / 100 + 8;
      return size;
   }


   private static boolean getHighQuality()
   {
      return true;
   }


   /**
    * The buffer is reallocated only when the doubled raw size changes, so repeated calls at the
    * same bytesPerPixel keep the existing array. It returns true on every path.
    */
   private boolean reset()
   {
      int rawSize = 292864 * canvas.bytesPerPixel;
      this.bufferLength = withMargin(rawSize);

      int size = rawSize << 1;
      if (size != this.bufferSize)
      {
         this.bufferSize = size;
         this.buffer = new byte[this.bufferLength + this.bufferSize];
      }

      return true;
   }

   private Tile tileInfo = new Tile();
   private Rect tileRegion = new Rect();
   private int regionIndex ;
   private byte[] regionBuffer ;
   private int regionLength ;

   /**
    * Runs coord.count times. Each pass reads one tile header, decodes the tile segment by segment,
    * then draws it. Tile data is read straight from the stream, so the header and segments must be
    * consumed in this order.
    */
   @Override
   public final void decodeFrames(Coordinate coord)
   {
      int frames = coord.count;
      while (frames-- > 0)
      {
         readTileInfo(this.tileInfo);
         Tile tile = this.tileInfo;
         this.tileRegion.left = tile.left;
         this.tileRegion.right = tile.right;
         this.tileRegion.top = 0;
         this.tileRegion.bottom = 0;

         // Rows per segment are rounded up to a multiple of 16 so segments split on block
         // boundaries: width 1000 gives 262144 / 1000 = 262, then (262 + 15) & ~15 = 272.
         int segmentRows = SEGMENT_SIZE / this.tileRegion.width();
         segmentRows = segmentRows + 15 & 0xFFFFFFF0;

         this.tileRegion.top = tile.top;
         while (this.tileRegion.top < tile.bottom)
         {
            // The last segment is clipped to the tile bottom.
            this.tileRegion.bottom = Math.min(this.tileRegion.top + segmentRows, tile.bottom);
            decodeBlock(this.tileRegion);
            this.tileRegion.top += segmentRows;
         }
         // A frame-rate flag of 1 uses drawTile; any other value uses drawTileFlag with false.
         if (1 == this.getFrameRateFlag())
         {
            canvas.output.surface.drawTile(tileInfo);
         }
         else
         {
            canvas.output.surface.drawTileFlag(tileInfo, false);
         }
      }
   }

   private  void  decodeBlock(Rect region)
   {
      // The chunk length is a little-endian 16-bit value read through reader, so bytes 0x34 0x12
      // give 0x1234.
      this.reader.readBytes(this.headerBuffer, 0, 2);
      int len = ((this.headerBuffer[1] & 0xFF) << 8 | this.headerBuffer[0] & 0xFF);
      if (len<0 || len > MAX_CHUNK_SIZE)
         return;
      this.reader.readBytes(this.chunkBuffer, 0, len);
      this.jppDecoder.setJpgData(chunkBuffer, len);
      // Each 0xFFFF-byte chunk is followed by another header, and every chunk is passed to
      // setJpgData in turn.
      while (len == MAX_CHUNK_SIZE)
      {
         this.reader.readBytes(this.headerBuffer, 0, 2);
         int next = ((this.headerBuffer[1] & 0xFF) << 8 | this.headerBuffer[0] & 0xFF);
         this.reader.readBytes(this.chunkBuffer, 0, next);
         len = next;
         this.jppDecoder.setJpgData(this.chunkBuffer, len);
      }
      // 按 16x16 分块解码
      Rect blockRegion = new Rect();
      blockRegion.top = region.top;
      // Blocks go left to right, then top to bottom. Edge blocks are narrower or shorter where the
      // region is not a multiple of 16. This order matches the order of the block data in
      // streamBuffer.
      while (blockRegion.top < region.bottom)
      {
         blockRegion.bottom = Math.min(blockRegion.top + 16, region.bottom);
         blockRegion.left = region.left;
         while (blockRegion.left < region.right)
         {
            blockRegion.right = Math.min(blockRegion.left + 16, region.right);
            decodeTile(blockRegion);
            blockRegion.left += 16;
         }
         blockRegion.top += 16;
      }
      // Once the stream buffer reports end of data, its window is fetched again from offset 0 with
      // a length of 1 << 17 before the next segment.
      StreamBuffer stream = this.streamBuffer;
      if (stream.eof)
         stream.fetch(stream.window
                ,0
                , (1 << 17)
                );
   }
   private static void noOp()
   {

   }
   /**
    * The 768-byte array holds a full 16x16 block of 3-byte pixels, and writeRegion copies it into
    * rect. Values below 253 carry palette information, 254 is a jppDecoder block, and 255 is a
    * jppDecoder block with an overlay. For 253 the array stays zero-filled but is still written
    * out. The method always returns null.
    */
   private byte[]  decodeTile(Rect rect)
   {
      byte[] tile = new byte[768];
      int width = rect.width();
      int height = rect.height();
      int firstByte;
      // 按首字节区分编码类型, 253 不做处理
      if ((firstByte = streamBuffer.readUnsignedByte()) < 253)
      {
         decodeIndexed(tile, width, height, firstByte);
      }
      else if (firstByte == 254)
      {
         this.jppDecoder.decode(width, height, tile, true);
      }
      else if (firstByte == 255)
      {
         decodeColorTile(tile, width, height);
      }
      this.canvas.writeRegion(tile, 0, rect);
      return null;
   }
   /**
    * Indices are packed least-significant bit first, with a width just large enough for
    * colorCount. For colorCount 5, the width is 3 bits and the mask 7: byte 0b10110101 yields
    * index 5, then index 6, leaving 2 bits for the next byte. Pixels are stored contiguously, 3
    * bytes each, so rows have a stride of width * 3.
    */
   private byte[]  unpackPixels(byte[] tile, int pixelCount, int colorCount)
   {
      int bitWidth;
      if (colorCount == 2)
      {
         bitWidth = 1;
      }
      else
      {
         if (colorCount <= 4)
         {
            bitWidth = 2;
         }
         else if (colorCount <= 8)
         {
            bitWidth = 3;
         }
         else if (colorCount <= 16)
         {
            bitWidth = 4;
         }
         else
         {
            bitWidth = 5;
         }
      }

      int bitMask;
      bitMask = (1 << bitWidth) - 1;
      long bitBuffer = 0L;
      int bitsInBuffer = 0;

      int offset = 0;

      int remaining = pixelCount;
      while (remaining-- > 0)
      {
         // At most 5 bits are needed per index, so one new byte always refills enough bits.
         if (bitsInBuffer < bitWidth)
         {
            bitBuffer |= (long)streamBuffer.readUnsignedByte() << bitsInBuffer;
            bitsInBuffer += 8;
         }
         int index = (int)(bitBuffer & bitMask);

         System.arraycopy(largePalette.getInputBuffer(), 3 * index, tile, offset, 3);
         offset += 3;

         bitBuffer >>= bitWidth;
         bitsInBuffer -= bitWidth;
      }
      return null ;
   }
/**
 * Writes the colour once, then doubles the filled prefix (3, 6, 12 ... 384 bytes) until all 768
 * bytes hold it.
 */
private   static void  fillTile(byte[] tile, byte[] color, int index)
   {
      System.arraycopy(color, 0, tile, 0, 3);

      System.arraycopy(tile, 0, tile, 3, 3);
      System.arraycopy(tile, 0, tile, 6, 6);
      System.arraycopy(tile, 0, tile, 12, 12);
      System.arraycopy(tile, 0, tile, 24, 24);
      System.arraycopy(tile, 0, tile, 48, 48);
      System.arraycopy(tile, 0, tile, 96, 96);
      System.arraycopy(tile, 0, tile, 192, 192);
      System.arraycopy(tile, 0, tile, 384, 384);
   }
   /**
    * The low 6 bits of firstByte give the colour count. A first byte of 0 performs no palette
    * operation and fills the block with the current lastColor.
    */
   private  byte[] decodeIndexed(byte[] tile
                              , int width
                              , int height, int firstByte)
   {
      // 处理调色板更新
      readPaletteOp(firstByte);

      int colorCount;
      if ((colorCount = firstByte & 0x3F) <= 1)
      { // 单色模式: 用上一个颜色填充整个块
         fillTile(tile, this.lastColor, 0);
         return null;
      }
      // 按位宽读出每个像素的调色板索引
      unpackPixels(tile, width * height, colorCount);
      return null;
   }
   /**
    * Fills length bytes of dst. Byte 255 escapes to a (value, count) pair, so length 6 with input
    * 3, FF 07 04, 02 gives 3 7 7 7 7 2. A literal 255 can only come from an escape.
    */
   private  byte[] readRle( int length
                        , byte[] dst)
   {
      int b;
      int i = 0;

      while (i < length)
      {
         b = streamBuffer.readUnsignedByte();

         // 转义序列处理 (0xFF)
         if (b == 255)
         {
            // 读取重复值和次数
            int value = streamBuffer.readUnsignedByte();// 重复的值
            int count = streamBuffer.readUnsignedByte();// 重复次数
            Arrays.fill(dst, i, i + count, (byte)value);
            // Together with the i++ below, this advances i by exactly count.
            i += count - 1;
         }
         else
         {
            dst[i] = (byte)b;
         }
         i++;
      }
      return null ;
   }


   /**
    * jppDecoder fills the block first. A following count byte of 0 leaves the block as decoded;
    * otherwise a small palette and shape lists are drawn over it with row stride width * 3.
    */
   private  void decodeColorTile(byte[] tile, int width, int height)
   {
      jppDecoder.decode(width, height, tile, false);

      int colorCount = streamBuffer.readUnsignedByte();


      if (colorCount > 0)
      {
         byte[] newPalette = new byte[48];
         readPalette16(colorCount, newPalette);
         decodeTileIndexed(newPalette, colorCount, tile, width * 3);
      }
   }

   /**
    * When the count is not 1, a bitmap with one bit per entry, least-significant first, decides
    * each entry. A set bit reads 3 new colour bytes; a clear bit reads an index into the previous
    * palette. With count 3 and bitmap 0b101, entries 0 and 2 are new and entry 1 is an index byte.
    */
   private byte[]   readPaletteOp(int firstByte)
   {

      if (firstByte != 0)
      {
         int count;
         // 检查操作类型 (与0x3F比较)
         if ((count = firstByte & 0x3F) != 1)
         {// 读取新调色板 (操作类型不是1)
            // Holds ceil(count / 8) bytes, so count 10 reads 2. Only the first 4 bytes reach the
            // int below.
            byte[] bitData = new byte[count + 7 >> 3];
            streamBuffer.readBytes(bitData, 0, bitData.length);

            // 把读入的最多4字节转成整数
            int byteIndex = 0;
            int value = 0;
            int shift = 0;
            while ((shift < Integer.SIZE) && (bitData.length > byteIndex))
            {
               value |= (bitData[byteIndex] & 0xFF) << shift;
               shift += 8;
               byteIndex++;
            }
            // 位图标志
            int bitFlags = value;
            // 当前调色板
            byte[] palette = largePalette.getInputBuffer();
            // 调色板索引使用标记数组
            boolean[] usedPaletteIndices = new boolean[32];
            // 新颜色数量
            int newCount = 0;
            // 调色板偏移
            int paletteOffset = 0;
            // 新读入的颜色
            byte[] newColors = new byte[96];
            // 遍历每个颜色项
            for (int indexCounter = 0; indexCounter < count; indexCounter++)
            {
               // 检查当前位是否为1
               if ((bitFlags & 0x1) != 0)
               {
                  // 从流中读取新颜色
                  streamBuffer.readBytes(palette, paletteOffset, 3);
                  // New colours go into the palette slot and are also collected so the palette
                  // update receives them.
                  System.arraycopy(palette, paletteOffset, newColors, 3 * newCount++, 3);
                  paletteOffset += 3;
               }
               else
               {
                  // 从流中获取旧调色板的颜色索引
                  int paletteIndex;
                  paletteIndex = streamBuffer.readUnsignedByte();
                  usedPaletteIndices[paletteIndex] = true;
                  System.arraycopy(largePalette.getOutputBuffer(), 3 * paletteIndex, palette, paletteOffset, 3);
                  paletteOffset += 3;
               }

               // 位图右移
               bitFlags >>= 1;
            }

            // 更新大调色板
            largePalette.copyUnmarkedTriples(newColors, newCount, usedPaletteIndices);
         }
         else// 单色模式的处理
         {
            // With count 1 and bit 0x80 set, the block colour is taken from the previous palette
            // by index; otherwise 3 raw colour bytes follow.
            if ((firstByte & 0x80) > 0)
            {
               // 从旧调色板取颜色
               System.arraycopy(largePalette.getOutputBuffer(), 3 * this.streamBuffer.readUnsignedByte(), lastColor, 0, 3);
            }
            else
            {
               // 直接从当前位置读取3字节颜色
               this.streamBuffer.readBytes(this.lastColor, 0, 3);
            }
         }
      }
      return null ;
   }


   /**
    * Fills count 3-byte entries of the caller's palette with the same bitmap scheme as
    * readPaletteOp. Here the bitmap is packed into a long, and reused entries come from
    * smallPalette. The offset advances for both kinds of entry, so entry i always lands at 3 * i.
    */
   private  byte[] readPalette16(int count, byte[] palette)
   {

      byte[] newColors;
      boolean[] usedPaletteIndices;

      // 创建字节数组用于读取位数据
      byte[] bitArray = new byte[count + 7 >> 3];
      streamBuffer.readBytes(bitArray, 0, bitArray.length);

      // 把读入的最多8字节转成长整数
      int byteIndex = 0;
      long value = 0;
      int shift = 0;
      while ((shift < Long.SIZE) && (bitArray.length > byteIndex))
      {
         value |= (long)(bitArray[byteIndex] & 0xFF) << shift;
         shift += 8;
         byteIndex++;
      }
      // 位图标志
      long flags = value;
      // 调色板索引使用标记数组
      usedPaletteIndices = new boolean[16];
      // 新颜色数量
      int newCount = 0;
      // 新读入的颜色
      newColors = new byte[48];
      int offset = 0;
      // 遍历每个颜色项
      for (int i = 0; i < count; i++)
      {
         // 检查当前位是否为1
         if ((flags & 1L) != 0)
         {
            streamBuffer.readBytes(palette, offset, 3);
            System.arraycopy(palette, offset, newColors, 3 * newCount++, 3);
         }
         else
         {
            // 从流中获取旧调色板的颜色索引
            int paletteIndex = streamBuffer.readUnsignedByte();
            usedPaletteIndices[paletteIndex] = true;
            System.arraycopy(this.smallPalette.getOutputBuffer(), 3 * paletteIndex
                    , palette
                    , offset
                    , 3);
         }

         offset += 3;

         // 位图右移一位
         flags >>= 1;
      }

      this.smallPalette.copyUnmarkedTriples(newColors, newCount, usedPaletteIndices);
      return null ;
   }

   /**
    * A position byte holds the row in its high nibble and the column in its low nibble: 0x25 with
    * stride 48 gives 2 * 48 + 5 * 3 = 111.
    */
   private static int offsetOf(int position, int stride)
   {
      return (position >> 4) * stride + (position & 0xf) * 3;
   }


   /**
    * Reads four RLE tables of per-colour counts, then draws single pixels, horizontal runs,
    * vertical runs and rectangles in that fixed order. A later shape overwrites pixels set by an
    * earlier one.
    */
   private  byte[] decodeTileIndexed(byte[] colors
                                   , int colorCount
                                   , byte[] tile
                                   , int stride)
   {
      byte[] singleCounts,rectCounts,verticalCounts,horizontalCounts;

      singleCounts = new byte[16];
      rectCounts = new byte[16];
      verticalCounts = new byte[16];
      horizontalCounts = new byte[16];
      byte[] pickedColors = new byte[48];
      readRle(colorCount, singleCounts);
      readRle(colorCount, horizontalCounts);
      readRle(colorCount, verticalCounts);
      readRle(colorCount, rectCounts);

      // 两个 4 位长度共用一个字节, 交替使用低位和高位
      int runInfo = 0;
      boolean toggle = false;
      int color;
      int colorOffset;
      int count;

      // 第一级: 单个像素
      color = 0;
      while (color < colorCount)
      {
         count = singleCounts[color] & 0xFF;
         if (count > 0)
         {
            colorOffset = 3 * color;
            for (int j = count; j > 0; j--)
            {
               System.arraycopy(colors, colorOffset, tile, offsetOf(streamBuffer.readUnsignedByte(), stride), 3);
            }
         }
         color++;
      }

      // 第二级: 水平连续
      color = 0;
      while (color < colorCount)
      {
         count = horizontalCounts[color] & 0xFF;
         if (count > 0)
         {
            colorOffset = 3 * color;
            // Sixteen copies of the colour let a single arraycopy write a run of up to 16 pixels.
            for (int j = 0; j < 16; j++)
            {
               System.arraycopy(colors, colorOffset, pickedColors, 3 * j, 3);
            }
            for (int j = count; j > 0; j--)
            {
               if (!toggle)
               {
                  // The first run of a pair reads a position and then a shared length byte; its
                  // low nibble plus 1 is this run's length. Position 0x13 with length byte 0x52
                  // writes 3 pixels from row 1, column 3, and the paired run then writes 6 pixels.
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), stride);
                  runInfo = streamBuffer.readUnsignedByte();
                  System.arraycopy(pickedColors, 0, tile, dstPos, 3 * (runInfo & 0xF) + 3);
                  toggle = true;
               }
               else
               {
                  System.arraycopy(pickedColors, 0, tile,
                          offsetOf(streamBuffer.readUnsignedByte(), stride),
                          3 * (runInfo >> 4) + 3);
                  toggle = false;
               }
            }
         }
         color++;
      }

      // 第三级: 垂直连续
      color = 0;
      while (color < colorCount)
      {
         count = verticalCounts[color] & 0xFF;
         if (count > 0)
         {
            colorOffset = 3 * color;
            for (int j = count; j > 0; j--)
            {
               if (!toggle)
               {
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), stride);
                  // Vertical runs share length bytes the same way: a low nibble of 4 paints 5
                  // pixels down one column, stepping by stride.
                  int rows = ((runInfo = streamBuffer.readUnsignedByte()) & 0xF) + 1;
                  while (rows > 0)
                  {
                     System.arraycopy(colors, colorOffset, tile, dstPos, 3);
                     rows--;
                     dstPos += stride;
                  }
                  toggle = true;
               }
               else
               {
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), stride);
                  int rows = (runInfo >> 4) + 1;
                  while (rows > 0)
                  {
                     System.arraycopy(colors, colorOffset, tile, dstPos, 3);
                     rows--;
                     dstPos += stride;
                  }
                  toggle = false;
               }
            }
         }
         color++;
      }

      // 第四级: 矩形区域
      color = 0;
      while (color < colorCount)
      {
         count = rectCounts[color] & 0xFF;
         if (count > 0)
         {
            colorOffset = 3 * color;
            for (int j = 0; j < 16; j++)
            {
               System.arraycopy(colors, colorOffset, pickedColors, 3 * j, 3);
            }
            for (int j = count; j > 0; j--)
            {
               // For rectangles the size byte comes before the position byte. Size 0x21 paints 2
               // pixels (6 bytes) on each of 3 rows.
               int size = streamBuffer.readUnsignedByte();
               int length = (size & 0xF) * 3 + 3;
               int rows = (size >> 4) + 1;

               int dstPos = offsetOf(streamBuffer.readUnsignedByte(), stride);

               while (rows > 0)
               {
                  System.arraycopy(pickedColors, 0, tile, dstPos, length);
                  rows--;
                  dstPos += stride;
               }
            }
         }
         color++;
      }
      return null;
   }

}
