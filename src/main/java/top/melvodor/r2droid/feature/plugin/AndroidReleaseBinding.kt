package top.melvodor.r2droid.feature.plugin

import com.dokar.quickjs.binding.FunctionBinding
import com.dokar.quickjs.binding.ObjectBindingScope
import com.dokar.quickjs.binding.ObjectBindingScopeImpl
import com.dokar.quickjs.binding.callNormalWithTypedArg

import kotlin.reflect.typeOf

internal class AndroidReleaseBinding<R>(
    private val name: String,
    private val scope: ObjectBindingScope,
    private val context: PluginRuntime.RunContext
) : FunctionBinding {
    /**
     * Only the plugin id is taken from the run context. The message arrives already converted to a
     * String.
     */
    override operator fun invoke(args: Array<Any?>): Any? {
        return callNormalWithTypedArg<String, Any?>(
            name,
            (scope as ObjectBindingScopeImpl).typeConverters,
            args,
            typeOf<String>()
        ) { message ->
            PluginRuntime.androidReleasePayload(context.pluginId, message)
        }
    }
}
