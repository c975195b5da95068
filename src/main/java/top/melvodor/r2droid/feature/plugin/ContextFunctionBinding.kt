package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope
import com.dokar.quickjs.binding.ObjectBindingScopeImpl
import com.dokar.quickjs.binding.callNormalWithTypedArg
import kotlin.reflect.typeOf

class ContextFunctionBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding {
    /**
     * A new handler is built on every call, bound to this binding's run context. The argument is
     * typed as String, and the cast throws ClassCastException on any other scope implementation.
     */
    override fun invoke(args: Array<Any?>): Any? {
        val handler = ContextFunctionHandler(context)
        val argType = typeOf<String>()
        return callNormalWithTypedArg(name, (scope as ObjectBindingScopeImpl).typeConverters, args, argType, handler)
    }
}
