package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope
import com.dokar.quickjs.binding.ObjectBindingScopeImpl
import com.dokar.quickjs.binding.callNormalWithTypedArg
import kotlin.reflect.typeOf

class StopProcessBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding {
    /**
     * A fresh handler is made per call. The argument is read as a String, and the cast requires an
     * ObjectBindingScopeImpl scope.
     */
    override fun invoke(args: Array<Any?>): Any? {
        val handler = StopProcessHandler(context)
        val argType = typeOf<String>()
        return callNormalWithTypedArg(name, (scope as ObjectBindingScopeImpl).typeConverters, args, argType, handler)
    }
}
