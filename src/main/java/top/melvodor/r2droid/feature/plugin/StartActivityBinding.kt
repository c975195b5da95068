package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope

class StartActivityBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding<Any?> {
    /**
     * A fresh handler is made per call. The argument is read as a
     * String.
     */
    override fun invoke(args: Array<Any?>): Any? {
        val handler = StartActivityHandler(context)
        return handler(args.firstOrNull())
    }
}
