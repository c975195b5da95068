package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope

class ContextFunctionBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding<Any?> {
    /**
     * A new handler is built on every call, bound to this binding's run context. The argument is
     * read as a String.
     */
    override fun invoke(args: Array<Any?>): Any? {
        val handler = ContextFunctionHandler(context)
        return handler(args.firstOrNull())
    }
}
