package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope
import com.dokar.quickjs.binding.ObjectBindingScopeImpl
import com.dokar.quickjs.binding.callNormalWithTypedArg

import kotlin.reflect.typeOf

internal class FridaBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding {

    override operator fun invoke(args: Array<Any?>): Any? {
        return callNormalWithTypedArg<String, Any?>(
            name,
            (scope as ObjectBindingScopeImpl).typeConverters,
            args,
            typeOf<String>()
        ) { script ->
            PluginRuntime.requirePermission(context, PluginRuntime.Permission.FRIDA)
            // Whatever executeFridaScript returns goes straight back to JavaScript.
            PluginRuntime.executeFridaScript(context, script)
        }
    }
}
