/*
 * Holds attribute id arrays grouped by styleable, plus index constants that give positions inside
 * some of those arrays.
 */
package resources;

public abstract class Styleables {


   // Styleable: GroupA
   public static final int[] attrGroupA = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f040029, 0x7f0400eb };


   // Styleable: GroupB
   public static final int[] attrGroupB = { 0x7f0400cb, 0x7f0400cc, 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400d1 };


   // Styleable: GroupC
   public static final int[] attrGroupC = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0400c9, 0x7f0400d2, 0x7f0400d3, 0x7f0400d4, 0x7f0401f4 };


   // Styleable: GroupD
   public static final int[] attrGroupD = { 0x01010003, 0x010100d0, 0x010100d1 };


   /**
    * attrGroupD[indexGroupDSecond] is 0x010100d0; every array here is in ascending order and these
    * positions depend on it, so inserting a value shifts them.
    */
   public static final int indexGroupDFirst = 0;

   public static final int indexGroupDSecond = 1;

   public static final int indexGroupDThird = 2;


   // Styleable: GroupH
   public static final int[] attrGroupH = { 0x01010003, 0x010100d1 };


   /**
    * Positions into attrGroupH, where 0x010100d1 sits at index 1 instead of at index 2 as in
    * attrGroupD.
    */
   public static final int indexGroupHFirst = 0;

   public static final int indexGroupHSecond = 1;


   public static final int[] attrGroupK = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };


   public static final int[] attrGroupL = { 0x010101a5, 0x01010514 };

}
