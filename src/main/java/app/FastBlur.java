/*
 * Blurs a bitmap in two passes. The first pass runs along each row and writes blurred red, green
 * and blue values into three per-pixel arrays. The second pass runs down each column, reads those
 * arrays and writes the final colours back into the pixel buffer. Both passes keep a ring buffer
 * of the window's pixels plus running sums, so each output pixel costs the same work whatever the
 * radius. Positions beyond an edge reuse the nearest edge pixel, and alpha is carried over
 * unchanged.
 */
package app;

import android.graphics.Bitmap;

public abstract class FastBlur  {
    
     public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
          Bitmap targetBitmap;
          // With canReuseInBitmap the input itself is overwritten, so it must be mutable for
          // setPixels. Otherwise a mutable copy is blurred and the input is left as it was.
          if (canReuseInBitmap) {
               targetBitmap = bitmap;
          } else {
               targetBitmap = bitmap.copy(bitmap.getConfig(), true);
          }
          
          // A radius below 1 returns null instead of a bitmap.
          if (radius < 1) {
               return (null);
          }
          
          int width = targetBitmap.getWidth();
          int height = targetBitmap.getHeight();
          int pixelCount = width * height;
          int[] pixels = new int[pixelCount];
          
          targetBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
          
          int widthMin = width - 1;
          int heightMin = height - 1;
          // diameter is the window length, so radius 2 gives a 5-pixel window.
          int diameter = radius + radius + 1;
          int radiusPlus = radius + 1;
          
          int[] redSums = new int[pixelCount];
          int[] greenSums = new int[pixelCount];
          int[] blueSums = new int[pixelCount];
          
          int[] minX = new int[Math.max(width, height)];
          
          // divisor equals radius+1, and halfDivisor is (radius+1)^2. That square is the total of
          // the triangular weights 1..radius+1..1; for radius 2 the weights 1,2,3,2,1 add up to 9.
          int divisor = (diameter + 1) >> 1;
          int halfDivisor = divisor * divisor;
          // lookup turns a weighted channel sum into an average by dividing by the weight total. A
          // sum is at most 255 times that total, so 256 times covers every index. For radius 2, a
          // flat channel of 100 sums to 900, and lookup[900] is 100. The table grows with the
          // square of the radius.
          int[] lookup = new int[halfDivisor * 256];
          for (int i = 0; i < lookup.length; i++) {
               lookup[i] = i / halfDivisor;
          }
          
          // The ring buffer holds the RGB values of each pixel in the current window, indexed
          // modulo diameter.
          int[][] stackArray = new int[diameter][3];

          int stackPointer;
          int stackStart;
          int[] stackColor;
          int pixelIndex;
          int yi = 0;
          int yw = 0;
          
