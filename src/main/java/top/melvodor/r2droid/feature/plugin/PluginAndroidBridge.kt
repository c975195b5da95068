/*
 * Builds the JavaScript source that defines the Android object. The host name and permission flag
 * are spliced in as text, so importClass throws before calling the host unless the flag was true.
 * Host results come back as JSON strings, and the string 'null' becomes null.
 */
package top.melvodor.r2droid.feature.plugin

/** The `Android` helper object plugins use, built over the host functions. */
object PluginAndroidBridge {
    fun javascriptBridge(hostName: String, allowAndroidClass: Boolean): String = """
(function (h) {
  var parse = function (s) { return s === 'null' ? null : JSON.parse(s); };
  globalThis.Android = {
    importClass: function (name) {
      if (!$allowAndroidClass) throw new Error('permission denied: ${PluginRuntime.Permission.ANDROID_CLASS.key}');
      return parse(h.importClass(String(name)));
    },
    getLaunchIntentForPackage: function (pkg) { return parse(h.getLaunchIntentForPackage(String(pkg))); },
    startActivity: function (intent) { return h.startActivity(JSON.stringify(intent)); },
    release: function (o) { return h.release(String(o && o.handle !== undefined ? o.handle : o)) === 'true'; }
  };
})($hostName);
"""
}
