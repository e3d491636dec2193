package resources;

public abstract class Ids {
   // aapt resource value: 0x7f090126
   public static final int idFirst = 2131296550;



   // aapt resource value: 0x7f090274
   public static final int idSecond = 2131296884;



   // aapt resource value: 0x7f09039b
   public static final int idThird = 2131297179;



}