          // After this pass, redSums, greenSums and blueSums hold averaged channel values for each
          // pixel, not sums.
          for (int y = 0; y < height; y++) {
               int totalR = 0;
               int totalG = 0;
               int totalB = 0;
               int rInSum = 0;
               int gInSum = 0;
               int bInSum = 0;
               int rSum = 0;
               int gSum = 0;
               int bSum = 0;
               // Primes the window for x = 0, clamping offsets outside the row to its first or
               // last pixel. totalR gathers the centre and left half, whose weights drop as the
               // window slides right. rInSum gathers the right half, whose weights rise.
               for (int i = -radius; i <= radius; i++) {
                    pixelIndex = yi + Math.min(widthMin, Math.max(i, 0));
                    int pixelValue = pixels[pixelIndex];
                    stackColor = stackArray[i + radius];
                    stackColor[0] = (pixelValue & 0xff0000) >> 16;
                    stackColor[1] = (pixelValue & 0x00ff00) >> 8;
                    stackColor[2] = (pixelValue & 0x0000ff);
                    // The triangular weight is radius+1 at the centre and falls to 1 at the window
                    // ends.
                    int rbs = radiusPlus - Math.abs(i);
                    rSum += stackColor[0] * rbs;
                    gSum += stackColor[1] * rbs;
                    bSum += stackColor[2] * rbs;
                    if (i > 0) {
                         rInSum += stackColor[0];
                         gInSum += stackColor[1];
                         bInSum += stackColor[2];
                    } else {
                         totalR += stackColor[0];
                         totalG += stackColor[1];
                         totalB += stackColor[2];
                    }
               }
               stackPointer = radius;
               
               for (int x = 0; x < width; x++) {
                    
                    redSums[yi] = lookup[rSum];
                    greenSums[yi] = lookup[gSum];
                    blueSums[yi] = lookup[bSum];
                    
                    // Subtracting the left-half sum lowers each of those weights by one. The
                    // oldest pixel, now at weight zero, is then taken out of that sum, and its
                    // ring slot is reused for the incoming pixel.
                    rSum -= totalR;
                    gSum -= totalG;
                    bSum -= totalB;
                    
                    // Adding diameter keeps the index non-negative before the modulo. The slot it
                    // selects is the leftmost entry of the window.
                    stackStart = stackPointer - radius + diameter;
                    stackColor = stackArray[stackStart % diameter];
                    
                    totalR -= stackColor[0];
                    totalG -= stackColor[1];
                    totalB -= stackColor[2];
                    
                    // The incoming column index depends only on x, so it is computed on the first
                    // row and reused for all later rows. It is clamped to the last column at the
                    // right edge.
                    if (y == 0) {
                         minX[x] = Math.min(x + radius + 1, widthMin);
                    }
                    int pixelValue = pixels[yw + minX[x]];
                    
                    stackColor[0] = (pixelValue & 0xff0000) >> 16;
                    stackColor[1] = (pixelValue & 0x00ff00) >> 8;
                    stackColor[2] = (pixelValue & 0x0000ff);
                    
                    rInSum += stackColor[0];
                    gInSum += stackColor[1];
                    bInSum += stackColor[2];
                    
                    // Adding the right-half sum raises each of those weights by one, which
                    // completes the shift to the next position's weights.
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    
                    // The pointer moves to the new centre, whose values then pass from the
                    // right-half sum to the left-half sum.
                    stackPointer = (stackPointer + 1) % diameter;
                    stackColor = stackArray[(stackPointer) % diameter];
                    
                    totalR += stackColor[0];
                    totalG += stackColor[1];
                    totalB += stackColor[2];
                    
                    rInSum -= stackColor[0];
                    gInSum -= stackColor[1];
                    bInSum -= stackColor[2];
                    
                    yi++;
               }
               yw += width;
          }
          // The vertical pass uses the same sliding scheme down each column, reading the
          // horizontal results instead of the raw pixels.
          for (int x = 0; x < width; x++) {
               int totalR = 0;
               int totalG = 0;
               int totalB = 0;
               int rInSum = 0;
               int gInSum = 0;
               int bInSum = 0;
               int rSum = 0;
               int gSum = 0;
               int bSum = 0;
               // yp starts radius rows above the top, and Math.max clamps those rows to row 0. yp
               // stops advancing at the last row, so a short image repeats that row.
               int yp = -radius * width;
               for (int i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;
                    
                    int[] sir = stackArray[i + radius];
                    
                    sir[0] = redSums[yi];
                    sir[1] = greenSums[yi];
                    sir[2] = blueSums[yi];
                    
                    int rbs = radiusPlus - Math.abs(i);
                    
                    rSum += redSums[yi] * rbs;
                    gSum += greenSums[yi] * rbs;
                    bSum += blueSums[yi] * rbs;
                    
                    if (i > 0) {
                         rInSum += sir[0];
                         gInSum += sir[1];
                         bInSum += sir[2];
                    } else {
                         totalR += sir[0];
                         totalG += sir[1];
                         totalB += sir[2];
                    }
                    
                    if (i < heightMin) {
                         yp += width;
                    }
               }
               yi = x;
               stackPointer = radius;
               for (int y = 0; y < height; y++) {
                    // Keeps the original alpha from pixels, which the horizontal pass left
                    // untouched, and packs in the three averaged channels.
                    pixels[yi] = (0xff000000 & pixels[yi]) | (lookup[rSum] << 16) | (lookup[gSum] << 8) | lookup[bSum];
                    
                    rSum -= totalR;
                    gSum -= totalG;
                    bSum -= totalB;
                    
                    stackStart = stackPointer - radius + diameter;
                    int[] sir = stackArray[stackStart % diameter];
                    
                    totalR -= sir[0];
                    totalG -= sir[1];
                    totalB -= sir[2];
                    
                    if (x == 0) {
                         // Stores a row offset (row index times width) clamped to the last row,
                         // and reuses it for every later column.
                         minX[y] = Math.min(y + radiusPlus, heightMin) * width;
                    }
                    int p = x + minX[y];
                    
                    sir[0] = redSums[p];
                    sir[1] = greenSums[p];
                    sir[2] = blueSums[p];
                    
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                    
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    
                    stackPointer = (stackPointer + 1) % diameter;
                    sir = stackArray[stackPointer];
                    
                    totalR += sir[0];
                    totalG += sir[1];
                    totalB += sir[2];
                    
                    rInSum -= sir[0];
                    gInSum -= sir[1];
                    bInSum -= sir[2];
                    
                    yi += width;
               }
               
          }
          
          targetBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
          
          return (targetBitmap);
     }
     
}
