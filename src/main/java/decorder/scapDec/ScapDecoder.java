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

   private byte[] lastColor = new byte[(byte)3];
   private int bufferSize ;
   private byte[] workBuffer ;
   private TripleBuffer  largePalette;
   private TripleBuffer  smallPalette;
   private int tileCountA ;
   private int tileCountB ;
   private int rowStride ;
   private int colStride ;
   private int blockIndexA ;
   private int blockIndexB ;


  private static int   SEGMENT_SIZE = 0x40000;
   private static int   MAX_CHUNK_SIZE = 0xFFFF;
   private static int   HALF_SEGMENT_SIZE = SEGMENT_SIZE/2;

   private byte[] headerBuffer = new byte[500];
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
      this.encodeType = 0x4A;
   }
   private void getLowQuality()
   {
      this.largePalette = new TripleBuffer(32);
      this.smallPalette = new TripleBuffer(16);
      this.bufferSize = 0;
      this.lastColor[0] = (byte)255;
      this.lastColor[1] = -1;
      this.lastColor[2] =  -1;
      this.encodeType = 0x4A;
   }


   private static int fillBuffer(int size)
   {
      size += size / 100 + 8;
      return size;
   }


   private static boolean getHighQuality()
   {
      return true;
   }


   private boolean reset()
   {
      Surface os = canvas ;
      int rawSize = 292864 * os.scale;
      this.bufferLength = fillBuffer(rawSize);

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

   @Override
   public final void decodeFrames(Coordinate coord)
   {
      int frames = coord.z;
      while (frames-- > 0)
      {
         readTileInfo(this.tileInfo);
         Tile tile = this.tileInfo;
         this.tileRegion.left = tile.left;
         this.tileRegion.right = tile.right;
         this.tileRegion.top = 0;
         this.tileRegion.bottom = 0;

         int t1 = 262144 / this.tileRegion.width();
         t1 = t1 + 15 & 0xFFFFFFF0;

         this.tileRegion.top = tile.top;
         while (this.tileRegion.top < tile.bottom)
         {
            this.tileRegion.bottom = Math.min(this.tileRegion.top + t1, tile.bottom);
            decodeBlock(this.tileRegion);
            this.tileRegion.top += t1;
         }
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

   private  void  decodeBlock(Rect r1)
   {
      ScapDecoder pDecoder = this;
      this.reader.readBytes(this.headerBuffer, 0, 2);
      int len = ((this.headerBuffer[1] & 0xFF) << 8 | this.headerBuffer[0] & 0xFF);
      if (len<0 || len > MAX_CHUNK_SIZE)
         return;
      this.reader.readBytes(this.chunkBuffer, 0, len);
      pDecoder.jppDecoder.setJpgData(chunkBuffer, len);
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
      blockRegion.top = r1.top;
      while (blockRegion.top < r1.bottom)
      {
         blockRegion.bottom = Math.min(blockRegion.top + 16, r1.bottom);
         blockRegion.left = r1.left;
         while (blockRegion.left < r1.right)
         {
            blockRegion.right = Math.min(blockRegion.left + 16, r1.right);
            decodeTile(blockRegion);
            blockRegion.left += 16;
         }
         blockRegion.top += 16;
      }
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
   private byte[]  decodeTile(Rect p_rect_0)
   {
      byte[] nTile = new byte[768];
      int width = p_rect_0.width();
      int height = p_rect_0.height();
      int firstByte;
      // 按首字节区分编码类型, 253 不做处理
      if ((firstByte = streamBuffer.readUnsignedByte()) < 253)
      {
         decodeIndexed(nTile, width, height, firstByte);
      }
      else if (firstByte == 254)
      {
         this.jppDecoder.decode(width, height, nTile, true);
      }
      else if (firstByte == 255)
      {
         decodeColorTile(nTile, width, height);
      }
      this.canvas.writeRegion(nTile, 0, p_rect_0);
      return null;
   }
   private byte[]  unpackPixels(byte[] cTile, int pixelCount, int colorCount)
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
      long maskValue = 0L;
      int maskCount = 0;

      int offset = 0;

      int bitCount = pixelCount;
      while (bitCount-- > 0)
      {
         if (maskCount < bitWidth)
         {
            maskValue |= (long)streamBuffer.readUnsignedByte() << maskCount;
            maskCount += 8;
         }
         int val = (int)(maskValue & bitMask);

         System.arraycopy(largePalette.getInputBuffer(), 3 * val, cTile, offset, 3);
         offset += 3;

         maskValue >>= bitWidth;
         maskCount -= bitWidth;
      }
      return null ;
   }
private   static void  fillTile(byte[] cTile, byte[] clr, int index)
   {
      System.arraycopy(clr, 0, cTile, 0, 3);

      System.arraycopy(cTile, 0, cTile, 3, 3);
      System.arraycopy(cTile, 0, cTile, 6, 6);
      System.arraycopy(cTile, 0, cTile, 12, 12);
      System.arraycopy(cTile, 0, cTile, 24, 24);
      System.arraycopy(cTile, 0, cTile, 48, 48);
      System.arraycopy(cTile, 0, cTile, 96, 96);
      System.arraycopy(cTile, 0, cTile, 192, 192);
      System.arraycopy(cTile, 0, cTile, 384, 384);
   }
   private  byte[] decodeIndexed(byte[] tile
                              , int p_blockSize
                              , int p_rowHeight, int p_colorCount)
   {
      // 处理调色板更新
      readPaletteOp(p_colorCount);

      int colorCount;
      if ((colorCount = p_colorCount & 0x3F) <= 1)
      { // 单色模式: 用上一个颜色填充整个块
         fillTile(tile, this.lastColor, 0);
         return null;
      }
      // 按位宽读出每个像素的调色板索引
      unpackPixels(tile, p_blockSize * p_rowHeight, colorCount);
      return null;
   }
   private  byte[] readRle( int pixelCount
                        , byte[] dst)
   {
      int b;
      int i = 0;

      while (i < pixelCount)
      {
         b = streamBuffer.readUnsignedByte();

         // 转义序列处理 (0xFF)
         if (b == 255)
         {
            // 读取重复值和次数
            int index = streamBuffer.readUnsignedByte();// 重复的值
            int val = streamBuffer.readUnsignedByte();// 重复次数
            Arrays.fill(dst, i, i + val, (byte)index);
            i += val - 1;
         }
         else
         {
            dst[i] = (byte)b;
         }
         i++;
      }
      return null ;
   }


   private  void decodeColorTile(byte[] cTile, int width, int height)
   {
      jppDecoder.decode(width, height, cTile, false);

      int colorCount = streamBuffer.readUnsignedByte();


      if (colorCount > 0)
      {
         byte[] newPalette = new byte[48];
         readPalette16(colorCount, newPalette);
         decodeTileIndexed(newPalette, colorCount, cTile, width * 3);
      }
   }

   private byte[]   readPaletteOp(int index)
   {

      if (index != 0)
      {
         int count;
         // 检查操作类型 (与0x3F比较)
         if ((count = index & 0x3F) != 1)
         {// 读取新调色板 (操作类型不是1)
            byte[] bitData = new byte[count + 7 >> 3];
            streamBuffer.readBytes(bitData, 0, bitData.length);

            // 把读入的最多4字节转成整数
            int int_value = 0;
            int shift_bits = 0;
            int byte_index = 0;
            while ((byte_index < Integer.SIZE) && (bitData.length > int_value))
            {
               shift_bits |= (bitData[int_value] & 0xFF) << byte_index;
               byte_index += 8;
               int_value++;
            }
            // 位图标志
            int bitFlags = shift_bits;
            // 当前调色板
            byte[] baPalette = largePalette.getInputBuffer();
            // 调色板索引使用标记数组
            boolean[] baabUsedPaletteIndices = new boolean[32];
            // 新颜色数量
            int newCount = 0;
            // 调色板偏移
            int paletteOffset = 0;
            // 新读入的颜色
            byte[] baColumnColors = new byte[96];
            // 遍历每个颜色项
            for (int indexCounter = 0; indexCounter < count; indexCounter++)
            {
               // 检查当前位是否为1
               if ((bitFlags & 0x1) != 0)
               {
                  // 从流中读取新颜色
                  streamBuffer.readBytes(baPalette, paletteOffset, 3);
                  System.arraycopy(baPalette, paletteOffset, baColumnColors, 3 * newCount++, 3);
                  paletteOffset += 3;
               }
               else
               {
                  // 从流中获取旧调色板的颜色索引
                  int index1;
                  index1 = streamBuffer.readUnsignedByte();
                  baabUsedPaletteIndices[index1] = true;
                  System.arraycopy(largePalette.getOutputBuffer(), 3 * index1, baPalette, paletteOffset, 3);
                  paletteOffset += 3;
               }

               // 位图右移
               bitFlags >>= 1;
            }

            // 更新大调色板
            largePalette.copyUnmarkedTriples(baColumnColors, newCount, baabUsedPaletteIndices);
         }
         else// 单色模式的处理
         {
            if ((index & 0x80) > 0)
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


   private  byte[] readPalette16(int b16A, byte[] cTile)
   {

      byte[] baColumnColors;
      boolean[] baabUsedPaletteIndices;

      // 创建字节数组用于读取位数据
      byte[] bitArray = new byte[b16A + 7 >> 3];
      streamBuffer.readBytes(bitArray, 0, bitArray.length);

      // 把读入的最多8字节转成长整数
      int byteIndex = 0;
      long shift_bits = 0;
      int byte_index = 0;
      while ((byte_index < Long.SIZE) && (bitArray.length > byteIndex))
      {
         shift_bits |= (long)(bitArray[byteIndex] & 0xFF) << byte_index;
         byte_index += 8;
         byteIndex++;
      }
      // 位图标志
      long flags = shift_bits;
      // 调色板索引使用标记数组
      baabUsedPaletteIndices = new boolean[16];
      // 新颜色数量
      int newCount = 0;
      // 新读入的颜色
      baColumnColors = new byte[48];
      int int_medStart = 0;
      // 遍历每个颜色项
      for (int i = 0; i < b16A; i++)
      {
         // 检查当前位是否为1
         if ((flags & 1L) != 0)
         {
            streamBuffer.readBytes(cTile, int_medStart, 3);
            System.arraycopy(cTile, int_medStart, baColumnColors, 3 * newCount++, 3);
         }
         else
         {
            // 从流中获取旧调色板的颜色索引
            int paletteIndex = streamBuffer.readUnsignedByte();
            baabUsedPaletteIndices[paletteIndex] = true;
            System.arraycopy(this.smallPalette.getOutputBuffer(), 3 * paletteIndex
                    , cTile
                    , int_medStart
                    , 3);
         }

         int_medStart += 3;

         // 位图右移一位
         flags >>= 1;
      }

      this.smallPalette.copyUnmarkedTriples(baColumnColors, newCount, baabUsedPaletteIndices);
      return null ;
   }

   private static int offsetOf(int pack, int ts)
   {
      return (pack >> 4) * ts + (pack & 0xf) * 3;
   }


   private  byte[] decodeTileIndexed(byte[] p_colorData
                                   , int p_copyLengthHint
                                   , byte[] cTile
                                   , int p_blockSize)
   {
      byte[] array1,array2,array3,array4;

      array1 = new byte[16];
      array2 = new byte[16];
      array3 = new byte[16];
      array4 = new byte[16];
      byte[] pickedColors = new byte[48];
      readRle(p_copyLengthHint, array1);
      readRle(p_copyLengthHint, array4);
      readRle(p_copyLengthHint, array3);
      readRle(p_copyLengthHint, array2);

      byte[] colors = p_colorData;
      // 两个 4 位长度共用一个字节, 交替使用低位和高位
      int runInfo = 0;
      boolean toggle = false;
      int for4;
      int jk1;
      int buf1Int;

      // 第一级: 单个像素
      for4 = 0;
      while (for4 < p_copyLengthHint)
      {
         buf1Int = array1[for4] & 0xFF;
         if (buf1Int > 0)
         {
            jk1 = 3 * for4;
            for (int for5 = buf1Int; for5 > 0; for5--)
            {
               System.arraycopy(colors, jk1, cTile, offsetOf(streamBuffer.readUnsignedByte(), p_blockSize), 3);
            }
         }
         for4++;
      }

      // 第二级: 水平连续
      for4 = 0;
      while (for4 < p_copyLengthHint)
      {
         buf1Int = array4[for4] & 0xFF;
         if (buf1Int > 0)
         {
            jk1 = 3 * for4;
            for (int for5 = 0; for5 < 16; for5++)
            {
               System.arraycopy(colors, jk1, pickedColors, 3 * for5, 3);
            }
            for (int for5 = buf1Int; for5 > 0; for5--)
            {
               if (!toggle)
               {
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), p_blockSize);
                  runInfo = streamBuffer.readUnsignedByte();
                  System.arraycopy(pickedColors, 0, cTile, dstPos, 3 * (runInfo & 0xF) + 3);
                  toggle = true;
               }
               else
               {
                  System.arraycopy(pickedColors, 0, cTile,
                          offsetOf(streamBuffer.readUnsignedByte(), p_blockSize),
                          3 * (runInfo >> 4) + 3);
                  toggle = false;
               }
            }
         }
         for4++;
      }

      // 第三级: 垂直连续
      for4 = 0;
      while (for4 < p_copyLengthHint)
      {
         buf1Int = array3[for4] & 0xFF;
         if (buf1Int > 0)
         {
            jk1 = 3 * for4;
            for (int for5 = buf1Int; for5 > 0; for5--)
            {
               if (!toggle)
               {
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), p_blockSize);
                  int rows = ((runInfo = streamBuffer.readUnsignedByte()) & 0xF) + 1;
                  while (rows > 0)
                  {
                     System.arraycopy(colors, jk1, cTile, dstPos, 3);
                     rows--;
                     dstPos += p_blockSize;
                  }
                  toggle = true;
               }
               else
               {
                  int dstPos = offsetOf(streamBuffer.readUnsignedByte(), p_blockSize);
                  int rows = (runInfo >> 4) + 1;
                  while (rows > 0)
                  {
                     System.arraycopy(colors, jk1, cTile, dstPos, 3);
                     rows--;
                     dstPos += p_blockSize;
                  }
                  toggle = false;
               }
            }
         }
         for4++;
      }

      // 第四级: 矩形区域
      for4 = 0;
      while (for4 < p_copyLengthHint)
      {
         buf1Int = array2[for4] & 0xFF;
         if (buf1Int > 0)
         {
            jk1 = 3 * for4;
            for (int for5 = 0; for5 < 16; for5++)
            {
               System.arraycopy(colors, jk1, pickedColors, 3 * for5, 3);
            }
            for (int for5 = buf1Int; for5 > 0; for5--)
            {
               int size = streamBuffer.readUnsignedByte();
               int length = (size & 0xF) * 3 + 3;
               int rows = (size >> 4) + 1;

               int dst_i1 = offsetOf(streamBuffer.readUnsignedByte(), p_blockSize);

               while (rows > 0)
               {
                  System.arraycopy(pickedColors, 0, cTile, dst_i1, length);
                  rows--;
                  dst_i1 += p_blockSize;
               }
            }
         }
         for4++;
      }
      return null;
   }

}
