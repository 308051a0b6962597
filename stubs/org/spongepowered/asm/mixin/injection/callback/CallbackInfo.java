// Stand-in for Mixin: the callback handed to an @Inject handler.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
