/*
 * Rejects a non-null completion whose context is not the shared empty execution context, throwing
 * IllegalArgumentException, and always reports that empty context as its own.
 */
package unnamed;

public abstract class RestrictedCoroutine extends BaseContinuation {
   public RestrictedCoroutine(CoroutineContinuation<Object> completion) {
      super(completion);
      // A null completion passes unchecked; otherwise the context is compared by identity.
      if (completion != null) {
         boolean isEmptyContext = false;
         if (completion.getContext() == EmptyExecutionContext.INSTANCE) {
            isEmptyContext = true;
         }

         if (!isEmptyContext) {
            String message = "Coroutines with restricted suspension must have EmptyCoroutineContext";
            throw new IllegalArgumentException(message.toString());
         }
      }
   }

   @Override
   public ExecutionContext getContext() {
      return EmptyExecutionContext.INSTANCE;
   }
}
