/*
 * Calls a reflected static method that returns an int array. It copies the first two entries into
 * the shared builder, and the third one when present, holding the builder's lock.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcf$zza;

import java.lang.reflect.InvocationTargetException;

public final class ReflectiveIntArrayTask extends ReflectiveTaskBase {

   @Override
   public void execute() throws IllegalAccessException, InvocationTargetException {
      // Both values are preset to -1, so they stay -1 if invoke throws.
      super.builder.U(-1L);
      super.builder.V(-1L);
      int[] iArray = (int[])super.method.invoke(null, super.target.getArgument());
      synchronized(super.builder) {
         super.builder.U(iArray[0]);
         super.builder.V(iArray[1]);
         // Integer.MIN_VALUE in the third slot means there is no value, so C is not called.
         if(iArray[2] != Integer.MIN_VALUE) {
            super.builder.C(iArray[2]);
         }

      }
   }

   public ReflectiveIntArrayTask(ReflectiveTarget target, String className, String methodName, zzcf$zza.a builder, int position, int ignoredType) {
      super(target, className, methodName, builder, position, 5);
   }
}
