/*
 * Defines a message type built on lb3, with one shared default instance and a builder. The base
 * class calls t with an operation number, and t answers with a new instance, a builder, schema
 * info, the default, a lazily created parser, a fixed byte or null.
 */
package unnamed;

import com.google.android.gms.internal.ads.zztw$zzx;
import com.google.android.gms.internal.ads.zzug;

public final class ConfigMessage extends lb3<ConfigMessage, ConfigMessage.Builder> implements vc3 {

   public int zzdw;

   public static final ConfigMessage zzcgg = new ConfigMessage();

   public int zzcch = 1000;

   public zztw$zzx zzcfs;

   public sv3 zzcft;

   public static volatile gd3<ConfigMessage> zzel;

   @Override
   public final Object t(int method, Object object0, Object object1) {
      // The operation number is one-based: method - 1 indexes MethodToken.values, and the value
      // found there selects the case. Case 0 and unknown values throw.
      switch (MethodToken.values[method - 1]) {
         case 0:
         default:
            throw new UnsupportedOperationException();
         case 1:
            return new ConfigMessage();
         case 2:
            return new Builder((MethodToken)null);
         case 3: {
            Object[] objects = new Object[]{"", "", zzug.b(), "", ""};
            return lb3.u(zzcgg, "", objects);
         }
         case 4:
            return zzcgg;
         case 5:
            // The volatile field is read once without locking, then re-read under the class lock,
            // so only one parser is ever created and published.
            gd3 parser = ConfigMessage.zzel;
            if (parser == null) {
               synchronized (ConfigMessage.class) {
                  parser = ConfigMessage.zzel;
                  if (parser == null) {
                     parser = new lb3.a<>(zzcgg);
                     ConfigMessage.zzel = parser;
                  }
               }
            }

            return parser;
         case 6:
            return Byte.valueOf((byte)1);
         case 7:
            return null;
      }
   }

   public static ConfigMessage getDefaultInstance() {
      return zzcgg;
   }

   static {
      // Registers the default instance with the base class when the class loads, before any t call
      // can ask for it.
      lb3.w(ConfigMessage.class, zzcgg);
   }

   public static final class Builder extends lb3.b<ConfigMessage, ConfigMessage.Builder> implements vc3 {

      public Builder() {
         super(ConfigMessage.getDefaultInstance());
      }

      /**
       * The token argument is ignored; this only delegates to the no-argument constructor.
       */
      public Builder(MethodToken token) {
         this();
      }
   }
}
