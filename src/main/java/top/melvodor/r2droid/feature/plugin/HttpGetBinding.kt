package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope
import com.dokar.quickjs.binding.ObjectBindingScopeImpl
import com.dokar.quickjs.binding.callNormalWithTypedArg
import kotlin.reflect.typeOf

class HttpGetBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding {
    /**
     * A fresh handler is made per call. The sole argument is read as a String, and the cast
     * requires an ObjectBindingScopeImpl scope.
     */
    override fun invoke(args: Array<Any?>): Any? {
        val handler = HttpGetHandler(context)
        val argType = typeOf<String>()
        return callNormalWithTypedArg(name, (scope as ObjectBindingScopeImpl).typeConverters, args, argType, handler)
    }
}
